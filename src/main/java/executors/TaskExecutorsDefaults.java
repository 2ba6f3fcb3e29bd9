package executors;

/**
 * The shared body of TaskExecutors.runTask: background commands go to the serial executor.
 */
public final class TaskExecutorsDefaults {

    private TaskExecutorsDefaults() {}

    public static void runTask(TaskExecutors executors, Runnable command) {
        executors.getSerialExecutor().execute(command);
    }
}
