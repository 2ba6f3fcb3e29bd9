/*
 * An Executor that can report whether it runs its commands one after another.
 */
package executors;

import java.util.concurrent.Executor;

public interface SequentialExecutor extends Executor {

    boolean isSequential();
}
