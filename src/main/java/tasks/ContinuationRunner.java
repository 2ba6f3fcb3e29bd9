/*
 * Runner for continueWith: when the task completes, whatever the outcome, a
 * ContinueWithSuccessTask built from this runner and the task goes to the executor. That job reads
 * the continuation and the result task through the static getters.
 */
package tasks;

import java.util.concurrent.Executor;

/**
 * Runs a continueWith continuation on its executor; its return value completes the result task.
 */
final class ContinuationRunner implements TaskImpl.Runner {

    private final Executor executor;
    private final TaskHandle.Continuation continuation;
    /**
     * Created by continueWith and returned to its caller before this runner fires.
     */
    private final TaskImpl resultTask;

    ContinuationRunner(Executor executor, TaskHandle.Continuation continuation, TaskImpl resultTask) {
        this.executor = executor;
        this.continuation = continuation;
        this.resultTask = resultTask;
    }

    static TaskHandle.Continuation getContinuation(ContinuationRunner runner) {
        return runner.continuation;
    }

    static TaskImpl getResultTask(ContinuationRunner runner) {
        return runner.resultTask;
    }

    @Override
    public void onComplete(TaskHandle task) {
        executor.execute(new ContinueWithSuccessTask(this, task));
    }
}
