/*
 * Executor that posts each command to a LooperHandler on the main looper, so commands run later on
 * the main thread and never inside execute.
 */
package tasks;

import android.os.Looper;

import handler.LooperHandler;

import android.os.Handler;

import java.util.concurrent.Executor;

final class MainThreadExecutor implements Executor {

    private final Handler handler = new LooperHandler(Looper.getMainLooper());

    public MainThreadExecutor() {}

    @Override
    public final void execute(Runnable command) {
        handler.post(command);
    }
}
