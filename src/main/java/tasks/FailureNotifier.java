package tasks;

import common.Checks;

final class FailureNotifier implements Runnable {


    final FailureListenerRunner runner;
    final TaskHandle task;

    FailureNotifier(FailureListenerRunner failure_llistener, TaskHandle taskHandle) {
        runner = failure_llistener;
        task = taskHandle;
    }

    @Override
    public final void run() {
        // The check and the call both happen under the runner's lock. A task without an exception
        // fails in checkNotNull instead.
        synchronized (FailureListenerRunner.getLock(runner)) {
            if (FailureListenerRunner.getListener(runner) != null) {
                FailureListenerRunner.getListener(runner).onFailure((Exception) Checks.checkNotNull(task.getException()));
            }
        }
    }

}
