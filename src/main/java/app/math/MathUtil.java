package app.math;

/**
 * Small numeric helpers shared by the screens and the calibrators.
 */
public abstract class MathUtil {
    private static final double TWO_PI = 2.0 * Math.PI;

    /**
     * Wraps an angle in radians into [center - pi, center + pi).
     */
    public static double normalizeAngle(double angle, double center) {
        return angle - TWO_PI * Math.floor((angle + Math.PI - center) / TWO_PI);
    }

    /**
     * Rounds half up to the given number of decimals, e.g. round(1.2345f, 2) gives 1.23.
     */
    public static float round(float value, int decimals) {
        float scale = (float) Math.pow(10, decimals);
        return Math.round(value * scale) / scale;
    }

    /** Two decimals, for an error shown in text. */
    public static float formatNumber(float value) {
        return round(value, 2);
    }

    /** Four decimals, for a calibration offset or scale in an edit field. */
    public static float roundValue(float value) {
        return round(value, 4);
    }

    /** One decimal of a value that is already in percent. */
    public static float toPercent(float value) {
        return round(value, 1);
    }

    public static float[] rotateVector(float[] vector, float angle) {
        return Rotation2D.rotateVector(vector, angle);
    }

    public static Float[] boxFloats(float[] values) {
        Float[] boxed = new Float[values.length];
        for (int i = 0; i < values.length; i++) {
            boxed[i] = values[i];
        }
        return boxed;
    }

    public static double[] toDoubleArray(float[] values) {
        double[] result = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i];
        }
        return result;
    }

    /**
     * The camera solver's eight doubles (beta_x, beta_y, Cx, Cy, K1, K2, skew, error in percent)
     * as the floats that the calibration screens and store take.
     */
    public static float[] toCameraParameters(double[] params) {
        float[] result = new float[params.length];
        for (int i = 0; i < params.length; i++) {
            result[i] = (float) params[i];
        }
        return result;
    }
}
