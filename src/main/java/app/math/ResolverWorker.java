package app.math;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public class ResolverWorker {

    private final ContentResolver resolver;
    private final String tag;
    private Handler handler;


    public ResolverWorker(Context context, String tag) {
        this.tag = tag;
        this.resolver = context.getContentResolver();
    }

    /**
     * Each call starts a new looper thread named by tag.
     */
    public void start() {
        HandlerThread handlerThread = new HandlerThread(tag);
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Only drops the handler reference; the looper thread started here is not quit.
     */
    public void stop() {
        this.handler = null;
    }

}
