/*
 * Runner that TaskImpl calls once the task completes: only a canceled task passes, and then a
 * CancelNotifier for this runner goes to the executor, while other outcomes are dropped. The
 * static getters give that notifier the listener and lock.
 */
package tasks;

import java.util.concurrent.Executor;

/**
 * Tells its CancelListener that the task was canceled.
 */
final class CancelListenerRunner implements TaskImpl.Runner {

    /**
     * Where the notification runs; ListenerExecutors.DEFAULT runs it at once on the completing
     * thread.
     */
    private final Executor executor;
    private final Object lock = new Object();
    private final TaskHandle.CancelListener listener;

    CancelListenerRunner(Executor executor, TaskHandle.CancelListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    static Object getLock(CancelListenerRunner runner) {
        return runner.lock;
    }

    static TaskHandle.CancelListener getListener(CancelListenerRunner runner) {
        return runner.listener;
    }

    @Override
    public void onComplete(TaskHandle task) {
        if (task.isCanceled()) {
            executor.execute(new CancelNotifier(this));
        }
    }
}
