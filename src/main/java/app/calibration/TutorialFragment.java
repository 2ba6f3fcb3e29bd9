/*
 * Introductory wizard page with no calibration to run. It inflates the tutorial layout, logs a
 * tutorial_begin analytics event each time its view is created, and shows the passed state on
 * every resume.
 */
package app.calibration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.daldenia.serialsensor.R;

public class TutorialFragment extends BaseCalibrationFragment {

    /**
     * Nothing runs on this page, so there is nothing to stop.
     */
    @Override
    public void onPageStop() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());
        mFirebaseAnalytics.logEvent(
                "tutorial_begin",
                null);

        return inflater.inflate(R.layout.fragment_tutorial, container, false);
    } 

    @Override
    public void onResume() {
        super.onResume();

        showPassedState();
    }
}
