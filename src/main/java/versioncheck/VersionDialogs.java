/*
 * Checks whether the app's version is older than the minimum stored by the VersionSource and, if
 * it is, shows a dialog. The check runs on a new thread named version-check because
 * isServerReachable blocks. The fetch result comes back through a callback, and the dialog is
 * posted to the given view so it shows on that view's UI thread. Confirming the dialog finishes
 * the activity and removes its task.
 */
package versioncheck;

import android.app.Activity;
import android.util.Pair;
import android.view.View;

import app.sensor2.SensorApplication;
import app.ui.DialogUtils;

public abstract class VersionDialogs {

    public static void showOutdatedDialog(Activity activity, View view) {
        VersionSource versionSource = SensorApplication.getInstance().getDataComponent();

        // The ping runs on its own thread, off the caller's (UI) thread.
        new Thread(() -> {
            // When the server is unreachable nothing is fetched and no dialog appears.
            if (versionSource.isServerReachable()) {
                versionSource.fetchValidVersion(value -> {
                    Pair info = (Pair) value;

                    int validVersion = (int) info.first;
                    String message = (String) info.second;
                    // Hard-coded current version: a stored validVersion of 34 gives 33 < 34 and
                    // shows the dialog, while 33 or lower does nothing.
                    int currentVersion = 33;

                    if (currentVersion < validVersion) {
                        view.post(() -> DialogUtils.showAlert(activity, message, activity.getResources().getString(2131820957), ((dialog, which) -> {
                            activity.finishAndRemoveTask();
                        }), null, null));
                    }
                });
            }
        }, "version-check").start();
    }
}
