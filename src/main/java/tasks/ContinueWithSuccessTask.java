/*
 * Runs a continuation on a finished task and completes the runner's result task with the value it
 * returns. A canceled source task cancels the result task without calling the continuation.
 */
package tasks;

final class ContinueWithSuccessTask implements Runnable {

    final ContinuationRunner runner;

    final TaskHandle task;

    ContinueWithSuccessTask(
            ContinuationRunner continuationRunner, TaskHandle taskHandle) {
        runner = continuationRunner;
        task = taskHandle;
    }

    @Override
    public final void run() {
        if (task.isCanceled()) {
            ContinuationRunner.getResultTask(runner).setCanceled();
            return;
        }

        Object result;
        try {
            // then receives the task itself, not its result, so the continuation decides how to
            // read success or failure.
            result = ContinuationRunner.getContinuation(runner).then(task);
        } catch (TaskExecutionException e) {
            // When the cause is an Exception it becomes the result task's exception; otherwise the
            // TaskExecutionException wrapper is stored.
            if (e.getCause() instanceof Exception) {
                ContinuationRunner.getResultTask(runner).setException((Exception) e.getCause());
            } else {
                ContinuationRunner.getResultTask(runner).setException(e);
            }
            return;
        } catch (Exception e) {
            ContinuationRunner.getResultTask(runner).setException(e);
            return;
        }

        ContinuationRunner.getResultTask(runner).setResult(result);
    }
}
