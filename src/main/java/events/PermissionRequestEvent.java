package events;

/**
 * Asks the activity for a runtime permission; the callback runs once it is granted.
 */
public class PermissionRequestEvent {
    public interface Callback {
        void run();
    }

    private final String permission;
    private final Callback callback;

    public PermissionRequestEvent(String permission, Callback callback) {
        this.permission = permission;
        this.callback = callback;
    }

    public String getPermission() {
        return permission;
    }

    public Callback getCallback() {
        return callback;
    }
}
