/*
 * Runs the version check against a file database holding one release and a chosen host. The tests
 * check whether the outdated dialog appears, what it says, and that its button finishes the
 * activity. check() sets this up, waits for the background check thread and drains the main looper
 * before reading the latest dialog.
 */
package versioncheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VersionDialogsTest {
    private Activity activity;

    /** Later tests start the main screen, whose own check must not find this test's release. */
    @After
    public void tearDown() {
        System.clearProperty(com.google.firebase.database.FirebaseDatabase.FILE_PROPERTY);
        System.setProperty(FirebaseVersionSource.HOST_PROPERTY, "localhost");
    }

    private AlertDialog check(String validVersion, String host) throws Exception {
        TestDatabase.use("{'release': {'validVersion': '" + validVersion + "', 'notValidText': 'Please update.'}}");
        System.setProperty(FirebaseVersionSource.HOST_PROPERTY, host);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        VersionDialogs.showOutdatedDialog(activity, activity.getWindow().getDecorView());
        // Waits for each live thread named version-check, at most 10 seconds each, so that its
        // result has been posted before the looper is idled; for a thread that is already done,
        // join returns at once.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("version-check")) {
                thread.join(10000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void releaseAboveTheAppsVersionShowsTheOutdatedDialogWhoseButtonEndsTheTask() throws Exception {
        AlertDialog dialog = check("34", "localhost");
        assertTrue(dialog.isShowing());
        assertEquals("Please update.", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void releaseAtTheAppsVersionShowsNone() throws Exception {
        // With release 33 no dialog appears, where 34 above does show one; the tests take the
        // app's own version to be 33.
        assertNull(check("33", "localhost"));
    }

    @Test
    public void unreachableHostShowsNone() throws Exception {
        // A name under .invalid never resolves, so the check cannot reach the host and must show
        // nothing even though the release is newer.
        assertNull(check("34", "unreachable.invalid"));
    }
}
