package app.camera2;

/**
 * Derives a value from a configuration passed as Object.
 */
public interface Lookup<T> {
    T get(Object config);
}
