/*
 * Builds a camera-based motion sensor from camera frames and buffered gyroscope and orientation
 * samples. Incoming sensor frames fill two lists of the 100 newest timestamped samples. A
 * SensorConfig message with a preview texture stores calibration parameters and starts the image
 * source. Once the camera opens, the controller handler initialises the stabilizer with the frame
 * allocation. On each camera frame the nearest samples are fed to the stabilizer, and valid
 * results go to listeners with the frame info. A state event is posted on the first valid result
 * and another 400 ms after the camera closes.
 */
package app.camera;

import app.config.CalibrationKey;
import app.config.SensorConfig;
import events.ComponentStateEvent;
import app.data.Frame;
import app.frames.FrameListener;
import app.sensor.OrientationData;
import app.math.MathUtil;

import app.camera2.CameraUtils;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.daldenia.serialsensor.framework.SensorBaseController;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Objects;

import app.tracking.ImageStabilizer;
import app.tracking.RenderScriptAllocationSink;

public class MotionTracker extends SensorBaseController implements ImageSource.Listener {

    /**
     * An Integer message equal to one of these switches the stabilizer mode; other integers are
     * ignored.
     */
    public static final Integer SENSITIVITY_HIGH = 0;
    public static final Integer SENSITIVITY_LOW = 1;
    private final ImageSource imageSource;
    private final ImageStabilizer stabilizer;
    private final FrameInfo frameInfo;
    /**
     * Pairs of Long timestamp and Float[] values, oldest first, capped at 100; added and looked up
     * under this object's lock.
     */
    private final ArrayList gyroSamples;
    private final ArrayList orientationSamples;
    /**
     * Set false after the first valid result, so the "active" state event is posted once per
     * instance.
     */
    private boolean firstEvent = true;
    private RenderScript renderScript;
    private boolean calibrating = false;
    /**
     * Slots 0 to 3 hold the configured position, 4 the larger of the two dimensions divided by
     * 1000, 5 the length divided by 1000.
     */
    private final float[] calibrationParams = new float[6];

    public MotionTracker(Context context) {
        super(CalibrationKey.Corner_Internal, context);

        this.stabilizer = new ImageStabilizer(getContext());
        this.frameInfo = new FrameInfo();
        if (CameraUtils.useCamera2Safe(getContext())) {
            this.imageSource = new Camera2Source(getContext(), this);
        } else {
            this.imageSource = new Camera1Source(this);
        }
        this.gyroSamples = new ArrayList();
        this.orientationSamples = new ArrayList();
    }

    /**
     * Returns 0 for an empty list, else the given axis of the sample chosen by findNearestIndex.
     */
    private synchronized float nearestValue(ArrayList list, long timestamp, int axisIndex) {
        if (list.isEmpty()) {
            return 0.0f;
        }
        Pair pair = (Pair) list.get(findNearestIndex(list, timestamp));
        return ((Float[]) pair.second)[axisIndex];
    }

    /**
     * Returns three zeros for an empty list; otherwise the stored array itself.
     */
    private synchronized Float[] nearestSample(ArrayList list, long timestamp) {
        if (list.isEmpty()) {
            return new Float[]{Float.valueOf(0.0f), Float.valueOf(0.0f), Float.valueOf(0.0f)};
        }
        Pair pair = (Pair) list.get(findNearestIndex(list, timestamp));
        return (Float[]) pair.second;
    }

    /**
     * Walks from the newest sample back towards index 1 and stops at the first one that is more
     * than 40 ms older than the newest or not later than timestamp. Example: times 100, 120, 150,
     * 170 and timestamp 130 give index 1; timestamp 160 gives index 2. Index 0 is never chosen
     * unless it is the only sample.
     */
    private int findNearestIndex(ArrayList samples, long timestamp) {
        int nearestIndex = samples.size() - 1;
        int lastIndex = samples.size() - 1;
        boolean found = false;
        for (int i = lastIndex; i > 0; i--) {
            if (((Long) ((Pair) samples.get(lastIndex)).first).longValue() - ((Long) ((Pair) samples.get(i)).first).longValue() > 40 || ((Long) ((Pair) samples.get(i)).first).longValue() - timestamp <= 0) {
                nearestIndex = i;
                found = true;
            }
            if (found) {
                break;
            }
        }
        return nearestIndex;
    }

    /**
     * True when any registered listener is the camera calibrator.
     */
    private boolean isCalibrating() {
        for (FrameListener listener : getListeners()) {
            if (listener.getSensorType().equals(CalibrationKey.Camera_Calibrator_Internal)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts the "inactive" state for this sensor.
     */
    private void postCalibrationEvent() {
        EventBus.getDefault().post(new ComponentStateEvent(getSensorType().getId(), false));
    }

    /**
     * Runs on the controller handler.
     */
    private void processAllocation(int rotation, int height, int width, Allocation allocation) {
        this.frameInfo.rotation = rotation;
        // FrameInfo gets the displayed size, with axes swapped for 90/270. The stabilizer gets the
        // unswapped size.
        if (rotation == 90 || rotation == 270) {
            this.frameInfo.width = height;
            this.frameInfo.height = width;
        } else {
            this.frameInfo.width = width;
            this.frameInfo.height = height;
        }

        ImageStabilizer.Config config = this.calibrating
                ? new ImageStabilizer.Config(calibrationParams, 30, ImageStabilizer.Config.Mode.CalibrationLowSensitivity)
                : new ImageStabilizer.Config(calibrationParams, 30, ImageStabilizer.Config.Mode.Normal);

        // Used when no RenderScript came by message; on API 23 and up this is logged and one is
        // created. Below that it stays null.
        if (this.renderScript == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FirebaseAnalytics.getInstance(getContext()).logEvent("RenderScriptIsNull", new Bundle());
            this.renderScript = RenderScript.create(getContext());
        }

        // The stabilizer gets the unswapped width and height.
        this.stabilizer.init(
                this.renderScript,
                new RenderScriptAllocationSink(this.renderScript).enqueue(allocation),
                width, height, rotation, config, false);
    }

    /**
     * Moves stabilizer setup onto the controller handler; a missing handler throws.
     */
    private void postFrame(int rotation, int height, int width, Allocation allocation) {
        Handler handler = getHandler();
        Objects.requireNonNull(handler);
        handler.post(() -> processAllocation(rotation, height, width, allocation));
    }

    /**
     * At 100 samples the oldest is removed before the new one is appended, so the list keeps
     * ascending time order as findNearestIndex expects.
     */
    private synchronized void addSample(ArrayList samples, float[] values, long timestamp) {
        Pair pair = new Pair<>(timestamp, MathUtil.boxFloats(values));
        if (samples.size() < 100) {
            samples.add(pair);
        } else {
            samples.remove(0);
            samples.add(pair);
        }
    }

    @Override
    protected void onMessage(Object msg) {
        // Calibration state is refreshed on every message, so a start triggered by this message
        // sees the current listeners.
        this.calibrating = isCalibrating();

        if (msg instanceof Integer) {
            Integer sensitivity = (Integer) msg;

            if (MotionTracker.SENSITIVITY_HIGH.intValue() == sensitivity.intValue()) {
                this.stabilizer.setMode(ImageStabilizer.Config.Mode.CalibrationHighSensitivity);
            } else if (MotionTracker.SENSITIVITY_LOW.equals(sensitivity)) {
                this.stabilizer.setMode(ImageStabilizer.Config.Mode.CalibrationLowSensitivity);
            }
        } else if (msg instanceof RenderScript) {
            this.renderScript = (RenderScript) msg;
        } else if (msg instanceof SensorConfig) {
            SensorConfig config = (SensorConfig) msg;

            SurfaceTexture previewTexture = config.getSurfaceTexture();

            if (previewTexture != null) {
                float[] pos = config.getPosition();
                // Example: dimensions 1200 and 800 with length 500 give d 1.2 and s 0.5.
                float d = Math.max(config.getDimensions()[0], config.getDimensions()[1]) / 1000.0f;
                float s = config.getLength() / 1000.0f;
                this.calibrationParams[0] = pos[0];
                this.calibrationParams[1] = pos[1];
                this.calibrationParams[2] = pos[2];
                this.calibrationParams[3] = pos[3];
                this.calibrationParams[4] = d;
                this.calibrationParams[5] = s;
                // The torch is never requested while calibrating.
                imageSource.start(renderScript, previewTexture, config.getCameraIndex(), !this.calibrating && config.isFlashEnabled());
            }
        }
    }

    @Override
    protected void onRequest(SensorConfig sc, Object requestData) {}

    /**
     * Reset does the same as stop.
     */
    @Override
    protected void onReset() {
        onStop();
    }

    /**
     * Gyroscope frames carry OrientationData and orientation frames carry a float[]; other types
     * are ignored.
     */
    protected void dispatchSensorEvent(Frame frame) {
        switch (frame.getType()) {
            case GyroscopeCalibrated_Internal:
            case Gyroscope:
                OrientationData data = (OrientationData) frame.getData();
                addSample(gyroSamples, data.values, frame.getTimestamp());
                break;
            case Orientation:
                float[] rotation = (float[]) frame.getData();
                addSample(orientationSamples, rotation, frame.getTimestamp());
                break;
            default:
                break;
        }
    }

    @Override
    public void onCameraClosed() {
        Handler handler = getHandler();
        Objects.requireNonNull(handler);
        // The "inactive" state event follows 400 ms after the camera closes.
        handler.postDelayed(() -> postCalibrationEvent(), 400);
    }

    @Override
    public void showCameraFailedDialog() {
        CalibrationDialogs.show(this);
    }

    /**
     * Camera2Source calls this when frame handling throws an Error.
     */
    @Override
    public void onCameraError() {
        stopListeners();
    }

    /**
     * Camera2Source calls this from its acquisition thread; the work passes through the main
     * thread to the controller handler.
     */
    @Override
    public void onCameraOpened(Allocation allocation, int rotation, int width, int height) {
        postToMain(() -> postFrame(rotation, height, width, allocation));
    }

    /**
     * Called once per camera frame. It skips until the stabilizer is ready and both sample lists
     * hold data.
     */
    @Override
    public void onFrame(long timestamp) {
        if (!this.stabilizer.isReady()) {
            return;
        }

        if (this.orientationSamples.isEmpty() || this.gyroSamples.isEmpty()) {
            return;
        }

        // Axis 0 of the nearest orientation sample and axis 0 of the nearest gyroscope sample.
        float normalizedPitch = nearestValue(this.orientationSamples, timestamp, 0);
        float yaw = nearestValue(this.gyroSamples, timestamp, 0);
        Float[] nearestGyroSample = nearestSample(this.gyroSamples, timestamp);

        // Gyroscope axes 1 and 2, rotated by the pitch value, with the first component negated.
        float pitchX = -MathUtil.rotateVector(new float[]{nearestGyroSample[1], nearestGyroSample[2]}, normalizedPitch)[0];

        ImageStabilizer.Result result = this.stabilizer.process(timestamp, normalizedPitch, yaw, pitchX);
        if (result.valid) {
            if (this.firstEvent) {
                EventBus.getDefault().post(new ComponentStateEvent(this.getSensorType().getId(), true));
                this.firstEvent = false;
            }
            Frame frame = new Frame(result, getSensorType(), timestamp);
            frame.setFrameInfo(this.frameInfo);
            notifyListeners(frame);
        }
        // Outputs are flushed after every processed frame, valid or not.
        this.stabilizer.flushOutputs();
    }

    @Override
    protected void onStop() {
        // The stabilizer stops first; closing the source later triggers onCameraClosed.
        this.stabilizer.stop();
        this.imageSource.stop();
    }

    @Override
    protected void onEvent(Object data) {
        // Every event is expected to be a Frame; any other object makes the cast throw.
        dispatchSensorEvent((Frame) data);
    }
}
