/*
 * Checks MathUtil's angle wrapping and float rounding on fixed values.
 */
package app.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathUtilTest {

    @Test
    public void normalizeAngleWrapsIntoHalfOpenTurnAroundCenter() {
        assertEquals(-Math.PI / 2, MathUtil.normalizeAngle(3 * Math.PI / 2, 0.0), 1e-9);
        assertEquals(2 * Math.PI - 3.2, MathUtil.normalizeAngle(-3.2, 0.0), 1e-9);
        // A value exactly π above the center maps to −π, so the range is [center−π, center+π).
        assertEquals(-Math.PI, MathUtil.normalizeAngle(Math.PI, 0.0), 1e-9);
        assertEquals(0.5, MathUtil.normalizeAngle(0.5, 0.0), 1e-9);
        // With center π the range is [0, 2π): 0.5−π plus 2π gives π+0.5.
        assertEquals(Math.PI + 0.5, MathUtil.normalizeAngle(0.5 - Math.PI, Math.PI), 1e-9);
    }

    @Test
    public void roundingKeepsTheAskedDecimals() {
        assertEquals(1.23f, MathUtil.round(1.2345f, 2), 0f);
        assertEquals(-2.5f, MathUtil.round(-2.54f, 1), 0f);
    }
}
