/*
 * Runner that TaskImpl calls once the task completes: only a successful task, one complete, not
 * canceled and with no exception, is handed on as a ResultNotifier run on the executor. The static
 * getters give that notifier the listener and lock.
 */
package tasks;

import java.util.concurrent.Executor;

/**
 * Hands a successful task's result to its SuccessListener.
 */
final class SuccessListenerRunner implements TaskImpl.Runner {

    private final Executor executor;
    private final Object lock = new Object();
    private final TaskHandle.SuccessListener listener;

    SuccessListenerRunner(Executor executor, TaskHandle.SuccessListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    static Object getLock(SuccessListenerRunner runner) {
        return runner.lock;
    }

    static TaskHandle.SuccessListener getListener(SuccessListenerRunner runner) {
        return runner.listener;
    }

    @Override
    public void onComplete(TaskHandle task) {
        // This check runs on the thread that completed the task, or on the one adding the runner
        // after completion; only the notification goes to the executor.
        if (task.isSuccessful()) {
            executor.execute(new ResultNotifier(this, task));
        }
    }
}
