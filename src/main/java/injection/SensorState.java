/*
 * Maps each CalibrationKey to a newly built session component, each one made on the context held
 * here, which ServiceComponent.Builder sets to the application context. The phone-sensor keys
 * share one class that also takes the key itself, while each other key has its own class taking
 * only the context. Keys not listed get null, so callers must check for it.
 */
package injection;

import app.config.CalibrationKey;
import app.sensor.LineSensor;
import app.sensor.PhoneSensor;
import app.sensor.PositionSensor;
import app.sensor.SpeedSensor;
import app.camera.MotionTracker;
import app.camera.RenderScriptCameraSource;
import app.usb.BluetoothSensor;
import app.usb.CsvLogger;
import app.usb.NetworkSensor;
import app.usb.UsbConnection;
import calibration.AccelerometerCalibrator;
import calibration.CameraCalibrator;
import calibration.GyroscopeCalibrator;

import android.content.Context;

import com.daldenia.serialsensor.framework.FrameFactory;
import com.daldenia.serialsensor.framework.SensorBaseController;

/**
 * Creates the session component of each key, on the application context.
 */
public class SensorState {
    /**
     * Handed to every component created; the builder passes the application context, so no
     * component holds the service itself.
     */
    private final Context context;

    public SensorState(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Each call builds a new instance and nothing is cached, so two calls with one key give two
     * separate components.
     */
    public SensorBaseController createComponent(CalibrationKey key) {
        switch (key) {
            case Accelerometer:
            case Magnetic_Field:
            case Gyroscope:
            case Pressure:
            case Humidity:
            case Light:
            case Proximity:
            case Temperature:
            case Gravity:
            case Heart_rate:
            case Parameter:
            case Orientation:
            case AccelerometerRaw_Internal:
            case AccelerometerCalibrated_Internal:
            case GyroscopeRaw_Internal:
            case GyroscopeCalibrated_Internal:
                // Sixteen keys share PhoneSensor, the only component here given its key as well as
                // the context.
                return new PhoneSensor(key, context);
            case Speed:
                return new SpeedSensor(context);
            case Position:
                return new PositionSensor(context);
            case Line:
                return new LineSensor(context);
            case Bluetooth:
                return new BluetoothSensor(context);
            case Usb:
                return new UsbConnection(context);
            case Network:
                return new NetworkSensor(context);
            case CSV:
                return new CsvLogger(context);
            case Corner_Internal:
                return new MotionTracker(context);
            case Line_Internal:
                return new RenderScriptCameraSource(context);
            case Camera_Calibrator_Internal:
                return new CameraCalibrator(context);
            case FrameFactory_Internal:
                return new FrameFactory(context);
            case Accelerometer_Calibrator_Internal:
                return new AccelerometerCalibrator(context);
            case Gyroscope_Calibrator_Internal:
                return new GyroscopeCalibrator(context);
            // Any key not matched above gives null rather than an exception.
            default:
                return null;
        }
    }
}
