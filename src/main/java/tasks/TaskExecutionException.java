package tasks;

/**
 * Thrown by TaskHandle.getResult for a failed task; the failure is its cause.
 */
public class TaskExecutionException extends RuntimeException {

    public TaskExecutionException(Throwable cause) {
        super(cause);
    }
}
