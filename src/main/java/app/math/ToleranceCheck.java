/*
 * True when b lies within tolerance of a, bounds included; e.g. a=10 with tolerance 2 accepts 8
 * through 12.
 */
package app.math;

public abstract class ToleranceCheck {
    public static boolean withinTolerance(int a, int b, int tolerance) {
        return a - tolerance <= b && a + tolerance >= b;
    }
}
