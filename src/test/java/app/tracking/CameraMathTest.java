/*
 * Exercises the tracking math on synthetic input. It covers PointTracker recovering a planar rigid
 * motion between two frames of matched floor points, and OrientationKalmanFilter and
 * TrajectoryFilter following constant gyroscope, acceleration and camera input. It also checks
 * Accumulator's root mean square. points() turns five fixed floor points by an angle and shifts
 * them in x and z, and pairs() matches point i of one frame to point i of the next, so the
 * expected motion is known exactly.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.config.CalibrationKey;
import app.stats.Accumulator;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CameraMathTest {

    /** Floor points (x, y, z, variances, image x, y) as PositionSensor hands them on. */
    private static List<float[]> points(float angle, float tx, float tz) {
        float[][] floor = {{0.1f, 0.5f}, {-0.2f, 0.7f}, {0.3f, 0.9f}, {-0.1f, 1.2f}, {0.25f, 1.5f}};
        List<float[]> points = new ArrayList<>();
        for (float[] p : floor) {
            float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
            // Each point is seven floats: x, y = 0, z, two variances of 1e-4, then image x and y
            // left at zero. The floor point's second coordinate becomes z, turned by the angle and
            // shifted by (tx, tz).
            points.add(new float[]{c * p[0] + s * p[1] + tx, 0, -s * p[0] + c * p[1] + tz, 1e-4f, 1e-4f, 0, 0});
        }
        return points;
    }

    private static List<short[]> pairs() {
        List<short[]> pairs = new ArrayList<>();
        for (short i = 0; i < 5; i++) {
            pairs.add(new short[]{i, i});
        }
        return pairs;
    }

    @Test
    public void pointTrackerRecoversRigidMotion() {
        PointTracker tracker = new PointTracker();
        // The first track call gives the reference frame and the second the moved one; update,
        // given index 0, a six-float state and time 1000, returns true once it has solved the
        // motion.
        tracker.track(points(0, 0, 0), pairs());
        tracker.track(points(0.05f, 0.03f, -0.02f), pairs());
        float[] state = new float[6];
        assertTrue(tracker.update(0, state, 1000));
        // x and z translation, and the turn, whose sign is opposite to the sine's.
        assertEquals(0.03f, state[0], 1e-3f);
        assertEquals(-0.02f, state[1], 1e-3f);
        assertEquals(-0.05f, state[2], 1e-3f);

        // Turning the translation (0.03, −0.02) by π/2 gives (0.02, 0.03): the new x is minus the
        // old z, and the new z is the old x.
        tracker.rotate((float) (Math.PI / 2), state);
        assertEquals(0.02f, state[0], 1e-3f);
        assertEquals(0.03f, state[1], 1e-3f);
    }

    @Test
    public void pointTrackerKeepsATurnHeldOverFrames() {
        // A turn of 0.1 rad, held in the next frame; the next refinement starts from the last.
        PointTracker tracker = new PointTracker();
        tracker.track(points(0, 0, 0), pairs());
        tracker.track(points(0.1f, 0.03f, -0.02f), pairs());
        float[] state = new float[6];
        assertTrue(tracker.update(0, state, 1000));
        // The same points again mean no further motion, so the heading must stay at −0.1 rather
        // than add another turn.
        tracker.track(points(0.1f, 0.03f, -0.02f), pairs());
        assertTrue(tracker.update(0, state, 2000));
        assertEquals(-0.1f, state[2], 1e-3f);
    }

    @Test
    public void filtersFollowConstantInput() {
        OrientationKalmanFilter heading = new OrientationKalmanFilter(3, 2, 2, 1001);
        heading.setProcessNoise(new float[]{44521.0f, 1.0E-8f});
        heading.setMeasurementNoise(new float[]{0.25f, 0.1f});
        heading.setCovariance(new float[][]{{0.001f, 0, 0}, {0, 0.001f, 0}, {0, 0, 0.001f}});
        // Lying flat, turning at 0.1 rad/s about z, seen by the camera at a constant 0.3 rad.
        for (int i = 0; i < 300; i++) {
            heading.predict(CalibrationKey.GyroscopeCalibrated_Internal, new float[]{0, 0, 0.1f}, 0, 0.01f, 0, 10);
        }
        // Over 300 steps, state[1] settles at the gyro rate expressed in degrees: 0.1 rad/s is
        // about 5.73.
        assertEquals(Math.toDegrees(0.1), heading.getState()[1], 0.1);
        for (int i = 0; i < 100; i++) {
            heading.predict(CalibrationKey.GyroscopeCalibrated_Internal, new float[]{0, 0, 0}, 0, 0.01f, 0, 10);
            heading.update(new float[]{0.3f, 0.25f});
        }
        // After 100 camera updates at 0.3 rad with the gyro at rest, the heading in state[0] must
        // be within 0.5 of about 17.19 degrees.
        assertEquals(Math.toDegrees(0.3), heading.getState()[0], 0.5);

        TrajectoryFilter trajectory = new TrajectoryFilter(5, 3, 3, 1002);
        trajectory.predict(new float[]{0, 1, 0}, 0, 0, 0);
        // Before any position update, the trajectory filter is not ready; the update at (2, 1)
        // that follows gives the first position.
        assertTrue(!trajectory.isReady());
        trajectory.update(new float[]{2, 1}, 0, 0);
        // 1 m/s² forward (device y, lying flat) for 2 s: 2 m/s and 2 m on.
        for (int t = 10; t <= 2000; t += 10) {
            trajectory.predict(new float[]{0, 1, 0}, 0, 0, t);
        }
        float[] state = trajectory.getState();
        assertEquals(2, state[4], 0.01);
        assertEquals(3, state[2], 0.02);
        assertEquals(2, state[0], 0.02);
        // Camera positions held at (2, 1) pull it back.
        for (int t = 2010; t <= 4000; t += 10) {
            trajectory.predict(new float[]{0, 0, 0}, 0, 0, t);
            trajectory.update(new float[]{2, 1}, t, t);
        }
        // Two more seconds of camera fixes at (2, 1), with no acceleration, bring the position
        // back to them.
        assertEquals(2, trajectory.getState()[1], 0.01);
        assertEquals(1, trajectory.getState()[2], 0.01);
    }

    @Test
    public void accumulatorGivesRootMeanSquare() {
        Accumulator accumulator = new Accumulator();
        // With no values added, the result is 0.
        assertEquals(0, accumulator.getResult(), 0);
        accumulator.addValue(3);
        accumulator.addValue(-4);
        // (3² + (−4)²) / 2 = 12.5, so the root mean square is √12.5 ≈ 3.54.
        assertEquals(Math.sqrt(12.5), accumulator.getResult(), 1e-12);
    }
}
