package app.camera;

import app.config.CalibrationKey;
import app.config.SensorConfig;

import app.camera2.CameraUtils;
import app.math.MathUtil;
import app.tracking.FeatureTracker;
import app.tracking.RenderScriptAllocationSink;
import app.ui.DialogConfig;

import app.data.Frame;

import events.ComponentStateEvent;
import events.SystemEvent;

import android.content.Context;
import android.content.DialogInterface;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.util.Pair;

import com.daldenia.serialsensor.R;
import com.daldenia.serialsensor.framework.SensorBaseController;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class RenderScriptCameraSource extends SensorBaseController implements  ImageSource.Listener {

    private boolean firstFrame = true;
    private RenderScript renderScript;
    private final ImageSource acquisition;

    private final FeatureTracker analyzer;
    private final FrameInfo sensorState = new FrameInfo();


    private final ArrayList frameTimestamps;

    public RenderScriptCameraSource(Context context) {
        super(CalibrationKey.Line_Internal, context);

        analyzer = new FeatureTracker(context);


        // The Camera2 source is used only when this check passes; otherwise the Camera1 source is
        // used.
        if (CameraUtils.hasLimitedFrontCameraSafe(getContext())) {
            acquisition = new Camera2Source(getContext(), this);
        } else {
            acquisition = new Camera1Source(this);
        }

        frameTimestamps = new ArrayList<>();
    }

    /**
     * Shares the list with addSample, which runs on other threads, so both are synchronized. Scans
     * from the newest entry backwards. It takes the first entry timestamped at or before the
     * requested time, or one more than 40 older than the newest. Example: entries 950, 970, 990,
     * 1000 and a request for 980 give 970. If no entry matches, the newest is used, and index 0 is
     * never tested. An empty list yields 0.
     */
    private synchronized float sampleAt(ArrayList list, long timestamp, int i) {
        if (list.isEmpty()) {
            return 0;
        }
        int closestIndex = list.size() - 1;
        boolean found = false;

        for (int j = list.size()-1; j > 0; j--) {
            if (((long) ((Pair) list.get(list.size() - 1)).first - (long) ((Pair) list.get(j)).first) > 40 || ((long) ((Pair) list.get(j)).first - timestamp) <= 0) {
                closestIndex = j;
                found = true;
            }
            if (found) {
                break;
            }
        }
        Float[] samples = (Float[]) ((Pair) list.get(closestIndex)).second;
        // i must be below the length of the array stored by addSample.
        return samples[i];
    }

    @Override
    protected void onMessage(Object o) {
        if (o instanceof RenderScript) {
            renderScript = (RenderScript) o;
            return;
        }
        if (o instanceof SensorConfig) {
            SensorConfig sdc = (SensorConfig) o;
            // start receives whatever renderScript holds now, so the RenderScript message has to
            // arrive first.
            if (sdc.getTexture() != null) {
                acquisition.start(renderScript, sdc.getTexture(), sdc.getCameraIndex(), sdc.isFrontCamera());
            }
        }
    }

    @Override
    protected void onRequest(SensorConfig request, Object extra) {
    }

    @Override
    protected void onReset() {

    }

    @Override
    protected void onEvent(Object ev) {
        // Anything other than a Frame throws ClassCastException here.
        Frame evSensorData = (Frame) ev;
        recordSample(evSensorData);
    }

    protected void recordSample(Frame evSensorData) {
        addSample(frameTimestamps, (float[]) evSensorData.getSamples(), evSensorData.getTimestamp());
    }

    private void postPreviewEvent() {
        EventBus.getDefault().post(new ComponentStateEvent(getSensor().getId(), false));
    }

    @Override
    public void onCameraClosed() {
        // Reports the component as inactive (false) after 400 ms. Camera1Source.stop calls this.
        getHandler().postDelayed(() -> postPreviewEvent(), 400);
    }

    @Override
    public void showCameraFailedDialog() {
        CameraFailedDialog.show(this);
    }

    @Override
    public void onCameraError() {
    }

    @Override
    public void onCameraOpened(Allocation allocation, int screenRotation, int displaySizeY, int displaySizeX) {
        // Two hops: post2 first, then this controller's handler runs handleFrame.
        post2(() -> handleFrameOnMainThread(screenRotation, displaySizeX, displaySizeY, allocation));
    }

    @Override
    public void onFrame(long timestamp) {
        // The active state (true) is posted once, on the first tick only.
        if (firstFrame) {
            EventBus.getDefault().post(new ComponentStateEvent(getSensor().getId(), true));
            firstFrame = false;
        }
        // Frames that come before the analyzer is ready are dropped. The analyzer is reset after
        // each tracked frame.
        if (analyzer.isReady()) {
            float sampleAngle = sampleAt(frameTimestamps, timestamp, 0);
            FeatureTracker.TrackedFrame tracked = analyzer.track(timestamp, sampleAngle);
            Frame processedFrame = new Frame(tracked, getSensor(), timestamp);
            processedFrame.applyInfo(sensorState);
            notifyListeners(processedFrame);
            analyzer.reset();
        }
    }

    private void handleFrameOnMainThread(int screenRotation, int displaySizeX, int displaySizeY, Allocation allocation) {
        getHandler().post(() -> handleFrame(screenRotation, displaySizeX, displaySizeY, allocation));
    }

    /**
     * From Camera1Source the argument names swap twice, so sizeX ends up as its width and sizeY as
     * its height.
     */
    private void handleFrame(int screenRotation, int sizeY, int sizeX, Allocation allocation) {
        sensorState.rotation = screenRotation;
        // Quarter turns swap the axes: 640x480 at 90 gives width 480, height 640.
        if (screenRotation == 90 || screenRotation == 270) {
            sensorState.width = sizeY;
            sensorState.height = sizeX;
        } else {
            sensorState.width = sizeX;
            sensorState.height = sizeY;
        }

        // Only rotation 90 starts tracking; every other rotation posts a dialog event instead.
        if (screenRotation == 90) {
            analyzer.start(renderScript,
                    new RenderScriptAllocationSink(
                            renderScript).enqueue(allocation), sizeX, sizeY, screenRotation, false);
        } else {
                DialogConfig dialogConfig = new DialogConfig(R.string.dialog_camera_rotation, R.string.dialog_ok, RenderScriptCameraSource::onDialogButton, null, null);
                EventBus.getDefault().post(new SystemEvent(14, dialogConfig));
        }
    }

    private static void onDialogButton(DialogInterface dialog, int ignore) {

    }

    @Override
    protected void onStop() {
        // The analyzer is closed before the image source stops.
        analyzer.close();
        acquisition.stop();
    }

    private synchronized void addSample(ArrayList list, float[] data, long timestamp) {
        // Boxed to Float[] because sampleAt casts the stored value to that type.
        Pair<Long, Float[]> newSample = new Pair<>(timestamp, MathUtil.boxFloats(data));
        // Keeps at most 100 samples and drops the oldest first.
        if (list.size() < 100) {
            list.add(newSample);
        } else {
            list.remove(0);
            list.add(newSample);
        }
    }


}
