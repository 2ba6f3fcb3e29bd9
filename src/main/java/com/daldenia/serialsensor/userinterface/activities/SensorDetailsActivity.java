/*
 * Shows the details of one sensor, named by the "Name" extra and described by a SensorInfo parcel
 * under "ViewConfig", and lets the user change its saved settings. onCreate fills the header and
 * detail rows, builds the sampling-rate spinner and chart, and shows optional rows chosen by flags
 * on the config: a back-camera picker, a checkbox, or a twelve-slot byte editor when the sensor
 * has no graph. onResume registers this activity for sensor events that go to ChartPresenter, and
 * onPause unregisters it. Back and Up both go through saveSettings, which writes the edited fields
 * through SelectionHelper.getStore() and then finishes.
 */
package com.daldenia.serialsensor.userinterface.activities;

import base.BaseActivity;

import app.camera2.CameraUtils;
import app.camera2.SelectionHelper;

import app.config.SensorConfig;

import app.drawable.DrawableLoader;

import app.sensor2.SensorPreferences;

import app.ui.ChartPresenter;
import app.ui.NumberRangeFilter;

import app.ui.dialogs.HelpDialog;

import sensor.info.SensorInfo;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;

import com.github.mikephil.charting.charts.LineChart;
import com.daldenia.serialsensor.R;
import com.daldenia.serialsensor.userinterface.customviews.ConnectionStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Listens for events of the sensor whose type is given by the config, only between onResume and
 * onPause.
 */
public class SensorDetailsActivity extends BaseActivity implements SensorEventListener {

    /**
     * Read once from the intent, and checked throughout to decide which rows, images and spinners
     * exist.
     */
    private SensorInfo viewConfig;
    private Sensor sensor;
    private SensorManager sensorManager;

    /**
     * Counts taps on the icon; saveSettings stores debug mode as tapCount > 10.
     */
    private int tapCount = 0;
    /**
     * Slot of values shown in the edit text, so that saveEditedValue writes back to the slot that
     * was on screen.
     */
    private int valueIndex = 0;
    /**
     * Filled only when the sensor has no graph; the value spinner indexes it 0 to 11, so it needs
     * at least twelve entries.
     */
    private byte[] values;
    /**
     * Picks between real rate labels and a single N/A label, and picks which branch saveSettings
     * takes.
     */
    private boolean continuous;
    /**
     * Toggled in memory by the checkbox and written only by saveSettings.
     */
    private boolean checked;
    private String sensorName;
    /**
     * Labels look like "5.0 ms"; findRateIndex and saveSettings strip " ms" and parse the number
     * back, so the format must stay parseable.
     */
    private String[] rateLabels;

    private AppCompatCheckBox firstCheckBox, secondCheckBox;
    private LineChart chart;
    private Spinner rateSpinner, valueSpinner;
    private AppCompatEditText valueEditText;
    private Spinner cameraSpinner;

    /**
     * Returns true without further navigation; saveSettings finishes the activity itself.
     */
    @Override
    public boolean onSupportNavigateUp() {
        saveSettings();
        return true;
    }

    /**
     * Does not call super; saveSettings ends the activity through supportFinishAfterTransition.
     */
    @Override
    public void onBackPressed() {
        saveSettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_custom_home);

        TextView titleText = findViewById(R.id.title);
        TextView handleText = findViewById(R.id.text_handle);
        TextView activeText = findViewById(R.id.bytes_active_summary);
        TextView inactiveText = findViewById(R.id.bytes_inactive_summary);
        TextView nameText = findViewById(R.id.header_title);
        TextView vendorText = findViewById(R.id.text_vendor);

        TextView helpButton = findViewById(R.id.help_button);

        ImageView iconImage = findViewById(R.id.icon_image);
        AppCompatButton calibrateButton;

        TextView viewTitle = findViewById(R.id.app_title);
        calibrateButton = findViewById(R.id.calibrate_button);

        // getExtras() returns null when the intent carries no extras, in which case getString
        // throws the NullPointerException caught below.
        Bundle receivedBundle = getIntent().getExtras();

        try {
            sensorName = receivedBundle.getString("Name");

            // API 33 and above use the typed getParcelable; older releases only have the
            // single-argument form.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                viewConfig = receivedBundle.getParcelable("ViewConfig", SensorInfo.class);
            } else {
                viewConfig = receivedBundle.getParcelable("ViewConfig");
            }

        } catch (NullPointerException e) {
            finish();
        }

        String titleFormat = sensorName + "\n" + getString(R.string.sensordetailstitle_sub);

        viewTitle.setText(titleFormat);
        iconImage.setImageDrawable(DrawableLoader.load(this, viewConfig.getIconResId()));

        iconImage.setOnClickListener(view -> showTapHint(this, view));
        helpButton.setOnClickListener(this::showHelpDialog);

        ConnectionStatus.initToolbar(this, "Sensor Details", true);

        CardView plotRow = findViewById(R.id.card_last_session);
        plotRow.setOnClickListener(this::openRealTimePlot);

        titleText.setText(viewConfig.getTitleResId());
        handleText.setText(String.format(Locale.ENGLISH, "%d", viewConfig.getSensorType()));

        // Four bytes per value mode, capped at the twelve-byte total: mode 2 gives 8 active and 4
        // inactive, mode 4 gives 16, capped to 12, and 0 inactive.
        int activeByteCount = Math.min(viewConfig.getValueMode() * 4, 12);

        // The template marks the number's place with "*", which is replaced once for each of the
        // two summaries.
        String rawTemplate = getResources().getString(R.string.settings_saved_statistics_text);
        activeText.setText(rawTemplate.replace("*", Integer.toString(activeByteCount)));
        inactiveText.setText(rawTemplate.replace("*", Integer.toString(12 - activeByteCount)));

        continuous = viewConfig.isAvailable();

        nameText.setText(viewConfig.getSensorName());
        vendorText.setText(viewConfig.getVendor());

        // Must run after setContentView, since it copies layout params from a view in the inflated
        // layout.
        addDetailRows();

        rateSpinner = findViewById(R.id.content_spinner);

        if (continuous) {
            rateLabels = buildRateLabels(viewConfig.getMinDelay(), viewConfig.getMaxDelay());
        } else {
            // A single entry keeps the spinner non-empty; findRateIndex and the rate branch of
            // saveSettings skip it because continuous is false.
            rateLabels = new String[1];
            rateLabels[0] = "N/A - Sensor does not send continuous";
        }

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, rateLabels);
        rateSpinner.setAdapter(spinnerAdapter);

        ImageView rateSelectorButton = findViewById(R.id.definitions_arrow_list);
        rateSelectorButton.setOnClickListener(this::openRateSpinner);

        chart = findViewById(R.id.scatter_chart);
        ChartPresenter.setupChart(chart, viewConfig);

        // Sensors that are not scalar lose the plot card and the container next to it.
        if (!viewConfig.isScalar()) {
            hideExtraViews();
        }

        if (viewConfig.isMultiComponent()) {
            if (viewConfig.isScalar()) {
                AppCompatImageView mainImage = findViewById(R.id.sensor_image_main);
                mainImage.setImageDrawable(DrawableLoader.load(this, viewConfig.getDetailIconResId()));

                float heightDp = 200;
                // Converts 200 dp to pixels for the screen density, for example 400 px at density
                // 2.0, and uses it for both sides so the image is square.
                int sizePx = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, heightDp, getResources().getDisplayMetrics()
                );

                mainImage.getLayoutParams().height = sizePx;
                mainImage.getLayoutParams().width = sizePx;
                mainImage.setVisibility(View.VISIBLE);

            } else {
                AppCompatImageView mainImage = findViewById(R.id.sensor_image_main);
                mainImage.setImageDrawable(DrawableLoader.load(this, viewConfig.getDetailIconResId()));
                mainImage.setVisibility(View.VISIBLE);
            }
        }

        // Runs after the adapter is set, so the saved rate can be matched against the labels just
        // built.
        if (continuous) {
            int selectedRateIndex = findRateIndex();
            rateSpinner.setSelection(selectedRateIndex);
        }

        // Calibration button is only offered for sensors that support it
        if (Boolean.TRUE.equals(SelectionHelper.lookupValueByName(sensorName, SensorConfig::isCalibratable))) {
            calibrateButton.setVisibility(View.VISIBLE);
            calibrateButton.setOnClickListener(view -> openCalibration(this, view));
        }

        setupOptionalRows();

        // Without a graph, the sensor's stored bytes are edited directly
        if (!viewConfig.hasGraph()) {
            findViewById(R.id.application_restart_card).setVisibility(View.VISIBLE);
            findViewById(R.id.application_language_card).setVisibility(View.VISIBLE);
            findViewById(R.id.debug_logging_text).setVisibility(View.GONE);
            findViewById(R.id.chart_title).setVisibility(View.GONE);

            values = (byte[]) SelectionHelper.lookupValueByName(sensorName, SensorConfig::getValueBytes);

            AppCompatTextView valueHandleText = findViewById(R.id.value_handle_text);
            valueHandleText.setText(String.format(Locale.ENGLISH, "%d", viewConfig.getSensorType()));

            firstCheckBox = findViewById(R.id.nightshift_status_info);
            // The lookup returns Object, and unboxing it to boolean needs a non-null Boolean.
            firstCheckBox.setChecked((boolean) SelectionHelper.lookupValueByName(sensorName, SensorConfig::getFirstFlag));

            secondCheckBox = findViewById(R.id.edit_name_text);
            secondCheckBox.setChecked((boolean) SelectionHelper.lookupValueByName(sensorName, SensorConfig::getSecondFlag));

            valueEditText = findViewById(R.id.value_edit_text);
            // Keeps typed numbers within 0 to 255 so that saveEditedValue's byte cast loses no
            // information.
            valueEditText.setFilters(new NumberRangeFilter[]{new NumberRangeFilter("0", "255")});

            valueSpinner = findViewById(R.id.table_spinner);
            ImageView valueSelectorButton = findViewById(R.id.definitions_arrow);
            valueSelectorButton.setOnClickListener(this::openValueSpinner);

            // The labels "1" to "12" map to positions 0 to 11, which are also the indices into
            // values.
            String[] spinnerItems = new String[12];
            for (int i = 1; i < 13; i++) {
                spinnerItems[i - 1] = Integer.toString(i);
            }

            ArrayAdapter<String> valueAdapter = new ArrayAdapter<>(this, R.layout.spinner, spinnerItems);
            valueAdapter.setDropDownViewResource(R.layout.spinner);
            valueSpinner.setAdapter(valueAdapter);

            valueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int itemIndex, long selectedId) {
                    // Saves the edit text into the slot that was showing before loading the new
                    // one; on the first selection the text is still empty, so nothing is written.
                    saveEditedValue();
                    // The & 0xFF mask shows the byte unsigned: a stored -1 shows as 255.
                    valueEditText.setText(Integer.toString(values[itemIndex] & 0xFF));
                    valueIndex = itemIndex;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
    }

    /**
     * Builds one label per multiple of minDelay / 1000, rounded to tenths. With minDelay 5000 and
     * maxDelay 200000 that is 200000 / 5000 = 40 labels, "5.0 ms" to "200.0 ms". A minDelay of
     * 1234 gives a step of 1.2. A minDelay under 1000 still divides by 1000 for the count. A
     * maxDelay below the divisor gives the one label of minDelay.
     */
    private String[] buildRateLabels(int minDelay, int maxDelay) {
        int categoryCount = Math.max(maxDelay / Math.max(minDelay, 1000), 1);

        // Multiplying by 10 before rounding and dividing by 10 afterwards keeps one decimal, so
        // 5000 gives 5.0.
        float stepMilliseconds = Math.round((minDelay * 10.0f) / 1000.0f) / 10f;

        String[] rateList = new String[categoryCount];

        for (int index = 0; index < categoryCount; index++) {
            // Labels start at one step rather than zero: index 0 is the step itself and index 39
            // is 40 steps.
            rateList[index] = Float.toString((index + 1) * stepMilliseconds);
            rateList[index] += " ms";
        }

        return rateList;
    }

    /**
     * Adds the back-camera picker for multi-axis sensors and the checkbox row for wide ones; a
     * sensor can get both, one or neither.
     */
    private void setupOptionalRows() {
        if (viewConfig.isMultiAxis()) {
            findViewById(R.id.device_sampling_text).setVisibility(View.VISIBLE);
            findViewById(R.id.device_sampling_card).setVisibility(View.VISIBLE);

            cameraSpinner = findViewById(R.id.current_sampling_value);
            ArrayAdapter<String> cameraAdapter = new ArrayAdapter<>(
                    this, android.R.layout.simple_spinner_dropdown_item,
                    CameraUtils.getBackCameraNames(getApplicationContext())
            );

            cameraSpinner.setAdapter(cameraAdapter);

            // The result is captured by the listener below: if the saved camera was not found
            // among the names, selections are not saved, and only the indicator is refreshed.
            boolean selected = selectCameraIndex(true);
            ImageView cameraSelectorButton = findViewById(R.id.sampling_spinner_button);
            cameraSelectorButton.setOnClickListener(this::openCameraSpinner);

            cameraSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    if (selected) {
                        // Maps the spinner position to a camera index, stores it, then reads it
                        // back and reselects its name, so the spinner always shows the stored
                        // camera.
                        int cameraIndex = CameraUtils.getCameraIndex(getApplicationContext(), position);
                        SelectionHelper.getStore().setIndex(sensorName, cameraIndex);

                        int savedCameraIndex = (int) SelectionHelper.lookupValueByName(sensorName, SensorConfig::getCameraIndex);
                        int displayIndex = CameraUtils.findCameraNameIndex(getApplicationContext(), savedCameraIndex);

                        cameraSpinner.setSelection(displayIndex);
                    }
                    updateIndicator();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }

        if (viewConfig.isWide()) {
            findViewById(R.id.hide_indicator_text).setVisibility(View.VISIBLE);
            findViewById(R.id.hide_indicator_card).setVisibility(View.VISIBLE);

            checked = (boolean) SelectionHelper.lookupValueByName(sensorName, SensorConfig::getChecked);
            AppCompatCheckBox checkBox = findViewById(R.id.hide_indicator_checkbox);
            checkBox.setChecked(checked);
            // Each click only flips the field; the value reaches the store in the continuous
            // branch of saveSettings.
            checkBox.setOnClickListener(this::toggleChecked);
        }
    }

    private void hideExtraViews() {
        findViewById(R.id.card_last_session).setVisibility(View.GONE);
        findViewById(R.id.enable_wakelock_container).setVisibility(View.GONE);
    }

    /**
     * Fills four containers in order with the labels, resolutions, maximum ranges and units; each
     * non-null string becomes one single-line row that shares the same layout params, and null
     * entries add no row.
     */
    private void addDetailRows() {
        ViewGroup.LayoutParams layoutParams = findViewById(R.id.loc_relative_layout)
                .getLayoutParams();

        LinearLayoutCompat[] layouts = new LinearLayoutCompat[4];
        layouts[0] = findViewById(R.id.tx_power_container);
        layouts[1] = findViewById(R.id.sensor_power_container);
        layouts[2] = findViewById(R.id.manage_external_container);
        layouts[3] = findViewById(R.id.voice_phone_call_container);

        List<String[]> fieldValues = new ArrayList<>();
        fieldValues.add(viewConfig.getLabels());
        fieldValues.add(viewConfig.getResolutions());
        fieldValues.add(viewConfig.getMaxRanges());
        fieldValues.add(viewConfig.getUnits());

        int fieldIndex = 0;
        for (LinearLayoutCompat layout : layouts) {
            for (String current : fieldValues.get(fieldIndex)) {
                if (current != null) {
                    AppCompatTextView row = new AppCompatTextView(this);
                    row.setMaxLines(1);
                    row.setLayoutParams(layoutParams);
                    row.setText(current);

                    layout.addView(row);
                }
            }
            fieldIndex++;
        }
    }

    /**
     * Scans the labels in order and returns the first whose milliseconds times 1000 equals the
     * saved sampling rate, for example "5.0 ms" gives 5000; if nothing matches it returns 0, the
     * first label.
     */
    private int findRateIndex() {
        int foundIndex = 0;

        for (int i = 0; i < rateLabels.length; i++) {
            float currentValue = Float.parseFloat(rateLabels[i].replace(" ms", ""));
            int savedRate = (int) SelectionHelper.lookupValueByName(sensorName, SensorConfig::getSamplingRate);

            if ((int) (currentValue * 1000.0f) == savedRate) {
                foundIndex = i;
                break;
            }
        }
        return foundIndex;
    }

    private void openCameraSpinner(View view) {
        cameraSpinner.performClick();
    }

    private void toggleChecked(View view) {
        checked = !checked;
    }

    // After more than 10 taps on the icon a hint is shown; the count is saved on exit
    private void showTapHint(Context context, View view) {
        tapCount++;
        // Every tap from the eleventh on shows the toast again.
        if (tapCount > 10) {
            Toast.makeText(context, getString(R.string.spoiler), Toast.LENGTH_SHORT).show();
        }
    }

    private void showHelpDialog(View view) {
        HelpDialog helpDialog = new HelpDialog();

        int valueMode = viewConfig.getValueMode();

        // Calls setItems once for each value mode index, with that index's label resources turned
        // into strings; a value mode of 0 shows the dialog with no items set.
        for (int i = 0; i < valueMode; i++) {
            int[] labelResIds = viewConfig.getLabelResIds(i);
            String[] labels = new String[labelResIds.length];

            for (int j = 0; j < labelResIds.length; j++) {
                labels[j] = getString(labelResIds[j]);
            }
            helpDialog.setItems(labels);
        }

        helpDialog.show(getSupportFragmentManager(), "");
    }

    private void openRealTimePlot(View view) {
        Intent intent = new Intent(view.getContext(), RealTimePlotActivity.class);
        // Passes the same config parcel under the same key this activity reads it from.
        intent.putExtra("ViewConfig", viewConfig);
        startActivity(intent);
    }

    private void openRateSpinner(View view) {
        rateSpinner.performClick();
    }

    private void openCalibration(Context context, View view) {
        startActivity(new Intent(context, SensorCalibrationActivity.class));
    }

    private void openValueSpinner(View view) {
        valueSpinner.performClick();
    }

    /**
     * Only one branch runs, and continuous wins: a sensor that is continuous and has no graph
     * saves its rate fields but not its bytes. The activity finishes even when neither branch
     * runs.
     */
    private void saveSettings() {
        SensorPreferences prefs = SelectionHelper.getStore();

        if (continuous && rateSpinner != null) {
            String selectedItem = (String) rateSpinner.getSelectedItem();
            // Reverses the label format: "5.0 ms" gives 5.0f, then 5000, the unit findRateIndex
            // compares against.
            float parsedValue = Float.parseFloat(selectedItem.replace(" ms", ""));
            int millisecondRate = (int) (parsedValue * 1000.0f);

            prefs.setLimit(sensorName, millisecondRate);
            prefs.setDebugMode(sensorName, tapCount > 10);
            prefs.setFlashEnabled(sensorName, checked);

        } else if (valueSpinner != null) {
            // Flushes the byte still in the edit text before the whole array is stored.
            saveEditedValue();
            prefs.setBytes(sensorName, values);
            prefs.setStrict(sensorName, firstCheckBox.isChecked());
            prefs.setMuted(sensorName, secondCheckBox.isChecked());
        }

        supportFinishAfterTransition();
    }

    /**
     * Turns the stored camera index into a spinner position; -1 means no name matched, so nothing
     * is selected, the indicator is left as it was, and false is returned. The flag picks between
     * setSelection and setSelection with animation.
     */
    private boolean selectCameraIndex(boolean smooth) {
        int cameraId = (int) SelectionHelper.lookupValueByName(sensorName, SensorConfig::getCameraIndex);
        int savedIndex = CameraUtils.findCameraNameIndex(getApplicationContext(), cameraId);
        boolean found = savedIndex != -1;

        if (found) {
            if (!smooth) {
                cameraSpinner.setSelection(savedIndex);
            } else {
                cameraSpinner.setSelection(savedIndex, true);
            }
            updateIndicator();
        }

        return found;
    }

    private void saveEditedValue() {
        Editable editable = valueEditText.getText();
        if (editable != null && !valueEditText.getText().toString().isEmpty()) {
            // The range filter keeps the text from 0 to 255, and the cast stores 200 as -56, which
            // the & 0xFF in the spinner listener turns back into 200.
            values[valueIndex] = (byte) Integer.parseInt(valueEditText.getText().toString());
        }
    }

    void updateIndicator() {
        // The indicator shows only when the stored value is exactly FALSE; TRUE or null makes it
        // INVISIBLE, which keeps its space in the layout.
        if (Boolean.FALSE.equals(SelectionHelper.lookupValueByName(sensorName, SensorConfig::isIndicatorHidden))) {
            findViewById(R.id.active_indicator_image).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.active_indicator_image).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ChartPresenter is used through static methods, so its reset runs here, once the activity
        // is destroyed.
        ChartPresenter.resetTemplate();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Clearing the manager makes onResume fetch the service and the default sensor again.
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppCompatImageView statusIcon = findViewById(R.id.status_icon);
        ConnectionStatus.updateStatusIcon(this, statusIcon);

        if (sensorManager == null) {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            Objects.requireNonNull(sensorManager);
            sensor = sensorManager.getDefaultSensor(viewConfig.getSensorType());
        }

        // Sampling period in microseconds
        sensorManager.registerListener(this, sensor, 50000);

        // cameraSpinner exists only for multi-axis sensors; on resume the saved camera is
        // reselected without animation.
        if (cameraSpinner != null) {
            selectCameraIndex(false);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Forwards each event's value array, together with the chart and config, to
        // ChartPresenter, which draws it.
        ChartPresenter.updateChart(event.values, chart, viewConfig);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
