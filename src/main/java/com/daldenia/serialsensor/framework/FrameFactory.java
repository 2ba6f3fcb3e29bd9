package com.daldenia.serialsensor.framework;

import app.config.CalibrationKey;
import app.config.SensorConfig;
import app.data.Frame;
import app.frames.FrameListener;
import app.sensor.OrientationData;
import app.sensor.PositionSensor;

import android.content.Context;

import java.nio.ByteBuffer;

import org.greenrobot.eventbus.EventBus;

import events.ComponentStateEvent;

/**
 * Turns the session's frames into the messages the outputs write: one byte for the key's sensor
 * type, then up to three values, each a big-endian IEEE float in four bytes, as the details screen
 * counts the bytes sent. Position's four values are each a signed Q16 fixed-point number in three
 * bytes, most significant first. 13 bytes in all; missing values are 0 and extra ones are left out.
 * A frame of bytes (the Parameter key's 12) has them as they are after the key byte. CSV gets the
 * frames themselves.
 */
public class FrameFactory extends SensorBaseController {
    public static final int MESSAGE_SIZE = 13;
    private static final int VALUE_COUNT = 3;
    private static final int FIXED_COUNT = 4;

    private boolean stopped = true;

    public FrameFactory(Context context) {
        super(CalibrationKey.FrameFactory_Internal, context);
    }

    public static byte[] encode(Frame frame) {
        Object data = frame.getData();
        byte[] message = new byte[MESSAGE_SIZE];
        message[0] = (byte) frame.getKey().sensorType();
        if (data instanceof byte[]) {
            System.arraycopy(data, 0, message, 1, MESSAGE_SIZE - 1);
            return message;
        }
        float[] values = data instanceof OrientationData ? ((OrientationData) data).values : (float[]) data;
        if (frame.getKey() == CalibrationKey.Position) {
            for (int i = 0; i < Math.min(values.length, FIXED_COUNT); i++) {
                int fixed = PositionSensor.toFixed(values[i]);
                message[1 + 3 * i] = (byte) (fixed >> 16);
                message[2 + 3 * i] = (byte) (fixed >> 8);
                message[3 + 3 * i] = (byte) fixed;
            }
        } else {
            ByteBuffer buffer = ByteBuffer.wrap(message, 1, MESSAGE_SIZE - 1);
            for (int i = 0; i < Math.min(values.length, VALUE_COUNT); i++) {
                buffer.putFloat(values[i]);
            }
        }
        return message;
    }

    @Override
    protected void onRequest(SensorConfig config, Object data) {
        stopped = false;
        EventBus.getDefault().post(new ComponentStateEvent(getKey().getId(), true));
    }

    @Override
    protected void onMessage(Object message) {
    }

    @Override
    protected void onEvent(Object data) {
        Frame frame = (Frame) data;
        byte[] message = encode(frame);
        for (FrameListener listener : getListeners()) {
            listener.onData(listener.getKey() == CalibrationKey.CSV ? frame : message);
        }
    }

    @Override
    protected void onReset() {
        if (!stopped) {
            stopped = true;
            EventBus.getDefault().post(new ComponentStateEvent(getKey().getId(), false));
        }
    }

    @Override
    protected void onStop() {
        reset();
    }
}
