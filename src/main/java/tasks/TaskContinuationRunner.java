/*
 * Runner for continueWithTask, also serving as success, failure and cancel listener whose calls
 * copy an outcome onto the result task that continueWithTask returned. When the source task
 * completes, whatever its outcome, a ContinueWithTask job built from this runner and the task runs
 * on the executor. That job reads the continuation and the result task through the static getters.
 */
package tasks;

import java.util.concurrent.Executor;

/**
 * Runs a continueWithTask continuation on its executor. The outcome of the task it returns completes the result task, through the listener
 * calls below.
 */
final class TaskContinuationRunner implements TaskImpl.Runner, TaskHandle.SuccessListener,
        TaskHandle.FailureListener, TaskHandle.CancelListener {

    private final Executor executor;
    private final TaskHandle.Continuation continuation;
    private final TaskImpl resultTask;

    TaskContinuationRunner(Executor executor, TaskHandle.Continuation continuation, TaskImpl resultTask) {
        this.executor = executor;
        this.continuation = continuation;
        this.resultTask = resultTask;
    }

    static TaskHandle.Continuation getContinuation(TaskContinuationRunner runner) {
        return runner.continuation;
    }

    static TaskImpl getResultTask(TaskContinuationRunner runner) {
        return runner.resultTask;
    }

    @Override
    public void onComplete(TaskHandle task) {
        executor.execute(new ContinueWithTask(this, task));
    }

    @Override
    public void onSuccess(Object result) {
        // resultTask completes once; a second outcome through these setters throws
        // IllegalStateException.
        resultTask.setResult(result);
    }

    @Override
    public void onFailure(Exception exception) {
        resultTask.setException(exception);
    }

    @Override
    public void onCanceled() {
        // Cancels resultTask, so getResult on it throws CancellationException.
        resultTask.setCanceled();
    }
}
