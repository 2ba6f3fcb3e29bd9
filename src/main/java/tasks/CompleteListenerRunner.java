/*
 * Runner that TaskImpl calls once the task completes: every outcome, success, failure or cancel,
 * is handed on as a SuccessNotifier for this runner and the task, run on the executor. The static
 * getters give that notifier the listener and lock.
 */
package tasks;

import java.util.concurrent.Executor;

/**
 * Hands the completed task, whatever its outcome, to its CompleteListener.
 */
final class CompleteListenerRunner implements TaskImpl.Runner {

    private final Executor executor;
    private final Object lock = new Object();
    private final TaskHandle.CompleteListener listener;

    CompleteListenerRunner(Executor executor, TaskHandle.CompleteListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    static Object getLock(CompleteListenerRunner runner) {
        return runner.lock;
    }

    static TaskHandle.CompleteListener getListener(CompleteListenerRunner runner) {
        return runner.listener;
    }

    @Override
    public void onComplete(TaskHandle task) {
        // No outcome check here, unlike the success, failure and cancel runners.
        executor.execute(new SuccessNotifier(this, task));
    }
}
