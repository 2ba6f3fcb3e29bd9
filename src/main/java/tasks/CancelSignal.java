package tasks;

/**
 * Cancels the tasks of the TaskCompletionSources built with it: those registered before cancel()
 * at that call, later ones as they register.
 */
public class CancelSignal {

    private final TaskImpl signal = new TaskImpl();

    public void cancel() {
        signal.trySetCanceled();
    }

    void register(CancelCallback callback) {
        signal.addCancelListener(ListenerExecutors.DEFAULT, callback);
    }
}
