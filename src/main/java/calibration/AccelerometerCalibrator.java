package calibration;

import android.content.Context;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;

import com.daldenia.serialsensor.framework.SensorBaseController;

import org.greenrobot.eventbus.EventBus;

import app.config.CalibrationKey;
import app.config.SensorConfig;
import app.data.Frame;
import app.sensor.OrientationData;
import events.CalibrationEvent;
import events.CalibrationEvent.CalibrationType;
import events.CalibrationEvent.EventStatus;
import events.ComponentStateEvent;

/**
 * Collects the six poses of the raw accelerometer, each axis once up and once down, in the order
 * its page shows them: first on a side (x or y down), then screen down, then the remaining sides
 * in any order. A pose counts once the phone has held it still for a second; it beeps, and the
 * first two poses move the page on. From each axis's two readings come its offset (their middle)
 * and scale (gravity over half their span), so that (raw - offset) * scale reads ±g. A run that
 * has not found every pose within two minutes fails. Time is read from the frames' timestamps.
 */
public class AccelerometerCalibrator extends SensorBaseController {
    private static final long HOLD_MS = 1000;
    private static final long TIMEOUT_MS = 120000;
    /**
     * How far, in m/s², a still phone's readings may stray from their average.
     */
    private static final float MAX_SPREAD = 0.5f;

    /**
     * The averaged reading of each pose, by axis and sign: x up, x down, y up, y down, z up, z down.
     */
    private final float[][] poses = new float[6][];
    private final float[] sum = new float[3];
    private volatile boolean started;
    private volatile boolean running;
    private int found;
    private int count;
    private long holdStart;
    private long startTime;
    private ToneGenerator tone;

    public AccelerometerCalibrator(Context context) {
        super(CalibrationKey.Accelerometer_Calibrator_Internal, context);
    }

    @Override
    protected void onRequest(SensorConfig config, Object data) {
        for (int i = 0; i < poses.length; i++) {
            poses[i] = null;
        }
        found = 0;
        count = 0;
        startTime = -1;
        tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        started = true;
        running = true;
        EventBus.getDefault().post(new ComponentStateEvent(getKey().getId(), true));
    }

    @Override
    protected void onMessage(Object message) {
    }

    @Override
    protected void onEvent(Object data) {
        if (!running) {
            return;
        }
        Frame frame = (Frame) data;
        long time = frame.getTimestamp();
        if (startTime < 0) {
            startTime = time;
        } else if (time - startTime > TIMEOUT_MS) {
            running = false;
            post(new CalibrationEvent(CalibrationType.ACCELEROMETER_CALIBRATION, EventStatus.FAILED));
            return;
        }
        float[] values = ((OrientationData) frame.getData()).values;
        // A reading away from the hold's average starts a new hold.
        if (count == 0 || distance(values, mean()) > MAX_SPREAD) {
            System.arraycopy(values, 0, sum, 0, 3);
            count = 1;
            holdStart = time;
            return;
        }
        for (int i = 0; i < 3; i++) {
            sum[i] += values[i];
        }
        count++;
        if (time - holdStart >= HOLD_MS) {
            float[] reading = mean();
            count = 0;
            onPose(reading);
        }
    }

    private void onPose(float[] reading) {
        int axis = 0;
        for (int i = 1; i < 3; i++) {
            if (Math.abs(reading[i]) > Math.abs(reading[axis])) {
                axis = i;
            }
        }
        int pose = axis * 2 + (reading[axis] > 0 ? 0 : 1);
        // The page's first picture is a side, its second the screen down (z down).
        boolean expected = found == 0 ? axis < 2 : found > 1 || pose == 5;
        if (!expected || poses[pose] != null) {
            return;
        }
        poses[pose] = reading;
        found++;
        tone.startTone(ToneGenerator.TONE_PROP_BEEP);
        if (found <= 2) {
            post(new CalibrationEvent(CalibrationType.ACCELEROMETER_CALIBRATION, EventStatus.NEXT_STEP));
        } else if (found == poses.length) {
            running = false;
            float[] results = new float[6];
            for (int i = 0; i < 3; i++) {
                float up = poses[i * 2][i];
                float down = poses[i * 2 + 1][i];
                results[i] = (up + down) / 2;
                results[i + 3] = SensorManager.STANDARD_GRAVITY * 2 / (up - down);
            }
            post(new CalibrationEvent(CalibrationType.ACCELEROMETER_CALIBRATION, EventStatus.RESULTS, results));
        }
    }

    private float[] mean() {
        return new float[]{sum[0] / count, sum[1] / count, sum[2] / count};
    }

    private static float distance(float[] a, float[] b) {
        return (float) Math.sqrt((a[0] - b[0]) * (a[0] - b[0]) + (a[1] - b[1]) * (a[1] - b[1]) + (a[2] - b[2]) * (a[2] - b[2]));
    }

    private static void post(CalibrationEvent event) {
        EventBus.getDefault().post(event);
    }

    @Override
    protected void onReset() {
        if (started) {
            started = false;
            running = false;
            tone.release();
            EventBus.getDefault().post(new ComponentStateEvent(getKey().getId(), false));
        }
    }

    @Override
    protected void onStop() {
        onReset();
    }
}
