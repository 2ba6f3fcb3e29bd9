/*
 * Opens RealTimePlotActivity for the accelerometer through the ViewConfig extra, feeds five shadow
 * sensor events, and checks that the chart keeps one data set per value with one entry per event,
 * widens its left axis for an out-of-range value and stops listening on pause.
 */
package com.daldenia.serialsensor.userinterface.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import app.config.CalibrationKey;
import com.daldenia.serialsensor.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import sensor.info.SensorInfo;

@RunWith(RobolectricTestRunner.class)
public class RealTimePlotActivityTest {

    @Test
    public void plotsTheSensorsValuesAndTheAxisFollows() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Added before the activity starts so it has a sensor to register with.
        sensors.addSensor(sensor);

        Intent intent = new Intent(context, RealTimePlotActivity.class)
                .putExtra("ViewConfig", new SensorInfo(CalibrationKey.Accelerometer, context));
        ActivityController<RealTimePlotActivity> controller =
                Robolectric.buildActivity(RealTimePlotActivity.class, intent).setup();
        LineChart chart = controller.get().findViewById(R.id.chart);
        // Read before any data so that three times this maximum is sure to lie above the initial
        // range.
        float axisMax = chart.getAxisLeft().getAxisMaximum();

        for (int i = 0; i < 5; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensor).setValues(new float[]{1f, 2f, 3f * axisMax}).build());
        }

        LineData data = chart.getData();
        assertEquals(3, data.getDataSetCount());
        // Three values per event over five events: 3 × 5 = 15 entries.
        assertEquals(15, data.getEntryCount());
        // Data set 2 holds the third value, and entry 4 is the fifth event's.
        assertEquals(3f * axisMax, data.getDataSetByIndex(2).getEntryForIndex(4).getY(), 0f);
        // A value above the range widens the axis towards it.
        assertTrue(chart.getAxisLeft().getAxisMaximum() > axisMax);

        controller.pause();
        // The activity itself is the listener, and pausing removes it.
        assertFalse(sensors.hasListener(controller.get()));
    }
}
