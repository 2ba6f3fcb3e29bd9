/*
 * Runnable that runs a Callable and completes a TaskImpl with either its return value or the
 * exception it threw.
 */
package tasks;

import java.util.concurrent.Callable;

final class CallableTask implements Runnable {


    final TaskImpl task;

    final Callable callable;

    CallableTask(TaskImpl taskImpl, Callable callable) {
        task = taskImpl;
        this.callable = callable;
    }

    @Override
    public final void run() {
        try {
            task.setResult(callable.call());
        } catch (Exception e) {
            task.setException(e);
        } catch (Throwable t) {
            // Throwables that are not Exceptions, such as Errors, are wrapped in a
            // RuntimeException because setException takes an Exception.
            task.setException(new RuntimeException(t));
        }
    }

}
