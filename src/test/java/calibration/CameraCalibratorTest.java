package calibration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.camera.MotionTracker;
import app.config.CalibrationKey;
import app.config.SensorConfig;
import app.data.Frame;
import app.tracking.ImageStabilizer;

import com.daldenia.serialsensor.framework.SensorBaseController;

import events.CalibrationEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraCalibratorTest {

    /**
     * Stands in for the corner tracker: it keeps the last message the stage sent it.
     */
    private static class Tracker extends SensorBaseController {
        Object message;

        Tracker(Context context) {
            super(CalibrationKey.Corner_Internal, context);
        }

        @Override
        protected void onRequest(SensorConfig config, Object data) {
        }

        @Override
        protected void onMessage(Object message) {
            this.message = message;
        }

        @Override
        protected void onEvent(Object data) {
        }

        @Override
        protected void onReset() {
        }

        @Override
        protected void onStop() {
        }
    }

    /**
     * Records the statuses of the calibration events posted.
     */
    public static class Statuses {
        final List<CalibrationEvent.EventStatus> posted = new ArrayList<>();

        @Subscribe
        public void onCalibrationEvent(CalibrationEvent event) {
            posted.add(event.getStatus());
        }
    }

    /**
     * A stage stopped and set up again takes frames again (the first one lowers the tracker's
     * sensitivity), and once frames come its start reports no error.
     */
    @Test
    public void stageSetUpAgainTakesFramesWithoutError() {
        Context app = RuntimeEnvironment.getApplication();
        CameraCalibrator stage = new CameraCalibrator(app);
        Tracker tracker = new Tracker(app);
        stage.addInput(tracker);
        stage.setHandlers(Collections.singletonList(new Handler(Looper.getMainLooper())));
        Statuses statuses = new Statuses();
        EventBus.getDefault().register(statuses);

        stage.stop();
        stage.onRequest(null, null);
        stage.onStart();
        ImageStabilizer.Result level = new ImageStabilizer.Result(0, new short[0], new int[0], new int[0], new float[3], 0f, 1L, true);
        stage.processFrame(new Frame(level, CalibrationKey.Corner_Internal, 1L));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EventBus.getDefault().unregister(statuses);
        stage.destroy();
        tracker.destroy();

        assertEquals(MotionTracker.SENSITIVITY_LOW, tracker.message);
        assertEquals(Collections.emptyList(), statuses.posted);
    }

    /**
     * Views of a 100 x 150 rectangle on the floor, taken at several tilts by a camera with
     * fx 260, fy 250 and centre (125, 155), projected with the model's own inverse.
     */
    @Test
    public void solveRecoversIntrinsics() {
        double fx = 260, fy = 250, cx = 125, cy = 155, board = 400, w = 100, h = 150;
        List<CameraCalibrator.CandidateRect> views = new ArrayList<>();
        for (int f = 0; f < 12; f++) {
            double angle = 0.5 + 0.05 * f, x0 = -40 + 5 * f, y0 = 500 + 20 * f;
            double[][] corners = {{x0, y0}, {x0 + w, y0}, {x0 + w, y0 + h}, {x0, y0 + h}};
            CameraCalibrator.CandidateRect view = new CameraCalibrator.CandidateRect();
            view.angle = (float) angle;
            double c = Math.cos(angle), s = Math.sin(angle);
            for (int q = 0; q < 4; q++) {
                double dy = fy * (board * c * c + corners[q][1] * s) / (c * (corners[q][1] - board * s));
                double dx = -corners[q][0] * fx * (dy * c - fy * s) / (board * fy * c);
                view.xs[q] = (int) Math.round(cx + dx);
                view.ys[q] = (int) Math.round(cy + dy);
            }
            views.add(view);
        }
        double[] result = new CameraCalibrator.CalibrationTask(views, new float[]{(float) w, (float) h}, (float) board, 240f).solve();
        assertEquals(fx, result[0], 2);
        assertEquals(fy, result[1], 3);
        assertEquals(cx, result[2], 2);
        assertEquals(cy, result[3], 3);
        // Pixel rounding leaves a relative side-length error well below the page's 3 % band.
        assertEquals(0, result[7], 1);
    }
}
