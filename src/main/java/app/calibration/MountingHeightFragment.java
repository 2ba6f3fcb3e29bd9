package app.calibration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.daldenia.serialsensor.R;
import com.daldenia.serialsensor.userinterface.customviews.AppCompatImeEditText;

import java.util.Objects;

import events.CalibrationEvent;

/**
 * Final step. The entered height is saved both as the mounting height and as the full calibration
 * result.
 */
public class MountingHeightFragment extends BaseCalibrationFragment implements AppCompatImeEditText.ImeListener {

    private AppCompatButton confirmButton;
    private AppCompatImeEditText heightInput;

    /**
     * Displays an alert dialog asking the user to confirm a mounting height above 100.
     */
    private void showConfirmDialog(String message, final float[] mountingHeight) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog);
        dialog.setMessage(message);
        // The positive button is "re-enter" and does nothing, leaving the input open for editing.
        // Only the negative button saves.
        dialog.setPositiveButton(requireContext().getString(R.string.re_enter), MountingHeightFragment::onDialogDismiss);
        dialog.setNegativeButton(requireContext().getString(R.string.confirm), (dialog1, which) -> onConfirmHeight(mountingHeight, dialog1, which));

        AlertDialog alert = dialog.create();
        alert.show();
    }

    private static void onDialogDismiss(DialogInterface d, int which) {
    }

    /**
     * The user confirmed their choice of mounting height, so we save it.
     *
     * @param vehicleHeight The vehicle height values array.
     * @param dialog        The dialog.
     * @param which         Not needed.
     */
    private void onConfirmHeight(final float[] vehicleHeight, DialogInterface dialog, int which) {
        saveHeight(vehicleHeight);
    }

    private void onBackClick(View view) {
        cancelCalibration();
    }

    /**
     * Submits the mounting height when the IME done action is pressed.
     */
    private boolean onHeightEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitHeight();
        }

        // Returning false leaves the action unconsumed, so the default done handling still runs.
        return false;
    }

    private void submitHeight() {
        // Float.parseFloat throws NumberFormatException on non-numeric text, so this relies on
        // isInvalid rejecting such input.
        if (!heightInput.isInvalid()) {
            final float mountingHeight[] = {Float.parseFloat(Objects.requireNonNull(heightInput.getText()).toString())};

            // Heights above 100 need confirmation; exactly 100 is saved directly.
            if (mountingHeight[0] > 100f) {
                showConfirmDialog(requireContext().getResources().getString(R.string.mouning_height_warning), mountingHeight);
            } else {
                saveHeight(mountingHeight);
            }
        }
    }

    private void showSuccess() {
        Toast toast = Toast.makeText(getContext(), requireContext().getResources().getString(R.string.tutorial_complete), Toast.LENGTH_LONG);

        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        showPassedState();
    }

    /**
     * The same one-element array is saved under two types, and each completeStep call also posts a
     * stop event.
     */
    private void saveHeight(final float mountingHeight[]) {
        // save the step
        completeStep(CalibrationEvent.CalibrationType.MOUNTING_HEIGHT, mountingHeight);
        completeStep(CalibrationEvent.CalibrationType.FULL_CALIBRATION_SUCCESS, mountingHeight);
        //save the step result
        setStepPassed(true);

        showPassedState();
        showSuccess();
        // show cancel button
        confirmButton.setVisibility(View.VISIBLE);
    }

    /**
     * When the IME finishes we submit the mounting height.
     */
    @Override
    public void onImeAction(int nextAction) {
        submitHeight();
    }

    @Override
    public void onPageStop() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.fragment_mounting_height, container, false);
        setIllustration(root.findViewById(R.id.illustration));

        confirmButton = root.findViewById(R.id.goBack);
        confirmButton.setOnClickListener(this::onBackClick);

        // set listener on mounting height input so we will be notified when the IME finishes.
        heightInput = root.findViewById(R.id.et_mounting_height);
        heightInput.setImeListener(this);
        // Starts at "0"; only a submitted height is saved.
        heightInput.setText("0");
        heightInput.setOnEditorActionListener(this::onHeightEditorAction);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());
        mFirebaseAnalytics.logEvent("tutorial_complete", null);

        heightInput.requestFocus();
        confirmButton.setVisibility(View.VISIBLE);
    }
}
