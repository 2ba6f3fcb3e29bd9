package tasks;

/**
 * Cancels the task of its TaskCompletionSource when its CancelSignal fires, unless the task has
 * completed already.
 */
final class CancelCallback implements TaskHandle.CancelListener {

    private final TaskCompletionSource source;

    CancelCallback(TaskCompletionSource source) {
        this.source = source;
    }

    @Override
    public void onCanceled() {
        TaskCompletionSource.getTaskSource(source).trySetCanceled();
    }
}
