/*
 * Bundles the executors the app hands out: a main-thread executor that posts each command through
 * a Handler on the main looper, a serial wrapper around the injected executor, and a coroutine
 * dispatcher built from that same serial wrapper. Coroutine work sent to the dispatcher therefore
 * goes through the serial wrapper too. runTask hands this instance to TaskExecutorsDefaults rather
 * than running the command itself.
 */
package executors;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import serial.SerialExecutorWrapper;

public class AppExecutors implements TaskExecutors{

    private final Executor mainExecutor;
    private final SerialExecutorWrapper serialExecutor;

    private final CoroutineDispatcher dispatcher;

    /**
     * Bound to the main looper, so posted commands run on the main thread whichever thread builds
     * this object.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AppExecutors(Executor executor) {
        // Posts every command to the main thread
        this.mainExecutor = new Executor() {
            @Override
            public void execute(Runnable command) {
                mainHandler.post(command);
            }
        };
        serialExecutor = new SerialExecutorWrapper(executor);
        // The dispatcher wraps the serial wrapper, not the raw executor, so dispatched coroutines
        // are queued through it.
        dispatcher = ExecutorsKt.from(serialExecutor);
    }

    @Override
    public Executor getMainExecutor() {
        return mainExecutor;
    }

    @Override
    public void runTask(Runnable command) {
        TaskExecutorsDefaults.runTask(this, command);
    }

    @Override
    public CoroutineDispatcher getDispatcher() {
        return dispatcher;
    }

    @Override
    public SerialExecutorWrapper getSerialExecutor() {
        return serialExecutor;
    }

}
