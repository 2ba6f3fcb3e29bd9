package serial;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

import executors.SequentialExecutor;

/**
 * Runs the commands given to it one at a time, in the order given, on the threads of the wrapped
 * executor: the next command is handed on only when the one before has finished.
 */
public class SerialExecutorWrapper implements SequentialExecutor {

    private final Executor executor;
    private final ArrayDeque<Runnable> pending = new ArrayDeque<>();
    private Runnable active;

    public SerialExecutorWrapper(Executor executor) {
        this.executor = executor;
    }

    @Override
    public synchronized void execute(Runnable command) {
        pending.add(() -> {
            try {
                command.run();
            } finally {
                scheduleNext();
            }
        });
        if (active == null) {
            scheduleNext();
        }
    }

    private synchronized void scheduleNext() {
        active = pending.poll();
        if (active != null) {
            executor.execute(active);
        }
    }

    @Override
    public boolean isSequential() {
        return true;
    }
}
