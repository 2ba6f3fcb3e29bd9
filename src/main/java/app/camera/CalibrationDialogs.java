/*
 * Shows the camera calibration message dialog by posting a SystemEvent on the default EventBus.
 * The dialog's OK handler does nothing.
 */
package app.camera;

import com.daldenia.serialsensor.R;
import app.ui.DialogConfig;
import events.SystemEvent;

import org.greenrobot.eventbus.EventBus;

public abstract class CalibrationDialogs {

    public static void show(ImageSource.Listener listener) {
        EventBus.getDefault().post(new SystemEvent(14,
                new DialogConfig(R.string.camera_calibration_message, R.string.dialog_ok,
                        (di, which) -> {}, null, null)));
    }
}
