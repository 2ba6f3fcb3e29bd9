package app.sensor;

import app.camera2.SelectionHelper;
import app.config.CalibrationKey;
import app.config.SensorConfig;
import app.data.Frame;
import app.math.MathUtil;
import app.sensor2.SensorPreferences;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.daldenia.serialsensor.framework.SensorBaseController;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import events.ComponentStateEvent;
import events.SystemEvent;

/**
 * One of the phone's own sensors. A key without children listens to its platform sensor; a
 * calibrated key corrects the frames of its raw key with the stored offsets and scales; Orientation
 * fuses the calibrated accelerometer and gyroscope into tilt, turn rate and heading; Parameter
 * sends the 12 bytes stored for it once per session. Motion frames carry OrientationData,
 * Orientation frames a float[], Parameter's its bytes; timestamps are in milliseconds.
 */
public class PhoneSensor extends SensorBaseController implements SensorEventListener {
    /**
     * Weight of the integrated gyroscope against the accelerometer's tilt.
     */
    private static final float GYRO_WEIGHT = 0.98f;

    private final SensorManager sensorManager;
    private volatile boolean stopped = true;
    private long lastTimestamp;
    private float[] offsets;
    private float[] scales;
    private float[] gravity;
    private volatile byte[] parameters;
    private float tilt;
    private float heading;

    public PhoneSensor(CalibrationKey key, Context context) {
        super(key, context);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * The sampling period is in microseconds; a batching sensor may hold samples back for one
     * period.
     */
    @Override
    protected void onRequest(SensorConfig config, Object data) {
        stopped = false;
        lastTimestamp = 0;
        gravity = null;
        heading = 0;
        CalibrationKey key = getKey();
        if (key == CalibrationKey.Parameter) {
            parameters = config.getValueBytes();
        } else if (!key.hasChildren()) {
            int period = config.getSamplingRate();
            Sensor sensor = sensorManager.getDefaultSensor(key.sensorType());
            sensorManager.registerListener(this, sensor, period, key.supportsBatching() ? period : 0, getHandler());
        } else if (Boolean.TRUE.equals(config.isCalibrated())) {
            SensorPreferences preferences = SelectionHelper.getStore();
            offsets = preferences.getOffsets(key.getKey());
            scales = preferences.getScales(key.getKey());
        }
        EventBus.getDefault().post(new ComponentStateEvent(key.getId(), true));
    }

    @Override
    protected void onMessage(Object message) {
    }

    @Override
    protected void onEvent(Object data) {
        if (stopped) {
            return;
        }
        Frame frame = (Frame) data;
        OrientationData sample = (OrientationData) frame.getData();
        if (getKey() == CalibrationKey.Orientation) {
            fuse(frame.getKey(), sample, frame.getTimestamp());
            return;
        }
        float[] values = sample.values.clone();
        // Uncalibrated keys pass their raw values on unchanged.
        if (offsets != null) {
            for (int i = 0; i < values.length; i++) {
                values[i] = (values[i] - offsets[i]) * scales[i];
            }
        }
        publish(new OrientationData(values, sample.timestamp, sample.delta), frame.getTimestamp());
    }

    /**
     * The tilt is the turn about the phone's x axis, from gravity and the x rate; the turn rate is
     * the gyroscope's y and z rates projected on the vertical, and the heading is its integral.
     */
    private void fuse(CalibrationKey source, OrientationData sample, long timestamp) {
        if (source == CalibrationKey.AccelerometerCalibrated_Internal) {
            boolean first = gravity == null;
            gravity = sample.values;
            if (first) {
                tilt = (float) Math.atan2(gravity[1], gravity[2]);
            }
            return;
        }
        if (gravity == null) {
            return;
        }
        float measured = (float) Math.atan2(gravity[1], gravity[2]);
        tilt = GYRO_WEIGHT * (tilt + sample.values[0] * sample.delta) + (1 - GYRO_WEIGHT) * measured;
        float rate = MathUtil.rotateVector(new float[]{sample.values[1], sample.values[2]}, tilt)[1];
        heading = (float) MathUtil.normalizeAngle(heading + rate * sample.delta, 0.0);
        float[] values = new float[]{tilt, rate, heading};
        notifyListeners(new Frame(values, getKey(), timestamp));
        updateDialog(values);
    }

    private void publish(OrientationData sample, long timestamp) {
        notifyListeners(new Frame(sample, getKey(), timestamp));
        updateDialog(sample.values);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (stopped) {
            return;
        }
        float delta = lastTimestamp == 0 ? 0 : (event.timestamp - lastTimestamp) / 1e9f;
        lastTimestamp = event.timestamp;
        publish(new OrientationData(event.values.clone(), event.timestamp, delta), event.timestamp / 1000000);
    }

    /**
     * Parameter's bytes go out once all of the session's components have started (event 10), so
     * the outputs are open to take them.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSystemEvent(SystemEvent event) {
        if (event.getType() == 10 && parameters != null) {
            notifyListeners(new Frame(parameters, getKey(), SystemClock.elapsedRealtime()));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onReset() {
        if (!stopped) {
            stopped = true;
            sensorManager.unregisterListener(this);
            EventBus.getDefault().post(new ComponentStateEvent(getKey().getId(), false));
        }
    }

    @Override
    protected void onStop() {
        reset();
    }
}
