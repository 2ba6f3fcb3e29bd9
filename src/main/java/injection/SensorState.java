package injection;

import app.config.CalibrationKey;
import app.sensor.PhoneSensor;
import app.sensor.PositionSensor;
import app.sensor.SpeedSensor;
import app.usb.BluetoothSensor;
import calibration.AccelerometerCalibrator;
import calibration.GyroscopeCalibrator;

import android.content.Context;

import com.daldenia.serialsensor.framework.FrameFactory;
import com.daldenia.serialsensor.framework.SensorBaseController;

/**
 * Creates the session component of each key, on the application context.
 */
public class SensorState {
    private final Context context;

    public SensorState(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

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
            case Orientation:
            case AccelerometerRaw_Internal:
            case AccelerometerCalibrated_Internal:
            case GyroscopeRaw_Internal:
            case GyroscopeCalibrated_Internal:
                return new PhoneSensor(key, context);
            case Speed:
                return new SpeedSensor(context);
            case Position:
                return new PositionSensor(context);
            case Bluetooth:
                return new BluetoothSensor(context);
            case FrameFactory_Internal:
                return new FrameFactory(context);
            case Accelerometer_Calibrator_Internal:
                return new AccelerometerCalibrator(context);
            case Gyroscope_Calibrator_Internal:
                return new GyroscopeCalibrator(context);
            default:
                return null;
        }
    }
}
