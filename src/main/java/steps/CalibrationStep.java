package steps;

/**
 * The pages of the calibration wizard, in their usual order.
 */
public enum CalibrationStep {
    Prerequisite,
    Gyroscope,
    Acceleration,
    CameraHowTo,
    CameraPatternOptions,
    CameraPattern,
    CameraHeight,
    Camera,
    MountingHeight;

    public String getKey() {
        return name();
    }
}
