package tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * The read side of a task. Listeners and continuations run on the executor they are added with,
 * once the task completes, or soon after they are added if it already has.
 */
public abstract class TaskHandle {

    public interface SuccessListener {
        void onSuccess(Object result);
    }

    public interface FailureListener {
        void onFailure(Exception exception);
    }

    public interface CancelListener {
        void onCanceled();
    }

    public interface CompleteListener {
        void onComplete(TaskHandle task);
    }

    /** Gets the completed task itself, whatever its outcome. */
    public interface Continuation {
        Object then(TaskHandle task) throws Exception;
    }

    /** Gets the result of a successful task and returns the task to follow. */
    public interface SuccessContinuation {
        TaskHandle then(Object result) throws Exception;
    }

    /** Runs callable on executor; the returned task gets its result or its exception. */
    public static TaskHandle call(Executor executor, Callable callable) {
        TaskImpl task = new TaskImpl();
        executor.execute(new CallableTask(task, callable));
        return task;
    }

    public abstract boolean isSuccessful();

    public abstract boolean isCanceled();

    /**
     * Throws IllegalStateException before completion, CancellationException if canceled and
     * TaskExecutionException, with the failure as cause, if failed.
     */
    public abstract Object getResult();

    public abstract Exception getException();

    public abstract TaskHandle addSuccessListener(Executor executor, SuccessListener listener);

    public abstract TaskHandle addFailureListener(Executor executor, FailureListener listener);

    public abstract TaskHandle addCancelListener(Executor executor, CancelListener listener);

    public abstract TaskHandle addCompleteListener(Executor executor, CompleteListener listener);

    /** The returned task gets the value that continuation returns. */
    public abstract TaskHandle continueWith(Executor executor, Continuation continuation);

    /** The returned task follows the task that continuation returns. */
    public abstract TaskHandle continueWithTask(Executor executor, Continuation continuation);

    /**
     * The returned task follows the task that continuation returns; a failed or canceled task
     * passes its outcome on without calling continuation.
     */
    public abstract TaskHandle onSuccessTask(Executor executor, SuccessContinuation continuation);
}
