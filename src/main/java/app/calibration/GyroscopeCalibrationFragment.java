/*
 * Drives the gyroscope step page. The start button posts a start event for GYROSCOPE_CALIBRATION,
 * and the page then handles bus events of that type on the main thread, showing progress, failure
 * or results. A second press, a failure or onPageStop posts a stop event, and resetState returns
 * the button, progress bar and status text to their idle state. Results mark the step passed and
 * are saved through completeStep. On the last page, the start button is replaced by a done button
 * that calls cancelCalibration.
 */
package app.calibration;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import app.ui.DebouncedClickListener;

import com.daldenia.serialsensor.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import events.CalibrationEvent;

public class GyroscopeCalibrationFragment extends BaseCalibrationFragment {

    /**
     * True from a start press until a reset or onPageStop, and it decides whether a press starts
     * or stops the calibration.
     */
    private boolean calibrationRunning = false;
    /**
     * Only ever 0 or 1: the first NEXT_STEP raises it, and resetState clears it.
     */
    private int stepCounter = 0;
    private AppCompatButton startButton;
    private ProgressBar progressBar;
    private AppCompatTextView statusText;          // shown while calibrating
    private AppCompatButton doneButton;            // shown after successful calibration

    private void onCancelClick(View view) {
        cancelCalibration();
    }

    /**
     * Passing true also posts a stop event. The views and flags are reset only while the fragment
     * has a context, so an event that arrives after detach leaves them unchanged.
     */
    private void resetState(boolean stop) {
        if (stop)
            stopCalibration(CalibrationEvent.CalibrationType.GYROSCOPE_CALIBRATION);

        if (getContext() != null) {
            startButton.setText(requireContext().getResources().getString(R.string.start_calibration));
            calibrationRunning = false;
            stepCounter = 0;

            // Hide and reset the progress bar and the status text
            progressBar.setVisibility(View.GONE);
            progressBar.setProgress(0);
            statusText.setVisibility(View.GONE);
            statusText.setText(getResources().getString(R.string.gyroscope_calibration_stand_still));
        }
    }

    public void onNextStep() {
        // The first NEXT_STEP reveals the progress bar and the stand-still text, and later ones
        // switch the text to the do-not-touch message.
        if (stepCounter == 0) {
            // First step: show the progress bar and the status text
            progressBar.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            stepCounter++;
        } else {
            statusText.setText(getResources().getString(R.string.calibrating_do_not_touch));
        }
    }

    public void onCalibrationFailed() {
        if (getContext() != null) {
            Toast toast = Toast.makeText(getContext(),
                    requireContext().getResources().getString(R.string.please_try_again_calibrating_gyroscope),
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        // Called with true so the running calibration is told to stop as well.
        resetState(true);
    }


    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void onCalibrationResults(float[] calibrationValues) {
        // setStepPassed runs first so the illustration blinks on the first pass. resetState then
        // clears the UI without a stop event, and completeStep saves the results and posts STOP.
        setStepPassed(true);
        resetState(false);
        completeStep(CalibrationEvent.CalibrationType.GYROSCOPE_CALIBRATION, calibrationValues);
        showPassedState();

        // Show success message via Toast
        if (isLastFragment()) {
            // On the last page, the done button leaves through cancelCalibration.
            doneButton.setOnClickListener(this::onCancelClick);
            startButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
            Toast toast = Toast.makeText(getContext(),
                    requireContext().getResources().getString(R.string.tutorial_complete),
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Stops a running gyroscope calibration when the page is stopped.
     */
    @Override
    public void onPageStop() {
        // Posts a stop only for a run this page started, so an idle page posts nothing.
        if (calibrationRunning) {
            calibrationRunning = false;
            stopCalibration(CalibrationEvent.CalibrationType.GYROSCOPE_CALIBRATION);
        }
    }

    /**
     * This method receives the events of the gyroscope calibration.
     * These events require different actions in the UI.
     *
     * @param event The CalibrationEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCalibrationEvent(CalibrationEvent event) {
        // Events of other calibration types share the bus and are ignored here.
        if (!event.getType().equals(CalibrationEvent.CalibrationType.GYROSCOPE_CALIBRATION))
            return;

        switch (event.getStatus()) {
            case NEXT_STEP:
                onNextStep();
                break;

            case FAILED:
                onCalibrationFailed();
                break;

            case RESULTS:
                onCalibrationResults(event.getResults());
                break;

            case PROGRESS:
                setProgress(event.getProgress());
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Once per page: its view is made again each time the pager brings it back.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View root = inflater.inflate(R.layout.fragment_gyroscope_calibration, container, false);

        setIllustration(root.findViewById(R.id.illustration));
        progressBar = root.findViewById(R.id.progress_bar);
        statusText = root.findViewById(R.id.status_text);
        doneButton = root.findViewById(R.id.goBack);

        // Start button.
        startButton = root.findViewById(R.id.start_button);
        // The same button toggles: it starts when idle and stops and resets when running. The
        // value 250 is passed to DebouncedClickListener as its debounce setting.
        startButton.setOnClickListener(new DebouncedClickListener(250) {
            @Override
            public void onDebouncedClick(final View view) {
                if (!calibrationRunning) {
                    startButton.setText(requireContext().getResources().getString(R.string.calibrating));
                    calibrationRunning = true;
                    startCalibration(CalibrationEvent.CalibrationType.GYROSCOPE_CALIBRATION);
                } else {
                    resetState(true);
                }
            }
        });



        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // restore the start button text, but only if we are not currently calibrating.
        if (!isStepPassed()) {
            // Keeps the calibrating text when the page returns in the middle of a run.
            if (!calibrationRunning)
                startButton.setText(requireContext().getResources().getString(R.string.start_calibration));

            showPendingState();
        } else {
            showPassedState();
        }
    }

}
