package tasks;

import java.util.concurrent.Executor;

/**
 * Executors for task listeners and continuations.
 */
public final class ListenerExecutors {

    /** Runs each command later on the UI thread. */
    public static final Executor MAIN_THREAD = new MainThreadExecutor();

    /** Runs each command at once on the calling thread: the one that completes the task. */
    static final Executor DEFAULT = Runnable::run;

    private ListenerExecutors() {}
}
