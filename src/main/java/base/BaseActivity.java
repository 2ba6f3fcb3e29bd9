package base;

import android.content.pm.ActivityInfo;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens. While a screen is busy with a setup or calibration dialog, its
 * orientation is locked, so turning the phone does not recreate the screen under the dialog.
 */
public class BaseActivity extends AppCompatActivity {

    public void setBusy(boolean busy) {
        setRequestedOrientation(busy ? ActivityInfo.SCREEN_ORIENTATION_LOCKED : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
