package app.config;

import android.Manifest;
import android.hardware.Sensor;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every sensor, internal stage and output the app knows. The constant's name is its key: it names
 * its preferences file and travels in events, and valueOf turns it back into the constant.
 */
public enum CalibrationKey {
    Accelerometer(Sensor.TYPE_ACCELEROMETER, 3, Flag.VISIBLE),
    Magnetic_Field(Sensor.TYPE_MAGNETIC_FIELD, 3, Flag.VISIBLE),
    Gyroscope(Sensor.TYPE_GYROSCOPE, 3, Flag.VISIBLE),
    Pressure(Sensor.TYPE_PRESSURE, 1, Flag.VISIBLE),
    Humidity(Sensor.TYPE_RELATIVE_HUMIDITY, 1, Flag.VISIBLE),
    Light(Sensor.TYPE_LIGHT, 1, Flag.VISIBLE),
    Proximity(Sensor.TYPE_PROXIMITY, 1, Flag.VISIBLE),
    Temperature(Sensor.TYPE_AMBIENT_TEMPERATURE, 1, Flag.VISIBLE),
    Gravity(Sensor.TYPE_GRAVITY, 3, Flag.VISIBLE),
    Heart_rate(Sensor.TYPE_HEART_RATE, 1, Flag.VISIBLE),
    // The app's own sensors, Speed to Orientation: handles above every platform type, one each.
    Speed(100, 1, Flag.VISIBLE),
    Parameter(101, 12, Flag.VISIBLE),
    // The camera sensors: one at a time (sink), and only once the camera is calibrated.
    Position(102, 4, Flag.VISIBLE | Flag.SINK | Flag.CONFIG),
    Line(103, 3, Flag.VISIBLE | Flag.SINK | Flag.CONFIG),
    Orientation(104, 3, Flag.VISIBLE),
    AccelerometerRaw_Internal(Sensor.TYPE_ACCELEROMETER, 3, 0),
    AccelerometerCalibrated_Internal(0, 3, 0),
    Accelerometer_Calibrator_Internal(0, 0, Flag.CALIBRATOR),
    GyroscopeRaw_Internal(Sensor.TYPE_GYROSCOPE, 3, 0),
    GyroscopeCalibrated_Internal(0, 3, 0),
    Gyroscope_Calibrator_Internal(0, 0, Flag.CALIBRATOR),
    // Camera stages: they run at the camera's frame rate.
    Corner_Internal(0, 0, Flag.CAMERA),
    Line_Internal(0, 0, Flag.CAMERA),
    Camera_Calibrator_Internal(0, 0, Flag.CALIBRATOR),
    FrameFactory_Internal(0, 0, 0),
    // The outputs.
    NFC_Disabled(0, 0, Flag.OUTPUT),
    Bluetooth(0, 0, Flag.OUTPUT | Flag.VISIBLE),
    Usb(0, 0, Flag.OUTPUT | Flag.VISIBLE),
    CSV(0, 0, Flag.OUTPUT | Flag.VISIBLE),
    Network(0, 0, Flag.OUTPUT | Flag.VISIBLE);

    private static final class Flag {
        static final int VISIBLE = 1, SINK = 2, CONFIG = 4, CAMERA = 8, CALIBRATOR = 16, OUTPUT = 32;
    }

    /**
     * The first handle of the app's own sensors.
     */
    private static final int OWN_SENSOR_TYPES = 100;

    private final int sensorType;
    private final int valueCount;
    private final int flags;

    CalibrationKey(int sensorType, int valueCount, int flags) {
        this.sensorType = sensorType;
        this.valueCount = valueCount;
        this.flags = flags;
    }

    private boolean has(int flag) {
        return (flags & flag) != 0;
    }

    public String getKey() {
        return name();
    }

    public String getId() {
        return name();
    }

    public String getName() {
        return name();
    }

    public String getValue() {
        return name();
    }

    public String getComponent() {
        return name();
    }

    public String label() {
        return name();
    }

    /**
     * The name with spaces for underscores; SelectionHelper.parseItem turns it back.
     */
    public String getDisplayName() {
        return name().replace('_', ' ');
    }

    /**
     * The platform sensor type that backs this key; for the app's own sensors a handle from 100 up,
     * which no platform type uses; 0 for the rest. Its low byte leads the key's messages.
     */
    public int sensorType() {
        return sensorType;
    }

    public int valueMode() {
        return valueCount;
    }

    public int getValueCount() {
        return valueCount;
    }

    public boolean supportsBatching() {
        return sensorType != 0 && sensorType < OWN_SENSOR_TYPES && !hasChildren();
    }

    public boolean hasExtraInfo() {
        return has(Flag.SINK);
    }

    public boolean hasChildren() {
        return !getChildren().isEmpty();
    }

    public boolean isUnlimitedRate() {
        return has(Flag.CAMERA);
    }

    /**
     * True for a stage that needs the camera preview.
     */
    public boolean usesCamera() {
        return has(Flag.CAMERA);
    }

    public boolean isCalibrator() {
        return has(Flag.CALIBRATOR);
    }

    public boolean isVisible() {
        return has(Flag.VISIBLE);
    }

    public boolean isSink() {
        return has(Flag.SINK);
    }

    public boolean isHardware() {
        return has(Flag.OUTPUT);
    }

    public boolean isOutput() {
        return has(Flag.OUTPUT);
    }

    public boolean requiresConfig() {
        return has(Flag.CONFIG);
    }

    public boolean contains(CalibrationKey key) {
        return getChildren().contains(key);
    }

    public List<CalibrationKey> children() {
        return getChildren();
    }

    /**
     * The keys whose data this key is computed from; a new list on each call.
     */
    public List<CalibrationKey> getChildren() {
        switch (this) {
            case Position:
                return list(Orientation, AccelerometerCalibrated_Internal, GyroscopeCalibrated_Internal, Corner_Internal);
            case Line:
                return list(Orientation, Line_Internal);
            case Orientation:
                return list(AccelerometerCalibrated_Internal, GyroscopeCalibrated_Internal);
            case AccelerometerCalibrated_Internal:
            case Accelerometer_Calibrator_Internal:
                return list(AccelerometerRaw_Internal);
            case GyroscopeCalibrated_Internal:
            case Gyroscope_Calibrator_Internal:
                return list(GyroscopeRaw_Internal);
            case Corner_Internal:
                return list(Orientation, GyroscopeCalibrated_Internal);
            case Line_Internal:
                return list(Orientation);
            case Camera_Calibrator_Internal:
                return list(Corner_Internal);
            default:
                return list();
        }
    }

    /**
     * The keys that must run for this one: its children, and for an output the frame factory that
     * feeds it.
     */
    public List<CalibrationKey> getDependencies() {
        List<CalibrationKey> dependencies = getChildren();
        if (isOutput()) {
            dependencies.add(FrameFactory_Internal);
        }
        return dependencies;
    }

    /**
     * The stages this key hands its configuration to.
     */
    public List<CalibrationKey> getInputs() {
        switch (this) {
            case Position:
            case Camera_Calibrator_Internal:
                return list(Corner_Internal);
            case Line:
                return list(Line_Internal);
            default:
                return list();
        }
    }

    public List<String> getPermissions() {
        List<String> permissions = new ArrayList<>();
        switch (this) {
            case Speed:
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                break;
            case Position:
            case Line:
                permissions.add(Manifest.permission.CAMERA);
                break;
            case Bluetooth:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    permissions.add(Manifest.permission.BLUETOOTH_SCAN);
                    permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
                } else {
                    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
                break;
            default:
                break;
        }
        return permissions;
    }

    /**
     * Names of the handler threads this key runs on, a new list on each call. Network sends on
     * the first and receives on the second.
     */
    public List<String> getThreadNames() {
        List<String> names = list(name());
        if (this == Network) {
            names.add(name() + "_Receive");
        }
        return names;
    }

    @SafeVarargs
    private static <T> List<T> list(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
