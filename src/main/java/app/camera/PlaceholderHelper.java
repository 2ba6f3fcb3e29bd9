/*
 * Holds one static method whose body is empty; calling it has no effect.
 */
package app.camera;

public abstract class PlaceholderHelper {
    public static void doNothing() {
    }
}
