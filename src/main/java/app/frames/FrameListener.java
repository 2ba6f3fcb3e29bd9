package app.frames;

import app.config.CalibrationKey;

/**
 * A component that takes the frames of others.
 */
public interface FrameListener {
    CalibrationKey getKey();

    default CalibrationKey getSensorType() {
        return getKey();
    }

    void onData(Object data);

    void setSensitivity(Object sensitivity);
}
