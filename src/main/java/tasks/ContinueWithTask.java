/*
 * Runs a continuation that returns another task and forwards that task's outcome through the
 * runner. An exception from the continuation is set directly on the runner's result task. A
 * returned task gets the runner as its success, failure and cancel listener on
 * ListenerExecutors.DEFAULT.
 */
package tasks;

final class ContinueWithTask implements Runnable {

    final TaskContinuationRunner runner;
    final TaskHandle task;

    ContinueWithTask(
            TaskContinuationRunner continuationRunner,
            TaskHandle taskHandle) {
        runner = continuationRunner;
        task = taskHandle;
    }

    @Override
    public final void run() {
        TaskHandle nextTask;
        try {
           // Unlike ContinueWithSuccessTask, there is no cancel check first, so a canceled source
           // task is still passed to the continuation; a ClassCastException from this cast lands
           // in the Exception branch.
           nextTask = (TaskHandle) TaskContinuationRunner.getContinuation(runner).then(task);
        } catch (TaskExecutionException e) {
            if (e.getCause() instanceof Exception) {
                TaskContinuationRunner.getResultTask(runner).setException((Exception) e.getCause());
            } else {
                TaskContinuationRunner.getResultTask(runner).setException(e);
            }
            return;
        } catch (Exception e) {
            TaskContinuationRunner.getResultTask(runner).setException(e);
            return;
        }

        // A null task goes through runner.onFailure instead of straight to the result task as the
        // exception branches above do.
        if (nextTask == null) {
            runner.onFailure(new NullPointerException("Continuation returned null"));
            return;
        }

        nextTask.addSuccessListener(ListenerExecutors.DEFAULT, runner);
        nextTask.addFailureListener(ListenerExecutors.DEFAULT, runner);
        nextTask.addCancelListener(ListenerExecutors.DEFAULT, runner);
    }
}
