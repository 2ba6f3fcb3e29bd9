package app.geometry;

/**
 * Projects an image point onto the floor, the function whose variance
 * PositionSensor.opticalFlowVariance propagates.
 */
public abstract class Projection {

    /**
     * referencePoint holds the camera parameters: [0] fx, [1] fy, [2] cx, [3] cy. angle is the
     * camera's tilt in rad and unitScale scales the result. Returns (x, height, z): x across and z
     * along the view on the floor, the height offset between them.
     */
    public static float[] toWorld(float[] point, float[] referencePoint, float angle, float unitScale, float heightOffset) {
        float sin = (float) Math.sin(angle);
        float cos = (float) Math.cos(angle);
        float dx = point[0] - referencePoint[2];
        float dy = point[1] - referencePoint[3];
        float fy = referencePoint[1];
        // Zero where the point's ray runs parallel to the floor; the division then gives infinity.
        float denominator = dy * cos - fy * sin;
        float x = unitScale * cos * fy * dx / (referencePoint[0] * denominator);
        float z = unitScale * cos * (fy * cos + dy * sin) / denominator;
        return new float[]{x, heightOffset, z};
    }
}
