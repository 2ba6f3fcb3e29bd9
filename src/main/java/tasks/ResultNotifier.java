/*
 * Runnable that hands a task's result to the success listener of a SuccessListenerRunner, holding
 * that runner's lock.
 */
package tasks;

final class ResultNotifier implements Runnable {

    final SuccessListenerRunner runner;

    final TaskHandle task;

    ResultNotifier(SuccessListenerRunner successListenerRunner, TaskHandle taskHandle) {
        runner = successListenerRunner;
        task = taskHandle;
    }

    @Override
    public final void run() {
        synchronized (SuccessListenerRunner.getLock(runner)) {
            if (SuccessListenerRunner.getListener(runner) != null) {
                // getListener is read twice, both times under the lock, so the null check still
                // holds when the listener is called.
                SuccessListenerRunner.getListener(runner).onSuccess(task.getResult());
            }
        }
    }
}
