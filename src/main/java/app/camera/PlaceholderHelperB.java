package app.camera;

/**
 * Holds one static method whose body is empty; calling it has no effect.
 */
public abstract class PlaceholderHelperB {
    public static void doNothingB() {
    }
}
