package app.camera2;

import java.util.Arrays;

import app.config.CalibrationKey;
import app.sensor2.SensorPreferences;
import events.CalibrationEvent;

/**
 * The calibration results, kept in the settings of the keys that read them: the gyroscope's and
 * accelerometer's offsets and scales under their calibrated keys, the camera's values (eight per
 * camera, its calibrated flags, pattern size and mounting height) under the calibrator and each
 * camera sensor. PointSet gathers them for the values editor: offsets and scales are the
 * accelerometer's, rotations the gyroscope's offsets, points the cameras', weights the pattern
 * size and alpha the mounting height.
 */
public abstract class CalibrationStore {
    private static final CalibrationKey GYROSCOPE = CalibrationKey.GyroscopeCalibrated_Internal;
    private static final CalibrationKey ACCELEROMETER = CalibrationKey.AccelerometerCalibrated_Internal;
    private static final CalibrationKey CALIBRATOR = CalibrationKey.Camera_Calibrator_Internal;
    private static final CalibrationKey[] CAMERA_KEYS = {CALIBRATOR, CalibrationKey.Position, CalibrationKey.Line};

    /**
     * Gyroscope results are three offsets, accelerometer results three offsets then three scales;
     * a camera's eight values come with its index as a ninth.
     */
    public static void save(CalibrationEvent.CalibrationType type, float[] results) {
        SensorPreferences store = SelectionHelper.getStore();
        switch (type) {
            case GYROSCOPE_CALIBRATION:
                saveMotion(store, GYROSCOPE, results, new float[]{1f, 1f, 1f});
                break;
            case ACCELEROMETER_CALIBRATION:
                saveMotion(store, ACCELEROMETER, Arrays.copyOfRange(results, 0, 3), Arrays.copyOfRange(results, 3, 6));
                break;
            case CAMERA_MATRIX:
                int camera = (int) results[8];
                for (CalibrationKey key : CAMERA_KEYS) {
                    float[] points = store.getFiveVectors(key.getKey());
                    System.arraycopy(results, 0, points, camera * 8, 8);
                    store.setFiveVectors(key.getKey(), points);
                    boolean[] flags = store.getFlagArray(key.getKey());
                    flags[camera] = true;
                    store.setFlagArray(key.getKey(), flags);
                }
                break;
            case CAMERA_CALIBRATION_PATTERN:
                for (CalibrationKey key : CAMERA_KEYS) {
                    store.setVector(key.getKey(), results);
                    store.setAltVector(key.getKey(), results);
                }
                break;
            case MOUNTING_HEIGHT:
                for (CalibrationKey key : CAMERA_KEYS) {
                    store.setScalar(key.getKey(), results[0]);
                }
                break;
            case FULL_CALIBRATION_SUCCESS:
                // Position and Line start only once their own key is marked calibrated.
                for (CalibrationKey key : CAMERA_KEYS) {
                    store.setCalibrated(key.getKey(), true);
                }
                break;
        }
    }

    /**
     * Writes every value back, as the editor holds them.
     */
    public static void save(PointSet values) {
        SensorPreferences store = SelectionHelper.getStore();
        for (CalibrationKey key : CAMERA_KEYS) {
            store.setFiveVectors(key.getKey(), values.getPoints());
            store.setFlagArray(key.getKey(), values.getFlags());
            store.setVector(key.getKey(), values.getWeights());
            store.setAltVector(key.getKey(), values.getWeights());
            store.setScalar(key.getKey(), values.getAlpha());
        }
        store.setIndex(CALIBRATOR.getKey(), values.getIndex());
        store.setOffsets(ACCELEROMETER.getKey(), values.getOffsets());
        store.setScales(ACCELEROMETER.getKey(), values.getScales());
        store.setOffsets(GYROSCOPE.getKey(), values.getRotations());
    }

    public static PointSet load() {
        SensorPreferences store = SelectionHelper.getStore();
        PointSet values = new PointSet();
        values.setPoints(store.getFiveVectors(CALIBRATOR.getKey()));
        values.setFlags(store.getFlagArray(CALIBRATOR.getKey()));
        values.setWeights(store.getVector(CALIBRATOR.getKey()));
        values.setAlpha(store.getScalar(CALIBRATOR.getKey()));
        values.setIndex(store.getIndex(CALIBRATOR.getKey()));
        values.setOffsets(store.getOffsets(ACCELEROMETER.getKey()));
        values.setScales(store.getScales(ACCELEROMETER.getKey()));
        values.setRotations(store.getOffsets(GYROSCOPE.getKey()));
        return values;
    }

    /**
     * True once the wizard has reached its end.
     */
    public static boolean isCalibrated() {
        return SelectionHelper.getStore().isCalibrated(CALIBRATOR.getKey());
    }

    /**
     * The corrections apply once the key is marked calibrated (SensorConfig.isEnabled).
     */
    private static void saveMotion(SensorPreferences store, CalibrationKey key, float[] offsets, float[] scales) {
        store.setOffsets(key.getKey(), offsets);
        store.setScales(key.getKey(), scales);
        store.setCalibrated(key.getKey(), true);
    }
}
