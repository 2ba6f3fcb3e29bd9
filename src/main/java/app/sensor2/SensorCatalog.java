/*
 * Lists what the device offers as CalibrationKey values in two ordered lists. sensors is mapped
 * from the SensorManager's sensor list and extended with entries derived from GPS, camera and
 * motion-sensor combinations. features comes from package-manager checks plus two fixed entries.
 * The constructor fills sensors, then features; nothing in this class changes them later. Getters
 * return new lists: getAllItems places sensors before features, and getSensorNames maps sensor
 * keys through getValue.
 */
package app.sensor2;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import app.config.CalibrationKey;

public class SensorCatalog {
    /**
     * Insertion-ordered; only the first loop of addSensorTypes guards against duplicates.
     */
    final ArrayList sensors = new ArrayList<>();
    /**
     * CSV and Network are always its last two entries.
     */
    final ArrayList features = new ArrayList<>();

    public SensorCatalog(Context context) {
        addSensorTypes(context);
        addFeatureFlags(context);
    }

    private void addFeatureFlags(Context context) {
        boolean NFC = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
        // Either classic or LE Bluetooth counts; | evaluates both checks.
        boolean BLUETOOTH = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH) |
                context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        boolean USB = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);

        if (NFC) {
            features.add(CalibrationKey.NFC_Disabled);
        }
        // Needs both the feature and a default adapter; & calls getDefaultAdapter even when the
        // feature is absent.
        if (BLUETOOTH & (BluetoothAdapter.getDefaultAdapter() != null)) {
            features.add(CalibrationKey.Bluetooth);
        }
        if (USB) {
            features.add(CalibrationKey.Usb);
        }
        features.add(CalibrationKey.CSV);
        features.add(CalibrationKey.Network);
    }

    private void addSensorTypes(Context context) {
        // A missing sensor service fails here with NullPointerException, at construction.
        SensorManager manager = Objects.requireNonNull((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        List<Sensor> sensorList = manager.getSensorList(Sensor.TYPE_ALL);
        // Several sensors may share a type, so the contains check below keeps one key per type.
        for (Sensor sensor : sensorList) {
            CalibrationKey sensorType;
            switch (sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    sensorType = CalibrationKey.Accelerometer;
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    sensorType = CalibrationKey.Magnetic_Field;
                    break;
                case Sensor.TYPE_GYROSCOPE:
                    sensorType = CalibrationKey.Gyroscope;
                    break;
                case Sensor.TYPE_PRESSURE:
                    sensorType = CalibrationKey.Pressure;
                    break;
                case Sensor.TYPE_RELATIVE_HUMIDITY:
                    sensorType = CalibrationKey.Humidity;
                    break;
                case Sensor.TYPE_LIGHT:
                    sensorType = CalibrationKey.Light;
                    break;
                case Sensor.TYPE_PROXIMITY:
                    sensorType = CalibrationKey.Proximity;
                    break;
                case Sensor.TYPE_AMBIENT_TEMPERATURE:
                    sensorType = CalibrationKey.Temperature;
                    break;

                case Sensor.TYPE_GRAVITY:
                    sensorType = CalibrationKey.Gravity;
                    break;
                case Sensor.TYPE_HEART_RATE:
                    sensorType = CalibrationKey.Heart_rate;
                    break;
                default:
                    sensorType = null;
            }
            if (sensorType != null &&
                    !sensors.contains(sensorType)) {
                sensors.add(sensorType);
            }
        }


        // Each is set by the first matching sensor, calibrated or uncalibrated.
        boolean accelerometer = false, gyroscope = false, camera;
        for (Sensor sensor : sensorList) {
            switch (sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                // A device with only the uncalibrated accelerometer still gets the
                // accelerometer-derived keys, although the first loop added no Accelerometer key.
                case Sensor.TYPE_ACCELEROMETER_UNCALIBRATED:
                    accelerometer = true;
                    break;
                case Sensor.TYPE_GYROSCOPE:
                case Sensor.TYPE_GYROSCOPE_UNCALIBRATED:
                    gyroscope = true;

            }
        }

        PackageManager packageManager = context.getPackageManager();
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
            sensors.add(CalibrationKey.Speed);
        }

        // Added on every device, so sensors is never empty.
        sensors.add(CalibrationKey.Parameter);

        camera = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
        // Example: a device with accelerometer, gyroscope, camera and GPS gets Speed, Parameter,
        // Position, Line, Orientation, the six accelerometer and gyroscope internal keys, then
        // Corner_Internal, Line_Internal and Camera_Calibrator_Internal. Without a camera,
        // Position, Line and those last three are dropped, but Orientation stays.
        if (accelerometer && gyroscope && camera) {
            sensors.add(CalibrationKey.Position);
            sensors.add(CalibrationKey.Line);
        }
        if (accelerometer && gyroscope) {
            sensors.add(CalibrationKey.Orientation);
        }


        if (accelerometer) {

            sensors.add(CalibrationKey.AccelerometerRaw_Internal);
            sensors.add(CalibrationKey.AccelerometerCalibrated_Internal);
            sensors.add(CalibrationKey.Accelerometer_Calibrator_Internal);
        }


        if (gyroscope) {
            sensors.add(CalibrationKey.GyroscopeRaw_Internal);
            sensors.add(CalibrationKey.GyroscopeCalibrated_Internal);
            sensors.add(CalibrationKey.Gyroscope_Calibrator_Internal);
        }


        if (accelerometer && gyroscope && camera) {

            sensors.add(CalibrationKey.Corner_Internal);
            sensors.add(CalibrationKey.Line_Internal);
            sensors.add(CalibrationKey.Camera_Calibrator_Internal);
        }

    }

    /**
     * Maps each CalibrationKey to getValue in order and throws ClassCastException on any other
     * element. Both branches give a fresh, equal list; the stream branch runs from API 24, where
     * java.util.stream exists.
     */
    private List mapItems(List items) {
        ArrayList entries = new ArrayList();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            entries = (ArrayList) items.stream().map(entry -> ((CalibrationKey) entry).getValue())
                    .collect(Collectors.toCollection(ArrayList::new));
        else {
            for (Object item : items) {
                entries.add(((CalibrationKey) item).getValue());
            }
        }
        return entries;
    }

    /**
     * Sensors first, then features, in a new list.
     */
    public List getAllItems() {
        ArrayList values = new ArrayList<>(sensors);
        values.addAll(features);
        return values;
    }

    public List getFeatures() {
        return new ArrayList<>(features);
    }

    public List getSensors() {
        return new ArrayList<>(sensors);
    }

    /**
     * Features are left out.
     */
    public List getSensorNames() {
        return mapItems(sensors);
    }

}
