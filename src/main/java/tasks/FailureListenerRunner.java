/*
 * Runner that TaskImpl calls once the task completes: only a failed task, neither successful nor
 * canceled, is handed on as a FailureNotifier run on the executor. The static getters give that
 * notifier the listener and lock.
 */
package tasks;

import java.util.concurrent.Executor;

/**
 * Hands a failed task's exception to its FailureListener.
 */
final class FailureListenerRunner implements TaskImpl.Runner {

    private final Executor executor;
    private final Object lock = new Object();
    private final TaskHandle.FailureListener listener;

    FailureListenerRunner(Executor executor, TaskHandle.FailureListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    static Object getLock(FailureListenerRunner runner) {
        return runner.lock;
    }

    static TaskHandle.FailureListener getListener(FailureListenerRunner runner) {
        return runner.listener;
    }

    @Override
    public void onComplete(TaskHandle task) {
        // A canceled task has no exception, so it is left out here even though isSuccessful is
        // false for it too.
        if (!task.isSuccessful() && !task.isCanceled()) {
            executor.execute(new FailureNotifier(this, task));
        }
    }
}
