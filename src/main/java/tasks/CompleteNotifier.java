package tasks;

final class CompleteNotifier implements Runnable {

    final CompleteListenerRunner runner;
    final TaskHandle task;

    CompleteNotifier(CompleteListenerRunner completeListenerRunner, TaskHandle taskHandle) {
        runner = completeListenerRunner;
        task = taskHandle;
    }

    @Override
    public final void run() {
        // The check and the call both happen under the runner's lock, so a listener cleared
        // meanwhile is skipped.
        synchronized (CompleteListenerRunner.getLock(runner)) {
            if (CompleteListenerRunner.getListener(runner) != null) {
                CompleteListenerRunner.getListener(runner).onComplete(task);
            }
        }
    }
}
