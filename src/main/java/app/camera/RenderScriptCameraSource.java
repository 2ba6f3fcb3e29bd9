/*
 * Turns camera frames into tracked Frame results for a sensor controller. The constructor picks a
 * Camera2 or Camera1 ImageSource, and a RenderScript message followed by a SensorConfig with a
 * texture starts it. When the source opens, handleFrame records the upright frame size and starts
 * the FeatureTracker on the source's allocation, but only for a rotation of 90. Each later onFrame
 * pairs its timestamp with the nearest sample recorded from incoming Frame events, runs the
 * tracker and notifies listeners. The event path and the frame path share angleSamples, so its
 * helpers are synchronized.
 */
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
    private final ImageSource imageSource;

    private final FeatureTracker analyzer;
    private final FrameInfo frameInfo = new FrameInfo();


    /**
     * Holds up to 100 (timestamp, Float[]) pairs in arrival order, oldest first.
     */
    private final ArrayList angleSamples;

    public RenderScriptCameraSource(Context context) {
        super(CalibrationKey.Line_Internal, context);

        analyzer = new FeatureTracker(context);


        if (CameraUtils.useCamera2Safe(getContext())) {
            imageSource = new Camera2Source(getContext(), this);
        } else {
            imageSource = new Camera1Source(this);
        }

        angleSamples = new ArrayList<>();
    }

    /**
     * Walks back from the newest entry and takes the first one that is at or before timestamp, or
     * more than 40 ms older than the newest. With entries at 1000, 1020, 1040, 1060 and a
     * timestamp of 1030, it returns the 1020 entry. If no entry qualifies, the newest is used.
     * Index 0 is never examined, and an empty list gives 0. Returns component i of the chosen
     * sample.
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
        return samples[i];
    }

    @Override
    protected void onMessage(Object msg) {
        if (msg instanceof RenderScript) {
            renderScript = (RenderScript) msg;
            return;
        }
        if (msg instanceof SensorConfig) {
            SensorConfig config = (SensorConfig) msg;
            // start receives whatever renderScript holds now, so the RenderScript message has to
            // arrive first.
            if (config.getTexture() != null) {
                imageSource.start(renderScript, config.getTexture(), config.getCameraIndex(), config.isFlashEnabled());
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
        // Every event is cast to Frame, so only Frame objects may be delivered here.
        Frame frame = (Frame) ev;
        recordSample(frame);
    }

    protected void recordSample(Frame frame) {
        addSample(angleSamples, (float[]) frame.getSamples(), frame.getTimestamp());
    }

    private void postPreviewEvent() {
        // false marks the preview as stopped; onFrame sends true on the first frame.
        EventBus.getDefault().post(new ComponentStateEvent(getSensor().getId(), false));
    }

    @Override
    public void onCameraClosed() {
        // Posted on this controller's handler 400 ms later instead of being sent at once.
        getHandler().postDelayed(() -> postPreviewEvent(), 400);
    }

    @Override
    public void showCameraFailedDialog() {
        CalibrationDialogs.show(this);
    }

    @Override
    public void onCameraError() {
    }

    @Override
    public void onCameraOpened(Allocation allocation, int rotation, int width, int height) {
        // Two hops: postToMain first, then this controller's handler runs handleFrame.
        postToMain(() -> handleFrameOnMainThread(rotation, height, width, allocation));
    }

    @Override
    public void onFrame(long timestamp) {
        // The started event goes out once per instance, because nothing sets firstFrame back to
        // true.
        if (firstFrame) {
            EventBus.getDefault().post(new ComponentStateEvent(getSensor().getId(), true));
            firstFrame = false;
        }
        // Frames that arrive while the tracker is not ready are skipped, and reset is called after
        // each processed frame.
        if (analyzer.isReady()) {
            float sampleAngle = sampleAt(angleSamples, timestamp, 0);
            FeatureTracker.TrackedFrame tracked = analyzer.track(timestamp, sampleAngle);
            Frame processedFrame = new Frame(tracked, getSensor(), timestamp);
            processedFrame.applyInfo(frameInfo);
            notifyListeners(processedFrame);
            analyzer.reset();
        }
    }

    private void handleFrameOnMainThread(int rotation, int height, int width, Allocation allocation) {
        getHandler().post(() -> handleFrame(rotation, height, width, allocation));
    }

    private void handleFrame(int rotation, int height, int width, Allocation allocation) {
        frameInfo.rotation = rotation;
        // Sideways orientations swap the dimensions, so a 640x480 frame at rotation 90 is stored
        // as 480x640.
        if (rotation == 90 || rotation == 270) {
            frameInfo.width = height;
            frameInfo.height = width;
        } else {
            frameInfo.width = width;
            frameInfo.height = height;
        }

        // Only rotation 90 starts the tracker; any other rotation posts a SystemEvent carrying a
        // dialog config and leaves the tracker unstarted.
        if (rotation == 90) {
            analyzer.start(renderScript,
                    new RenderScriptAllocationSink(
                            renderScript).enqueue(allocation), width, height, rotation, false);
        } else {
                DialogConfig dialogConfig = new DialogConfig(R.string.dialog_camera_rotation, R.string.dialog_ok, RenderScriptCameraSource::onDialogButton, null, null);
                EventBus.getDefault().post(new SystemEvent(14, dialogConfig));
        }
    }

    /**
     * The button handler's body is empty, so dismissing the dialog triggers nothing further.
     */
    private static void onDialogButton(DialogInterface dialog, int ignore) {

    }

    @Override
    protected void onStop() {
        analyzer.close();
        imageSource.stop();
    }

    /**
     * Keeps the list at 100 entries at most: once it is full, the oldest entry at index 0 is
     * dropped before the new one is appended. The float[] is boxed to Float[] to fit the Pair.
     */
    private synchronized void addSample(ArrayList list, float[] data, long timestamp) {
        Pair<Long, Float[]> newSample = new Pair<>(timestamp, MathUtil.boxFloats(data));
        if (list.size() < 100) {
            list.add(newSample);
        } else {
            list.remove(0);
            list.add(newSample);
        }
    }


}
