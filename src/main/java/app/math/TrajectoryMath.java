/*
 * Two closed-form computations from a point, an angle and a coefficient array: one solves for an
 * integer index clamped to a range, and the other builds a three-value row from derivatives at a
 * point.
 */
package app.math;

public abstract class TrajectoryMath {
    // корень уравнения, приведённый к int и ограниченный диапазоном clamp[0]..clamp[1]
    public static int solveClampedIndex(float angle, float u0, float z, float[] coords,
                                       float offset, int[] clamp) {

        // Evaluates (z·offset·cos + u0·offset·sin − sqrt(−offset·u0·(cos·coords[4] + coords[5])))
        // / offset / cos, truncates toward zero, then clamps. min runs before max, so clamp[0]
        // wins if the bounds cross. A negative square-root argument yields NaN, which casts to 0
        // before clamping.
        return Math.max(Math.min((int) (1.0F / offset
                * (z * offset * Math.cos(angle) + Math.sin(angle) * u0 * offset
                        - Math.sqrt(-offset * u0 * (Math.cos(angle) * coords[4] + coords[5])))
                / Math.cos(angle)), clamp[1]), clamp[0]);
    }

    public static float[] solveJacobianRow(float[] point, float[] core, float angle, float du0dx,
                                     float dzdx) {
        float x = point[0];
        float z = point[1];
        float a = core[0];
        float b = core[1];
        float xc = core[2];
        float zc = core[3];
        float k1 = core[4];
        float k2 = core[5];
        float k3 = core[6];
        float[] row = new float[3];

        float dx = x - xc;
        float dzInv = -z + zc;
        float invA = 1.0F / a;
        float bSq = b * b;
        // Normalized squared distance from (xc, zc): (dx/a)² + (dz/b)²; a1 below is the same
        // quantity, since dzc = −dzInv.
        float a2 = dzInv * dzInv * 1.0F / bSq + dx * dx * invA * invA;
        float cos = (float) Math.cos(angle);
        float du0 = (k3 * dzInv + b * dx) * invA
                * (1.0F / (-dzInv * cos - (a2 * (k2 * a2 + k1) + 1.0F) * b * (float) Math.sin(angle)));
        float dz = 1.0F * dzdx;
        float dudx = du0dx + 0.0F * dzdx;
        // Rows 0 and 2 both scale the slope term cos·du0dx + dzdx, which row 1 holds by itself.
        row[0] = du0 * (cos * dudx + dz);
        row[1] = (float) (dudx * Math.cos(angle) + dz);


        float dzc = z - zc;
        float a1 = 1.0F / (a * a) * dx * dx + 1.0F / bSq * dzc * dzc;
        float cos1 = (float) Math.cos(angle);
        float sin1 = (float) Math.sin(angle);
        float u1 = b * (a1 * (k2 * a1 + k1) + 1.0F);
        row[2] = (u1 * cos1 + dzc * sin1) * (1.0F / (-u1 * sin1 + dzc * cos1)) * (dz + cos1 * dudx);
        row[2] = row[2] + -dudx * (float) Math.sin(angle);

        return row;
    }
}
