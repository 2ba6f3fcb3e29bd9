package widgets;

import android.app.Activity;
import android.app.AlertDialog;

import com.daldenia.serialsensor.R;

/**
 * Tells the user what the setup needs after repeated attempts without a sensor or a connection.
 */
public class RetryDialog extends AlertDialog {

    public RetryDialog(Activity activity) {
        super(activity, android.R.style.Theme_Material_Light_Dialog);
        setMessage(activity.getString(R.string.dialogRetryMessage));
        setButton(BUTTON_POSITIVE, activity.getString(R.string.dialogDismiss), (dialog, which) -> dismiss());
    }
}
