/*
 * Shows the introductory calibration page and marks the step passed as soon as the view is
 * created, so the user can move on without doing anything here.
 */
package app.calibration;

import com.daldenia.serialsensor.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CalibrationInfoFragment extends BaseCalibrationFragment {

	@Override
	public void onPageStop() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setStepPassed(true);
		return inflater.inflate(R.layout.fragment_calibration_info,
			container, false);
	}
}
