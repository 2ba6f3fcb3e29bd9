/*
 * Runnable that passes the whole task to the complete listener of a CompleteListenerRunner,
 * holding that runner's lock.
 */
package tasks;

final class SuccessNotifier implements Runnable {

    final CompleteListenerRunner runner;
    final TaskHandle task;

    SuccessNotifier(CompleteListenerRunner completeListenerRunner, TaskHandle taskHandle) {
        runner = completeListenerRunner;
        task = taskHandle;
    }

    @Override
    public final void run() {
        synchronized (CompleteListenerRunner.getLock(runner)) {
            if (CompleteListenerRunner.getListener(runner) != null) {
                // Unlike the result and failure notifiers, the listener gets the task itself, so
                // it can check the outcome on its own.
                CompleteListenerRunner.getListener(runner).onComplete(task);
            }
        }
    }
}
