/*
 * Producer side of a task: owns one TaskImpl, exposes it as a TaskHandle and completes it through
 * setters that delegate to it.
 */
package tasks;

public class TaskCompletionSource {

    private final TaskImpl taskSource = new TaskImpl();

    public TaskCompletionSource() {}

    /**
     * Registers a CancelCallback that holds this source with the signal, so the signal can reach
     * this source.
     */
    public TaskCompletionSource(CancelSignal signal) {
        signal.register(new CancelCallback(this));
    }

    /**
     * Package-level static accessor to the underlying TaskImpl.
     */
    static TaskImpl getTaskSource(TaskCompletionSource source) {
        return source.taskSource;
    }

    public TaskHandle getTask() {
        return taskSource;
    }


    public void setException(Exception exception) {
        taskSource.setException(exception);
    }

    public void setResult(Object result) {
        taskSource.setResult(result);
    }

    /**
     * The try variants return whatever TaskImpl reports about accepting the value; the plain
     * setters return nothing.
     */
    public boolean trySetException(Exception exception) {
        return taskSource.trySetException(exception);
    }


    public boolean trySetResult(Object result) {
        return taskSource.trySetResult(result);
    }

}
