/*
 * A task that completes once, with a result, an exception or a cancel, and runs the runners
 * waiting on it. Every add method wraps its listener or continuation in a Runner. Before
 * completion the runner is queued; after it, the runner fires at once on the adding thread. The
 * first try method to run records the outcome under the lock, then fires the queued runners in the
 * order added on the completing thread, each handing its work to its own executor. continueWith,
 * continueWithTask and onSuccessTask return a new TaskImpl that their runner completes.
 */
package tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

import common.Checks;

/**
 * A task completed once, by a result, an exception or a cancel. Runners added before completion
 * wait in a list and run on the completing thread, each handing its work to its own executor.
 */
final class TaskImpl extends TaskHandle {

    /** A listener or continuation waiting for the task. */
    interface Runner {
        /**
         * Called once per runner, with this task already complete and outside the task's lock.
         */
        void onComplete(TaskHandle task);
    }

    private final Object lock = new Object();
    /**
     * Runners added before completion; emptied when the task completes and never filled after.
     */
    private final List<Runner> runners = new ArrayList<>();
    /**
     * Set once, by the first completion; result, exception and canceled are fixed from then on.
     */
    private boolean complete;
    private boolean canceled;
    private Object result;
    private Exception exception;

    @Override
    public boolean isSuccessful() {
        synchronized (lock) {
            // Success means complete with no cancel and no exception; a null result still counts
            // as success.
            return complete && !canceled && exception == null;
        }
    }

    @Override
    public boolean isCanceled() {
        synchronized (lock) {
            return canceled;
        }
    }

    @Override
    public Object getResult() {
        // Checks run in this order: not complete, then canceled, then failed; a canceled task
        // never has an exception, since trySetCanceled stores null.
        synchronized (lock) {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (canceled) {
                throw new CancellationException("Task is already canceled");
            }
            if (exception != null) {
                throw new TaskExecutionException(exception);
            }
            return result;
        }
    }

    @Override
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    @Override
    public TaskHandle addSuccessListener(Executor executor, SuccessListener listener) {
        add(new SuccessListenerRunner(executor, listener));
        return this;
    }

    @Override
    public TaskHandle addFailureListener(Executor executor, FailureListener listener) {
        add(new FailureListenerRunner(executor, listener));
        return this;
    }

    @Override
    public TaskHandle addCancelListener(Executor executor, CancelListener listener) {
        add(new CancelListenerRunner(executor, listener));
        return this;
    }

    @Override
    public TaskHandle addCompleteListener(Executor executor, CompleteListener listener) {
        add(new CompleteListenerRunner(executor, listener));
        return this;
    }

    @Override
    public TaskHandle continueWith(Executor executor, Continuation continuation) {
        TaskImpl next = new TaskImpl();
        add(new ContinuationRunner(executor, continuation, next));
        return next;
    }

    @Override
    public TaskHandle continueWithTask(Executor executor, Continuation continuation) {
        TaskImpl next = new TaskImpl();
        add(new TaskContinuationRunner(executor, continuation, next));
        return next;
    }

    @Override
    public TaskHandle onSuccessTask(Executor executor, SuccessContinuation continuation) {
        TaskImpl next = new TaskImpl();
        add(new SuccessContinuationRunner(executor, continuation, next));
        return next;
    }

    /**
     * The completion check and the queuing share the lock, so a runner is either queued before
     * completion copies the list or sees complete and runs itself; it is never lost or run twice.
     */
    private void add(Runner runner) {
        synchronized (lock) {
            if (!complete) {
                runners.add(runner);
                return;
            }
        }
        // Run outside the lock, so runner work, and any call back into this task, does not hold
        // it.
        runner.onComplete(this);
    }

    /**
     * Returns false, changing nothing, if the task has already completed, so two racing try calls
     * yield one winner. Example: trySetResult(5) then trySetCanceled() leaves the result 5, and
     * the second call returns false.
     */
    private boolean complete(Object result, Exception exception, boolean canceled) {
        List<Runner> waiting;
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            this.result = result;
            this.exception = exception;
            this.canceled = canceled;
            // Copies and clears the list under the lock, so the runners fire outside it and each
            // fires once.
            waiting = new ArrayList<>(runners);
            runners.clear();
        }
        for (Runner runner : waiting) {
            runner.onComplete(this);
        }
        return true;
    }

    boolean trySetResult(Object result) {
        return complete(result, null, false);
    }

    boolean trySetException(Exception exception) {
        // A null exception would record a success, since isSuccessful and getResult read a null
        // exception as no failure; the argument goes through Checks.checkNotNull first.
        return complete(null, Checks.checkNotNull(exception), false);
    }

    boolean trySetCanceled() {
        return complete(null, null, true);
    }

    /**
     * Unlike the try methods, these throw IllegalStateException if the task has already completed.
     */
    void setResult(Object result) {
        checkSet(trySetResult(result));
    }

    void setException(Exception exception) {
        checkSet(trySetException(exception));
    }

    void setCanceled() {
        checkSet(trySetCanceled());
    }

    private static void checkSet(boolean set) {
        if (!set) {
            throw new IllegalStateException("Task is already complete");
        }
    }
}
