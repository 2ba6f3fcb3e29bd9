/*
 * Holds a ContentResolver taken from the given Context and a background looper thread named by
 * tag; start creates the thread and its Handler, and stop quits it.
 */
package app.math;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public class ResolverWorker {

    private final ContentResolver resolver;
    private final String tag;
    /**
     * Null before start and after stop, which stop checks so it can be called more than once.
     */
    private Handler handler;


    public ResolverWorker(Context context, String tag) {
        this.tag = tag;
        this.resolver = context.getContentResolver();
    }

    public void start() {
        HandlerThread handlerThread = new HandlerThread(tag);
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Quits the looper thread that start began, if any, and drops the handler reference.
     */
    public void stop() {
        if (this.handler != null) {
            this.handler.getLooper().quitSafely();
        }
        this.handler = null;
    }

}
