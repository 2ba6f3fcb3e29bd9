/*
 * Opens SensorDetailsActivity with the intent a click on a row of the main screen's sensor list
 * sends, over shadow sensors given set delays, and checks what the screen shows and what it saves.
 * Rates chosen in the spinner, and bytes edited for Parameter, are written on back press and read
 * back through SelectionHelper.lookupValueByName. The offered rates follow the sensors' min and
 * max delays, so each test adds its sensors before the screen is built.
 */
package com.daldenia.serialsensor.userinterface.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.daldenia.serialsensor.R;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import app.camera2.ItemBuilder;
import app.camera2.SelectionHelper;
import app.config.CalibrationKey;
import app.config.SensorConfig;
import sensor.info.SensorInfo;
import tabs.SensorListAdapter;

@RunWith(RobolectricTestRunner.class)
public class SensorDetailsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(SensorDetailsActivity activity, int id) {
        // Assumes the view with that id is a TextView; a missing id fails with a
        // NullPointerException at getText.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The intent that a tap on the sensor's row of the main screen's list sends. */
    private Intent tapRow(String key) {
        // The raw cast lets rows be created and bound as plain ViewHolders whatever the adapter's
        // own holder type.
        @SuppressWarnings("unchecked") RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter) new SensorListAdapter(ItemBuilder.createPreviewViews(app));
        // A plain host activity gives the rows a context, and its shadow records the activity a
        // row click starts.
        Activity host = Robolectric.setupActivity(Activity.class);
        ViewGroup parent = new FrameLayout(host);
        // Rows are bound one at a time and matched by their sensor_key text; the first match is
        // clicked, so a key shared by two rows picks the earlier.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(parent, 0);
            adapter.bindViewHolder(row, i);
            if (key.contentEquals(((TextView) row.itemView.findViewById(R.id.sensor_key)).getText())) {
                row.itemView.performClick();
                return shadowOf(host).getNextStartedActivity();
            }
        }
        // Reached only when no row's sensor_key text equals the key.
        throw new AssertionError("no row " + key);
    }

    @Test
    public void opensFromTheListShowsTheSensorAndSavesItsRate() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // A continuous sensor at 5 ms at most: ten rates, 5 to 50 ms.
        shadowOf(sensor).setMinDelay(5000);
        shadowOf(sensors).addSensor(sensor);

        Intent intent = tapRow("Accelerometer");
        SensorDetailsActivity activity = Robolectric.buildActivity(SensorDetailsActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.title_accelerometer), text(activity, R.id.title));
        // The handle shows the sensor's type constant: 1 for Sensor.TYPE_ACCELEROMETER, as the
        // heart-rate test checks with String.valueOf.
        assertEquals("1", text(activity, R.id.text_handle));
        // The second child of this container holds the unit, m/s² for acceleration.
        assertEquals("m/s\u00B2", ((TextView) ((ViewGroup) activity.findViewById(R.id.voice_phone_call_container)).getChildAt(1)).getText().toString());
        Spinner rates = activity.findViewById(R.id.content_spinner);
        assertEquals(10, rates.getCount());

        // The small chart plots the sensor's three values.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[]{1f, 2f, 3f}).build());
        // One event with three values gives three entries, one per plotted value.
        assertEquals(3, ((LineChart) activity.findViewById(R.id.scatter_chart)).getData().getEntryCount());

        // The help lists one line for each value.
        activity.findViewById(R.id.help_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The help dialog's list has one row per value, three here.
        assertEquals(3, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());

        activity.findViewById(R.id.card_last_session).performClick();
        assertEquals(RealTimePlotActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With rates 5 ms apart from 5 ms, index 3 is 20 ms: 5, 10, 15, 20.
        rates.setSelection(3);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Back saves the rate in microseconds: 20 ms is 20000.
        assertEquals(20000, (int) SelectionHelper.lookupValueByName("Accelerometer", SensorConfig::getSamplingRate));
        SensorDetailsActivity again = Robolectric.buildActivity(SensorDetailsActivity.class, intent).setup().get();
        // A new screen from the same intent preselects the saved rate.
        assertEquals("20.0 ms", ((Spinner) again.findViewById(R.id.content_spinner)).getSelectedItem());
    }

    @Test
    public void aSensorWhoseMaxDelayIsBelowItsMinDelaySavesItsOneRate() {
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensor).setMinDelay(5000);
        // The max delay is written straight into the private mMaxDelay field, 2000 µs, below the
        // 5000 µs min delay.
        ReflectionHelpers.setField(sensor, "mMaxDelay", 2000);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);

        SensorDetailsActivity activity = Robolectric.buildActivity(SensorDetailsActivity.class, tapRow("Accelerometer")).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Though no rate was picked, the saved rate is the min delay, 5000 µs.
        assertEquals(5000, (int) SelectionHelper.lookupValueByName("Accelerometer", SensorConfig::getSamplingRate));
    }

    /** The rates that the details screen of Orientation offers, on a phone with these two sensors. */
    private Spinner orientationRates(Sensor accelerometer, Sensor gyroscope) {
        // Accelerometer at 5 ms and gyroscope at 10 ms at most; the Orientation row is tapped only
        // after both are added.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(accelerometer).setMinDelay(5000);
        shadowOf(gyroscope).setMinDelay(10000);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(gyroscope);
        return Robolectric.buildActivity(SensorDetailsActivity.class, tapRow("Orientation")).setup().get().findViewById(R.id.content_spinner);
    }

    @Test
    public void orientationOffersTheRatesOfItsFastestSensor() {
        Spinner rates = orientationRates(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        // The first rate is the accelerometer's 5 ms, the faster of the two, not the gyroscope's
        // 10 ms.
        assertEquals("5.0 ms", rates.getItemAtPosition(0));
    }

    @Test
    public void orientationWithOnlyAnUncalibratedGyroscopeOpens() {
        Spinner rates = orientationRates(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE_UNCALIBRATED));
        // An uncalibrated gyroscope in place of the calibrated one still lets the screen open and
        // offer ten rates.
        assertEquals(10, rates.getCount());
    }

    @Test
    public void aHeartRateSensorIsListedAndItsDetailsShowIt() {
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_HEART_RATE);
        shadowOf(sensor).setName("Pulse");
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);

        SensorDetailsActivity activity = Robolectric.buildActivity(SensorDetailsActivity.class, tapRow("Heart_rate")).setup().get();
        assertEquals(app.getString(R.string.title_heartrate), text(activity, R.id.title));
        // The handle is the sensor type's number and the header is the sensor's own name.
        assertEquals(String.valueOf(Sensor.TYPE_HEART_RATE), text(activity, R.id.text_handle));
        assertEquals("Pulse", text(activity, R.id.header_title));
    }

    @Test
    public void withoutAGraphEachEditedByteLandsInTheSlotItWasTypedFor() {
        // Opened directly rather than from a row, with both the Name and ViewConfig extras.
        Intent intent = new Intent(app, SensorDetailsActivity.class).putExtra("Name", "Parameter")
                .putExtra("ViewConfig", new SensorInfo(CalibrationKey.Parameter, app));
        SensorDetailsActivity activity = Robolectric.buildActivity(SensorDetailsActivity.class, intent).setup().get();
        // Parameter has no rate spinner to show.
        assertFalse(activity.findViewById(R.id.content_spinner).isShown());
        TextView value = activity.findViewById(R.id.value_edit_text);
        // Typed while the table spinner still has its default slot, so 200 belongs to slot 0.
        value.setText("200");
        ((Spinner) activity.findViewById(R.id.table_spinner)).setSelection(4);
        // Spinner selection callbacks are posted to the main looper; idling runs them so the next
        // value is typed for slot 4, not 0.
        shadowOf(Looper.getMainLooper()).idle();
        value.setText("7");
        activity.findViewById(R.id.nightshift_status_info).performClick();
        activity.onBackPressed();

        // Twelve bytes: 200 in slot 0 and 7 in slot 4, all others zero.
        assertArrayEquals(new byte[]{(byte) 200, 0, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0},
                (byte[]) SelectionHelper.lookupValueByName("Parameter", SensorConfig::getValueBytes));
        assertTrue((Boolean) SelectionHelper.lookupValueByName("Parameter", SensorConfig::getFirstFlag));
    }
}
