package calibration;

import android.content.Context;

import com.daldenia.serialsensor.framework.SensorBaseController;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import app.config.CalibrationKey;
import app.config.SensorConfig;
import app.data.Frame;
import app.sensor.OrientationData;
import events.CalibrationEvent;
import events.CalibrationEvent.CalibrationType;
import events.CalibrationEvent.EventStatus;
import events.ComponentStateEvent;

/**
 * Measures the raw gyroscope at rest. After a second to settle it averages five seconds of rates,
 * and the averages are the offsets it posts. A rate that strays from its average means the phone
 * moved, and the calibration fails. Time is read from the frames' timestamps.
 */
public class GyroscopeCalibrator extends SensorBaseController {
    private static final long SETTLE_MS = 1000;
    private static final long MEASURE_MS = 5000;
    /**
     * How far, in rad/s, a still phone's rate may stray from its average.
     */
    private static final float MAX_DEVIATION = 0.05f;

    private final List<float[]> samples = new ArrayList<>();
    private volatile boolean started;
    private volatile boolean running;
    private long startTime;
    private int progress;

    public GyroscopeCalibrator(Context context) {
        super(CalibrationKey.Gyroscope_Calibrator_Internal, context);
    }

    /**
     * The first NEXT_STEP shows the page's progress; the second, when measuring starts, asks not
     * to touch the phone.
     */
    @Override
    protected void onRequest(SensorConfig config, Object data) {
        samples.clear();
        startTime = -1;
        progress = 0;
        started = true;
        running = true;
        EventBus.getDefault().post(new ComponentStateEvent(getKey().getId(), true));
        post(new CalibrationEvent(CalibrationType.GYROSCOPE_CALIBRATION, EventStatus.NEXT_STEP));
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
        if (startTime < 0) {
            startTime = frame.getTimestamp();
        }
        long elapsed = frame.getTimestamp() - startTime - SETTLE_MS;
        if (elapsed < 0) {
            return;
        }
        if (samples.isEmpty()) {
            post(new CalibrationEvent(CalibrationType.GYROSCOPE_CALIBRATION, EventStatus.NEXT_STEP));
        }
        samples.add(((OrientationData) frame.getData()).values.clone());
        if (elapsed < MEASURE_MS) {
            int percent = (int) (elapsed * 100 / MEASURE_MS);
            if (percent != progress) {
                progress = percent;
                post(new CalibrationEvent(CalibrationType.GYROSCOPE_CALIBRATION, EventStatus.PROGRESS, percent));
            }
            return;
        }
        running = false;
        float[] offsets = new float[3];
        for (float[] sample : samples) {
            for (int i = 0; i < 3; i++) {
                offsets[i] += sample[i] / samples.size();
            }
        }
        for (float[] sample : samples) {
            for (int i = 0; i < 3; i++) {
                if (Math.abs(sample[i] - offsets[i]) > MAX_DEVIATION) {
                    post(new CalibrationEvent(CalibrationType.GYROSCOPE_CALIBRATION, EventStatus.FAILED));
                    return;
                }
            }
        }
        post(new CalibrationEvent(CalibrationType.GYROSCOPE_CALIBRATION, EventStatus.RESULTS, offsets));
    }

    private static void post(CalibrationEvent event) {
        EventBus.getDefault().post(event);
    }

    @Override
    protected void onReset() {
        if (started) {
            started = false;
            running = false;
            EventBus.getDefault().post(new ComponentStateEvent(getKey().getId(), false));
        }
    }

    @Override
    protected void onStop() {
        onReset();
    }
}
