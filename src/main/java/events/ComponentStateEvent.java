package events;

/**
 * Posted by a component when it has started (true) or stopped (false).
 */
public class ComponentStateEvent {
    private final String name;
    private final boolean started;

    public ComponentStateEvent(String name, boolean started) {
        this.name = name;
        this.started = started;
    }

    public boolean isStarted() {
        return started;
    }
}
