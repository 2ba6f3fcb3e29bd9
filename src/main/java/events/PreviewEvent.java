package events;

/**
 * Tells that a preview is ready; for the camera the payload is its PreviewHolder.
 */
public class PreviewEvent {
    public enum Source {
        Camera,
        // A live view of the session's values; its payload is the Listener the controllers feed.
        Chart
    }

    /**
     * Receives a controller's display updates, and is told when its display goes away.
     */
    public interface Listener {
        void onEvent(Object data);

        void dismiss();
    }

    private final Source source;
    private final Object payload;

    public PreviewEvent(Source source, Object payload) {
        this.source = source;
        this.payload = payload;
    }

    public Source getSource() {
        return source;
    }

    public Object getPayload() {
        return payload;
    }
}
