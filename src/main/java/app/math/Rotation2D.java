/*
 * Small 2D helpers on float arrays: rotating a 2x2 matrix, rotating a vector or the first two
 * components of one, and elementwise subtraction and addition. All return new arrays and leave
 * their inputs unchanged.
 */
package app.math;

public abstract class Rotation2D {
    public static float[][] rotateBasis(float[][] vector, float angle) {
        float[][] rotatedVector = new float[2][2];
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);

        // c0..c3 form A·M with A = [[cos, sin], [-sin, cos]]; the four results then multiply by
        // A's transpose, giving A·M·Aᵀ. E.g. [[1,0],[0,0]] at angle π/2 becomes [[0,0],[0,1]].
        float c0 = vector[0][0] * cos + vector[1][0] * sin;
        float c1 = vector[0][1] * cos + vector[1][1] * sin;
        float c2 = -vector[0][0] * sin + vector[1][0] * cos;
        float c3 = -vector[0][1] * sin + vector[1][1] * cos;

        rotatedVector[0][0] = c0 * cos + c1 * sin;
        rotatedVector[0][1] = c1 * cos - c0 * sin;
        rotatedVector[1][0] = c2 * cos + c3 * sin;
        rotatedVector[1][1] = c3 * cos - c2 * sin;

        return rotatedVector;
    }

    public static float[] rotateVector(float[] vector, float angle) {
        // Counterclockwise rotation by angle: (1,0) at π/2 gives about (0,1).
        return new float[]{(float) (Math.cos(angle) * vector[0] - Math.sin(angle) * vector[1]),
                (float) (Math.sin(angle) * vector[0] + Math.cos(angle) * vector[1])};
    }

    public static float[] rotateLeadingPair(float[] vector, float angle) {
        float[] rotatedVector = new float[vector.length];
        if (vector.length - 2 >= 0) {
            System.arraycopy(vector, 2, rotatedVector, 2, vector.length - 2);
        }

        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);

        // This pair turns the opposite way to rotateVector, so (0,1) at π/2 gives (1,0);
        // components from index 2 on are copied unchanged.
        rotatedVector[0] = vector[0] * cos + vector[1] * sin;
        rotatedVector[1] = vector[1] * cos - vector[0] * sin;

        return rotatedVector;
    }

    public static float[] subtractVectors(float[] point1, float[] point2) {
        float[] normVector = new float[point1.length]; // разность векторов
        // Mismatched lengths return an all-zero array of point1's length.
        if (point1.length == point2.length) { // если у векторов одно количество компонент
            for (int i = 0; i < point1.length; i++) { // в перебор
                normVector[i] = point1[i] - point2[i];
            }
        }
        return normVector;
    }

    public static float[][] addBases(float[][] v1, float[][] v2) {
        float[][] v = new float[2][2];
        v[0][0] = v1[0][0] + v2[0][0];
        v[0][1] = v1[0][1] + v2[0][1];
        v[1][0] = v1[1][0] + v2[1][0];
        v[1][1] = v1[1][1] + v2[1][1];
        return v;
    }
}
