/*
 * Contract for the app's executor set: a serial executor, a main-thread executor, a task runner
 * and a coroutine dispatcher.
 */
package executors;

import kotlinx.coroutines.CoroutineDispatcher;

import java.util.concurrent.Executor;

public interface TaskExecutors {

    SequentialExecutor getSerialExecutor();

    Executor getMainExecutor();

    void runTask(Runnable command);
    CoroutineDispatcher getDispatcher();
}
