/*
 * Runnable that passes a task's exception to the failure listener of a FailureListenerRunner,
 * holding that runner's lock.
 */
package tasks;

import common.Checks;

final class FailureNotifier implements Runnable {


    final FailureListenerRunner runner;
    final TaskHandle task;

    FailureNotifier(FailureListenerRunner failureListenerRunner, TaskHandle taskHandle) {
        runner = failureListenerRunner;
        task = taskHandle;
    }

    @Override
    public final void run() {
        synchronized (FailureListenerRunner.getLock(runner)) {
            if (FailureListenerRunner.getListener(runner) != null) {
                // The exception passes through Checks.checkNotNull before the listener sees it, so
                // this runnable expects a task that has failed.
                FailureListenerRunner.getListener(runner).onFailure(Checks.checkNotNull(task.getException()));
            }
        }
    }

}
