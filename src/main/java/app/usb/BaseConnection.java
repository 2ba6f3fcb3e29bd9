/*
 * Byte-array messages arrive through onData, which counts them by first byte and posts each one to
 * the handler. onEvent then uncounts the message and passes it to the subclass's handleData,
 * unless a backlog of that kind has built up. Counting is on only when the three-argument
 * constructor gets true. Otherwise byteCounts stays null and every message is handled. Counter
 * access is synchronized because onData runs on the caller's thread and onEvent runs on the
 * handler's thread.
 */
package app.usb;

import app.config.CalibrationKey;

import android.content.Context;
import android.os.Handler;

import com.daldenia.serialsensor.framework.SensorBaseController;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

import events.ComponentStateEvent;

public abstract class BaseConnection extends SensorBaseController {
    // Number of queued messages per first byte; null when not tracked
    private Map byteCounts;

    protected abstract void handleData(Object obj);

    protected BaseConnection(CalibrationKey key, Context context, boolean isSensor) {
        super(key, context);
        if (isSensor) {
            this.byteCounts = new HashMap();
        }
    }

    protected BaseConnection(CalibrationKey key, Context context) {
        super(key, context);
    }

    @Override
    public synchronized void onData(Object obj) {
        // Counting happens before the post, so the count already includes this message when its
        // turn comes.
        incrementCount(obj);
        Handler handler = getHandler();
        Objects.requireNonNull(handler);
        handler.post(new Runnable() {
            @Override
            public final void run() {
                BaseConnection.this.processEvent(obj);
            }
        });
    }

    private void processEvent(Object obj) {
        onEvent(obj);
    }

    @Override
    protected void onEvent(Object msg) {
        decrementCount(msg);
        Integer count = null;
        if (msg instanceof byte[]) {
            // Byte-array messages need at least one byte here and in the counters. Example: four
            // queued messages starting with 0x05 give counts 3, 2, 1 and 0 as they are processed,
            // so only the first is dropped and the last three reach handleData.
            count = getCount(((byte[]) msg)[0]);
        }
        // Skip the message while more than two of the same kind are still queued
        if (count == null || count.intValue() <= 2) {
            handleData(msg);
        }
    }

    @Override
    protected void onReset() {
        if (this.byteCounts != null) {
            // A fresh map drops the counts of messages still queued. When they arrive,
            // decrementCount finds no key and leaves them uncounted, so getCount gives null and
            // they are handled.
            this.byteCounts = new HashMap();
        }
        EventBus.getDefault().post(new ComponentStateEvent(getKey().getDisplayName(), false));
    }

    protected synchronized Integer getCount(byte sensorId) {
        if (this.byteCounts == null || !this.byteCounts.containsKey(Byte.valueOf(sensorId))) {
            return null;
        }
        return (Integer) this.byteCounts.get(Byte.valueOf(sensorId));
    }

    private synchronized void decrementCount(Object msg) {
        if (!(this.byteCounts == null || !(msg instanceof byte[]))) {
            byte sampleId = ((byte[]) msg)[0];
            if (this.byteCounts.containsKey(Byte.valueOf(sampleId))) {
                Integer count = (Integer) this.byteCounts.get(Byte.valueOf(sampleId));
                if (count != null) {
                    count = Integer.valueOf(count.intValue() - 1);
                }
                this.byteCounts.put(Byte.valueOf(sampleId), count);
            }
        }
    }

    private synchronized void incrementCount(Object msg) {
        if (!(this.byteCounts == null || !(msg instanceof byte[]))) {
            byte sampleId = ((byte[]) msg)[0];
            if (this.byteCounts.containsKey(Byte.valueOf(sampleId))) {
                Integer count = (Integer) this.byteCounts.get(Byte.valueOf(sampleId));
                if (count != null) {
                    count = Integer.valueOf(count.intValue() + 1);
                }
                this.byteCounts.put(Byte.valueOf(sampleId), count);
                return;
            }
            this.byteCounts.put(Byte.valueOf(sampleId), 1);
        }
    }
}
