package app.tracking;

import app.math.Rotation2D;

/**
 * Position filter with the state [distance travelled, x, y, vx, vy] (m, m/s). Accelerations, turned
 * onto the floor by the pitch and into the track's frame by the heading that the yaw rates add up
 * to, move it; positions measured by the camera correct it. Both noise arrays are indexed like the
 * first three state entries: acceleration (m²/s⁴) and position (m²) variances of x and y.
 */
public class TrajectoryFilter extends SampleBuffer {
    private boolean ready = false;
    private long lastTimestamp;
    private float heading;

    public TrajectoryFilter(int size, int bufferSize, int historySize, int channels) {
        super(size, bufferSize, historySize, channels);
        setBuffer(new float[]{0, 0.5f, 0.5f});
        setHistory(new float[]{0, 1e-4f, 1e-4f});
    }

    /**
     * Ready once a camera position has set the start.
     */
    public boolean isReady() {
        return ready;
    }

    public float[] getState() {
        return getValues();
    }

    /**
     * Steps the state to timestamp (ms) under the acceleration acc (device axes, m/s²), seen at
     * pitch (rad) while turning at yawRate (rad/s).
     */
    public void predict(float[] acc, float pitch, float yawRate, long timestamp) {
        float dt = (timestamp - lastTimestamp) / 1000f;
        if (!ready || dt <= 0) {
            return;
        }
        lastTimestamp = timestamp;
        heading += yawRate * dt;
        float forward = Rotation2D.rotateVector(new float[]{acc[1], acc[2]}, pitch)[0];
        float[] a = Rotation2D.rotateVector(new float[]{acc[0], forward}, heading);
        float[] x = getValues();
        float oldX = x[1];
        float oldY = x[2];
        float dt2 = dt * dt / 2;
        float[] q = getBuffer();
        propagate(new float[][]{{1, 0, 0, 0, 0}, {0, 1, 0, dt, 0}, {0, 0, 1, 0, dt}, {0, 0, 0, 1, 0}, {0, 0, 0, 0, 1}},
                new float[]{0, q[1] * dt2 * dt2, q[2] * dt2 * dt2, q[1] * dt * dt, q[2] * dt * dt});
        x = getValues();
        x[1] += a[0] * dt2;
        x[2] += a[1] * dt2;
        x[3] += a[0] * dt;
        x[4] += a[1] * dt;
        addDistance(oldX, oldY);
    }

    /**
     * Corrects the state with a camera position (m) seen at frameTimestamp; the state stands at
     * timestamp (ms). The first position sets the start.
     */
    public void update(float[] position, long timestamp, long frameTimestamp) {
        float[] x = getValues();
        float[] r = getHistory();
        if (!ready) {
            x[1] = position[0];
            x[2] = position[1];
            float[][] p = getMatrix();
            p[1][1] = r[1];
            p[2][2] = r[2];
            p[3][3] = 1;
            p[4][4] = 1;
            lastTimestamp = timestamp;
            ready = true;
            return;
        }
        float oldX = x[1];
        float oldY = x[2];
        float lag = (frameTimestamp - timestamp) / 1000f;
        correct(new float[]{0, 1, 0, lag, 0}, position[0], r[1]);
        correct(new float[]{0, 0, 1, 0, lag}, position[1], r[2]);
        addDistance(oldX, oldY);
    }

    private void addDistance(float oldX, float oldY) {
        float[] x = getValues();
        x[0] += (float) Math.hypot(x[1] - oldX, x[2] - oldY);
    }
}
