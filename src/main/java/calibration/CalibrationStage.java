package calibration;

import android.content.Context;

import app.config.CalibrationKey;
import events.CalibrationEvent;

import com.daldenia.serialsensor.framework.SensorBaseController;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of a calibration component: it reports its steps to the calibration pages as
 * CalibrationEvents.
 */
public abstract class CalibrationStage extends SensorBaseController {

    protected CalibrationStage(CalibrationKey key, Context context) {
        super(key, context);
    }

    protected void postStatus(CalibrationEvent.CalibrationType type, CalibrationEvent.EventStatus status) {
        EventBus.getDefault().post(new CalibrationEvent(type, status));
    }

    protected void postStatusData(CalibrationEvent.CalibrationType type, CalibrationEvent.EventStatus status, Object payload) {
        EventBus.getDefault().post(new CalibrationEvent(type, status, payload));
    }

    /**
     * A hook for subclasses; this base calls it nowhere.
     */
    public void onStart() {
    }
}
