package app.tracking;

import app.config.CalibrationKey;
import app.math.Rotation2D;

/**
 * Heading filter with the state [heading (deg), yaw rate (deg/s), gyroscope bias (deg/s)]. The
 * gyroscope measures rate plus bias; the camera's tracked points measure the heading. The process
 * noise holds the variances of the rate's and the bias's changes per second, the measurement noise
 * that of a camera heading (update takes its own) and of a gyroscope reading.
 */
public class OrientationKalmanFilter extends SampleBuffer {

    public OrientationKalmanFilter(int size, int bufferSize, int historySize, int channels) {
        super(size, bufferSize, historySize, channels);
    }

    public void setProcessNoise(float[] noise) {
        setBuffer(noise);
    }

    public void setMeasurementNoise(float[] noise) {
        setHistory(noise);
    }

    public void setCovariance(float[][] covariance) {
        setMatrix(covariance);
    }

    public float[] getState() {
        return getValues();
    }

    /**
     * Steps the state over one gyroscope sample and corrects it with the sample's yaw rate: the
     * rate about the vertical, from the axes 1 and 2 turned by the pitch (rad). delta is the time
     * since the sample before in s, or else the sample's own span in ms.
     */
    public void predict(CalibrationKey key, float[] gyro, float pitch, float delta, long startTime, long endTime) {
        float dt = delta > 0 ? delta : (endTime - startTime) / 1000f;
        propagate(new float[][]{{1, dt, 0}, {0, 1, 0}, {0, 0, 1}},
                new float[]{0, getBuffer()[0] * dt * dt, getBuffer()[1] * dt});
        float rate = Rotation2D.rotateVector(new float[]{gyro[1], gyro[2]}, pitch)[1];
        correct(new float[]{0, 1, 1}, (float) Math.toDegrees(rate), historyAt(1));
    }

    /**
     * Corrects the heading with a measured one: {heading in rad, its variance in deg²}.
     */
    public void update(float[] measurement) {
        correct(new float[]{1, 0, 0}, (float) Math.toDegrees(measurement[0]), measurement[1]);
    }
}
