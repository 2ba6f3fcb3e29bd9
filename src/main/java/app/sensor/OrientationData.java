package app.sensor;

/**
 * One sample of a motion sensor: its values, its timestamp in nanoseconds and the time in seconds
 * since the sample before.
 */
public class OrientationData {
    public final float[] values;
    public final long timestamp;
    public final float delta;

    public OrientationData(float[] values, long timestamp, float delta) {
        this.values = values;
        this.timestamp = timestamp;
        this.delta = delta;
    }
}
