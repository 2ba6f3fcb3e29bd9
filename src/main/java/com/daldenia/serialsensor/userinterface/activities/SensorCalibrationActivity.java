/*
 * Edits the calibration values held in a PointSet (offsets, scales, colour points, filter weights
 * and alpha), picks a back camera and opens calibration dialogs. currentValues backs the edit
 * fields, while savedValues is loaded at start and is what choosing discard writes back. Field
 * text reaches currentValues only before a dialog opens, on a camera change, or when changes are
 * kept on leaving. refreshAll then pushes currentValues back into the spinner, the fields and the
 * percent label. Leaving with edits asks whether to discard them, and ComponentService is bound
 * while the activity is started.
 */
package com.daldenia.serialsensor.userinterface.activities;

import base.BaseActivity;
import app.calibration.CalibrationDialogFragment;
import app.camera2.CalibrationStore;
import app.camera2.CameraUtils;
import app.camera2.PointSet;
import events.SystemEvent;
import app.math.MathUtil;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.daldenia.serialsensor.R;
import com.daldenia.serialsensor.framework.ComponentService;
import com.daldenia.serialsensor.framework.ServiceBinder;
import com.daldenia.serialsensor.userinterface.customviews.CustomFragment;
import com.daldenia.serialsensor.userinterface.customviews.ConnectionStatus;

import java.util.ArrayList;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class SensorCalibrationActivity extends BaseActivity implements CustomFragment.CalibrationHost {

    /**
     * Every AppCompatEditText under the layout root, gathered once in onCreate; both filling and
     * reading the fields walk this list.
     */
    private final ArrayList<AppCompatEditText> editTexts = new ArrayList<>();
    private ComponentService service;
    private PointSet currentValues, savedValues;
    private AppCompatTextView percentText;
    private Spinner spinner;
    /**
     * valuesEdited decides whether leaving shows the discard dialog and is kept across recreation
     * through the instance state. spinnerTouched lets the spinner ignore its first selection.
     */
    private boolean valuesEdited = false, spinnerTouched = false;

    private void showDiscardDialog() {
        if (valuesEdited) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this, android.R.style.Theme_Material_Light_Dialog);
            builder.setMessage(getApplicationContext().getString(R.string.tab_calibration_discard));
            // The dialog cannot be cancelled, so leaving always goes through one of the two
            // buttons, and each of them finishes the activity.
            builder.setCancelable(false);
            builder.setPositiveButton(getApplicationContext().getString(R.string.dialog_yes), (dialog, which) -> {
                onPositiveClick(dialog, which);
            });
            builder.setNegativeButton(getApplicationContext().getString(R.string.dialog_no), (dialog, which) -> {
                onNegativeClick(dialog, which);
            });
            final AlertDialog alert = builder.create();
            alert.show();
        } else {
            // With nothing edited, the activity closes without writing anything to the store.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        showDiscardDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Only the flag is restored; the values themselves are read from the store again
            // below.
            valuesEdited = savedInstanceState.getBoolean("valuesEdited", false);
        }
        setContentView(R.layout.activity_calibration);
        ConnectionStatus.initToolbar(this, getResources().getString(R.string.tab_title_calibration), true);
        percentText = findViewById(R.id.image_percent);
        spinner = findViewById(R.id.cameraSpinner);
        final AppCompatButton calibAllButton = findViewById(R.id.calibrateAll);
        calibAllButton.setOnClickListener(this::showAccelerometerDialog);
        final AppCompatButton calibButton = findViewById(R.id.calibrate);
        calibButton.setOnClickListener(this::showGyroscopeDialog);
        final AppCompatButton colorButton = findViewById(R.id.calibrateColor);
        colorButton.setOnClickListener(this::showCameraDialog);
        currentValues = CalibrationStore.load();
        savedValues = CalibrationStore.load();
        collectEditTexts(editTexts, findViewById(R.id.linearLayout));
        // Fields are filled before the watchers are attached, so this first fill can never mark
        // the values as edited.
        refreshAll();
        addValueWatchers(editTexts);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, CameraUtils.getBackCameraNames(getApplicationContext()));
        spinner.setAdapter(adapter);
        // cameraFound is fixed at start. When the stored camera index has no listed name, later
        // spinner selections never change currentValues.
        final boolean cameraFound = selectSpinnerItem();
        final ImageView spinnerImage = findViewById(R.id.spinnerImage);
        spinnerImage.setOnClickListener(this::openSpinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The first selection comes from setting up the spinner, not from the user
                if (spinnerTouched && cameraFound) {
                    valuesEdited = true;
                    // Pending field text is written first, because refreshAll below rewrites every
                    // field from currentValues and would drop it.
                    writeEditsToValues();
                    // The spinner position is turned into a camera index through CameraUtils
                    // rather than stored as is.
                    currentValues.setIndex(CameraUtils.getCameraIndex(getApplicationContext(), pos));
                    refreshAll();
                } else {
                    spinnerTouched = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ConnectionStatus.updateStatusIcon(getApplicationContext(), findViewById(R.id.sensorState));
        // Binds here only while onServiceConnected has not yet delivered a service.
        if (service == null) {
            final Intent intent = new Intent(this, ComponentService.class);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("valuesEdited", valuesEdited);
    }

    @Override
    protected void onStart() {
        super.onStart();
        final Intent intent = new Intent(this, ComponentService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A calibration still running when the screen stops leads to SystemEvent(0) being posted;
        // the same event is posted when the service connection drops.
        if (service != null && service.isCalibrating()) {
            EventBus.getDefault().post(new SystemEvent(0));
        }
        unbindService(serviceConnection);
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((ServiceBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            EventBus.getDefault().post(new SystemEvent(0));
        }
    };

    @Override
    public boolean onSupportNavigateUp() {
        showDiscardDialog();
        return true;
    }

    /**
     * Walks the view tree depth first, so fields come in layout order; nested ViewGroups are
     * searched and other views are skipped.
     */
    private void collectEditTexts(ArrayList<AppCompatEditText> list, ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof AppCompatEditText editText) {
                list.add(editText);
            } else if (child instanceof ViewGroup) {
                collectEditTexts(list, (ViewGroup) child);
            }
        }
    }

    private void onPositiveClick(DialogInterface dialog, int id) {
        // Choosing yes overwrites the store with savedValues, the values loaded when the screen
        // opened.
        CalibrationStore.save(savedValues);
        finish();
    }

    private void onNegativeClick(DialogInterface dialog, int id) {
        // Choosing no keeps the changes: pending field text goes into currentValues before it is
        // stored.
        writeEditsToValues();
        CalibrationStore.save(currentValues);
        finish();
    }

    /**
     * Offsets and scales are shown rounded through MathUtil.roundValue, while points, weights and
     * alpha are shown in full. Ids without a branch give null, which fillEditTexts treats as
     * "leave the field untouched". The slots here must match those in writeEditsToValues, or a
     * field would show one value and write another.
     */
    private String formatValue(AppCompatEditText editText) {
        final int id = editText.getId();
        if (id == R.id.offsetX) return Float.toString(MathUtil.roundValue(currentValues.getOffsets()[0]));
        else if (id == R.id.offsetY) return Float.toString(MathUtil.roundValue(currentValues.getOffsets()[1]));
        else if (id == R.id.offsetZ) return Float.toString(MathUtil.roundValue(currentValues.getOffsets()[2]));
        else if (id == R.id.scaleX) return Float.toString(MathUtil.roundValue(currentValues.getScales()[0]));
        else if (id == R.id.scaleY) return Float.toString(MathUtil.roundValue(currentValues.getScales()[1]));
        else if (id == R.id.scaleZ) return Float.toString(MathUtil.roundValue(currentValues.getScales()[2]));
        else if (id == R.id.minR) return Float.toString(currentValues.getPointsAtIndex()[0]);
        else if (id == R.id.minG) return Float.toString(currentValues.getPointsAtIndex()[1]);
        else if (id == R.id.minB) return Float.toString(currentValues.getPointsAtIndex()[2]);
        else if (id == R.id.minC) return Float.toString(currentValues.getPointsAtIndex()[3]);
        else if (id == R.id.maxR) return Float.toString(currentValues.getPointsAtIndex()[4]);
        else if (id == R.id.maxG) return Float.toString(currentValues.getPointsAtIndex()[5]);
        else if (id == R.id.maxB) return Float.toString(currentValues.getPointsAtIndex()[6]);
        else if (id == R.id.filterHue) return Float.toString(currentValues.getWeights()[0]);
        else if (id == R.id.filterSaturation) return Float.toString(currentValues.getWeights()[1]);
        else if (id == R.id.filterAlpha) return Float.toString(currentValues.getAlpha());
        return null;
    }

    /**
     * Each button opens the same dialog fragment with its own code (130, 131 or 132) under the tag
     * that onDialogClosed looks up. The setBusy(true) here is undone there with setBusy(false).
     */
    private void showAccelerometerDialog(View view) {
        if (valuesEdited) {
            writeEditsToValues();
        }
        CalibrationDialogFragment.newInstance(130).show(getSupportFragmentManager(), "diagFragTag");
        setBusy(true);
    }

    private void showGyroscopeDialog(View view) {
        if (valuesEdited) {
            writeEditsToValues();
        }
        CalibrationDialogFragment.newInstance(131).show(getSupportFragmentManager(), "diagFragTag");
        setBusy(true);
    }

    private void showCameraDialog(View view) {
        if (valuesEdited) {
            writeEditsToValues();
        }
        CalibrationDialogFragment.newInstance(132).show(getSupportFragmentManager(), "diagFragTag");
        setBusy(true);
    }

    private void openSpinner(View view) {
        spinner.performClick();
    }

    private boolean selectSpinnerItem() {
        // findCameraNameIndex gives -1 when the stored camera index has no listed name; the
        // spinner selection is then left as it is.
        final int index = CameraUtils.findCameraNameIndex(getApplicationContext(), currentValues.getIndex());
        final boolean found = index != -1;
        if (found) {
            spinner.setSelection(index);
        }
        return found;
    }

    private void addValueWatchers(ArrayList<AppCompatEditText> list) {
        for (final AppCompatEditText editText : list) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Only typing into the focused field counts as an edit, so setText on an
                    // unfocused field does not set the flag.
                    if (editText.isFocused()) {
                        valuesEdited = true;
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void afterTextChanged(Editable s) {}
            });
        }
    }

    /**
     * Empty fields, fields that still show their value and text that is not a number (a lone
     * sign or point) are skipped and keep their previous value, so unedited values keep their
     * stored precision. Fields without a branch here are ignored.
     */
    private void writeEditsToValues() {
        for (AppCompatEditText editText : editTexts) {
            if (!Objects.requireNonNull(editText.getText()).toString().equals("")
                    && !editText.getText().toString().equals(formatValue(editText))) {
                float value;
                try {
                    value = Float.parseFloat(editText.getText().toString());
                } catch (NumberFormatException e) {
                    // A parse failure skips only this field; the loop goes on with the remaining
                    // fields.
                    continue;
                }
                int id = editText.getId();
                // Each id writes the same slot that formatValue reads for it.
                if (id == R.id.offsetX) currentValues.getOffsets()[0] = value;
                else if (id == R.id.offsetY) currentValues.getOffsets()[1] = value;
                else if (id == R.id.offsetZ) currentValues.getOffsets()[2] = value;
                else if (id == R.id.scaleX) currentValues.getScales()[0] = value;
                else if (id == R.id.scaleY) currentValues.getScales()[1] = value;
                else if (id == R.id.scaleZ) currentValues.getScales()[2] = value;
                else if (id == R.id.minR) currentValues.setPointValue(value, 0);
                else if (id == R.id.minG) currentValues.setPointValue(value, 1);
                else if (id == R.id.minB) currentValues.setPointValue(value, 2);
                else if (id == R.id.minC) currentValues.setPointValue(value, 3);
                else if (id == R.id.maxR) currentValues.setPointValue(value, 4);
                else if (id == R.id.maxG) currentValues.setPointValue(value, 5);
                else if (id == R.id.maxB) currentValues.setPointValue(value, 6);
                else if (id == R.id.filterHue) currentValues.setWeightAt(value, 0);
                else if (id == R.id.filterSaturation) currentValues.setWeightAt(value, 1);
                else if (id == R.id.filterAlpha) currentValues.setAlpha(value);
            }
        }
    }

    private void updatePercent() {
        // Element 7 of the point array has no edit field and is shown only here, as
        // MathUtil.toPercent's result followed by a percent sign.
        percentText.setText(MathUtil.toPercent(currentValues.getPointsAtIndex()[7]) + "%");
    }

    private void fillEditTexts() {
        String value;
        for (AppCompatEditText editText : editTexts) {
            value = formatValue(editText);
            if (value != null) {
                editText.setText(value);
            }
        }
    }

    private void refreshAll() {
        selectSpinnerItem();
        fillEditTexts();
        updatePercent();
    }

    @Override
    public void onCalibrationLoaded() {
        currentValues = CalibrationStore.load();
        // The flag is recomputed from the stored result rather than kept. A calibration that
        // yields values equal to savedValues clears it, so leaving then skips the discard dialog.
        valuesEdited = !currentValues.equals(savedValues);
        refreshAll();
    }

    @Override
    public void onDialogClosed() {
        // The dialog is found by the tag that every button uses; if it is already gone, only the
        // busy state is cleared.
        final Fragment dialog = getSupportFragmentManager().findFragmentByTag("diagFragTag");
        if (dialog != null) {
            ((DialogFragment) dialog).dismiss();
        }
        setBusy(false);
    }

}
