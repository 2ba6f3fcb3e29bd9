package util;

import android.os.Looper;

/**
 * Guards blocking work, such as a network request, against running on the UI thread.
 */
public final class ThreadGuard {

    private ThreadGuard() {}

    public static void check() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new IllegalStateException("Must not be called on the main thread");
        }
    }
}
