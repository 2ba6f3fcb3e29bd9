package app.camera2;

import app.config.SensorConfig;

/**
 * Derives a value from a key's configuration.
 */
public interface Lookup<T> {
    T get(SensorConfig config);
}
