/*
 * Runs a success continuation on a finished task's result and chains the task it returns back to
 * the runner. The continuation's then receives task.getResult(). Any failure or cancellation goes
 * to the runner's onFailure or onCanceled. Otherwise the runner becomes the success, failure and
 * cancel listener of the returned task, each on ListenerExecutors.DEFAULT.
 */
package tasks;

import java.util.concurrent.CancellationException;

final class ContinueWithRunnable implements Runnable {

    final SuccessContinuationRunner runner;
    final TaskHandle task;

    ContinueWithRunnable(
            SuccessContinuationRunner successContinuationRunner, TaskHandle taskHandle) {
        runner = successContinuationRunner;
        task = taskHandle;
    }

    @Override
    public final void run() {
        TaskHandle nextTask;
        try {
            nextTask = SuccessContinuationRunner.getContinuation(runner).then(task.getResult());
        } catch (TaskExecutionException e) {
            // A TaskExecutionException is unwrapped so the runner sees the original Exception; a
            // non-Exception cause such as an Error leaves the wrapper itself as the failure.
            if (e.getCause() instanceof Exception) {
                runner.onFailure((Exception) e.getCause());
            } else {
                runner.onFailure(e);
            }
            return;
        } catch (CancellationException e) {
            runner.onCanceled();
            return;
        } catch (Exception e) {
            runner.onFailure(e);
            return;
        }

        // A null task cannot be listened to, so it is reported as a NullPointerException failure.
        if (nextTask == null) {
            runner.onFailure(new NullPointerException("Continuation returned null"));
            return;
        }

        nextTask.addSuccessListener(ListenerExecutors.DEFAULT, runner);
        nextTask.addFailureListener(ListenerExecutors.DEFAULT, runner);
        nextTask.addCancelListener(ListenerExecutors.DEFAULT, runner);
    }
}
