package app.sensor;

import app.config.CalibrationKey;
import app.config.SensorConfig;
import app.data.Frame;
import app.geometry.Projection;
import app.tracking.FeatureTracker;

import android.content.Context;

import com.daldenia.serialsensor.framework.SensorBaseController;

import org.greenrobot.eventbus.EventBus;

import events.ComponentStateEvent;

/**
 * The line on the floor that the camera follows. Line_Internal finds the lines of each camera
 * frame; the first one's ends (x1, y1, x2, y2 in the image) are projected onto the floor as
 * PositionSensor projects corners, and go out as the line's signed distance from the camera, its
 * direction against the view in rad and its length. Orientation frames only feed Line_Internal.
 */
public class LineSensor extends SensorBaseController {
    private boolean stopped = true;
    private float[] referencePoint;
    private float unitScale;

    public LineSensor(Context context) {
        super(CalibrationKey.Line, context);
    }

    /**
     * Hands Line_Internal the RenderScript, then the config with the preview texture, which starts
     * its camera.
     */
    @Override
    protected void onRequest(SensorConfig config, Object data) {
        stopped = false;
        referencePoint = config.getReferencePoint();
        unitScale = Math.max(config.getDimensions()[0], config.getDimensions()[1]) / 1000f;
        EventBus.getDefault().post(new ComponentStateEvent(getKey().getId(), true));
        notifyDataListeners(data);
        notifyDataListeners(config);
    }

    @Override
    protected void onMessage(Object message) {
    }

    @Override
    protected void onEvent(Object data) {
        Frame frame = (Frame) data;
        if (frame.getKey() != CalibrationKey.Line_Internal) {
            return;
        }
        FeatureTracker.TrackedFrame tracked = (FeatureTracker.TrackedFrame) frame.getData();
        float[] start = Projection.toWorld(new float[]{tracked.lines[0], tracked.lines[1]}, referencePoint, tracked.angle, unitScale, 0);
        float[] end = Projection.toWorld(new float[]{tracked.lines[2], tracked.lines[3]}, referencePoint, tracked.angle, unitScale, 0);
        float dx = end[0] - start[0];
        float dz = end[2] - start[2];
        float length = (float) Math.hypot(dx, dz);
        // No line was found in this frame: it sends nothing.
        if (length == 0) {
            return;
        }
        float[] values = {(start[0] * end[2] - end[0] * start[2]) / length, (float) Math.atan2(dx, dz), length};
        notifyListeners(new Frame(values, getKey(), frame.getTimestamp()));
        updateDialog(values);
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
