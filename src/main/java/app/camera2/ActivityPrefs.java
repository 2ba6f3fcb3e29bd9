/*
 * Counts app launches in private shared preferences and can ask for an in-app review.
 * incrementLaunchCount reads the stored count, stores it plus one and returns the old value, which
 * a caller can hand to promptReviewIfEligible; the review is requested only when that value is 3
 * or more.
 */
package app.camera2;

import android.app.Activity;
import android.content.Context;

import com.daldenia.serialsensor.R;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public abstract class ActivityPrefs {
    /**
     * Writes asynchronously, through apply.
     */
    public static void setLaunchCount(Activity activity, int count) {
        activity.getSharedPreferences(activity.getResources().getString(R.string.pref_key), Context.MODE_PRIVATE).edit().putInt(activity.getResources().getString(R.string.launch_count), count).apply();
    }

    public static int incrementLaunchCount(Activity activity) {
        int launchCount = getLaunchCount(activity);
        setLaunchCount(activity, launchCount + 1);
        // Returns the count from before the increment: on a fresh install the first call returns 0
        // and leaves 1 stored.
        return launchCount;
    }

    public static void promptReviewIfEligible(Activity activity, int launchTimes) {
        if (launchTimes >= 3) {
            ReviewManager reviewClient = ReviewManagerFactory.create(activity);
            // The review flow is launched only if the request task succeeds; a failed request
            // shows nothing.
            reviewClient.requestReviewFlow().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    reviewClient.launchReviewFlow(activity, task.getResult());
                }
            });
        }
    }

    public static int getLaunchCount(Activity activity) {
        // A key that was never written reads as 0.
        return activity.getSharedPreferences(activity.getResources().getString(R.string.pref_key), Context.MODE_PRIVATE).getInt(activity.getResources().getString(R.string.launch_count), 0);
    }
}
