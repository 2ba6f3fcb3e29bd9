/*
 * Runner for onSuccessTask, also acting as the listener set that copies another task's outcome
 * onto the result task, the one onSuccessTask returned. When the source task completes, a
 * ContinueWithRunnable built from this runner and the task goes to the executor. The success,
 * failure and cancel methods then move an outcome onto resultTask.
 */
package tasks;

import java.util.concurrent.Executor;

/**
 * Runs an onSuccessTask continuation on its executor. The outcome of the task it returns completes the result task, through the listener
 * calls below.
 */
final class SuccessContinuationRunner implements TaskImpl.Runner, TaskHandle.SuccessListener,
        TaskHandle.FailureListener, TaskHandle.CancelListener {

    private final Executor executor;
    private final TaskHandle.SuccessContinuation continuation;
    private final TaskImpl resultTask;

    SuccessContinuationRunner(Executor executor, TaskHandle.SuccessContinuation continuation, TaskImpl resultTask) {
        this.executor = executor;
        this.continuation = continuation;
        this.resultTask = resultTask;
    }

    static TaskHandle.SuccessContinuation getContinuation(SuccessContinuationRunner runner) {
        return runner.continuation;
    }

    static TaskImpl getResultTask(SuccessContinuationRunner runner) {
        return runner.resultTask;
    }

    @Override
    public void onComplete(TaskHandle task) {
        executor.execute(new ContinueWithRunnable(this, task));
    }

    @Override
    public void onSuccess(Object result) {
        // The set methods throw IllegalStateException if resultTask has already completed, so only
        // one outcome may arrive.
        resultTask.setResult(result);
    }

    @Override
    public void onFailure(Exception exception) {
        // The followed task's exception is passed on as is, not wrapped.
        resultTask.setException(exception);
    }

    @Override
    public void onCanceled() {
        resultTask.setCanceled();
    }
}
