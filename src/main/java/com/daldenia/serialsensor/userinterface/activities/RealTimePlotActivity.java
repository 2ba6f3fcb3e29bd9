/*
 * Plots live readings of one device sensor on a line chart. The sensor type and chart setup come
 * from a SensorInfo passed in the intent extras under "ViewConfig"; without it, the activity
 * finishes. onResume registers for the configured sensor, and each event's values go to
 * ChartPresenter.updateChart. Pause, stop, back, up and destroy each unregister the listener.
 */
package com.daldenia.serialsensor.userinterface.activities;

import sensor.info.SensorInfo;
import app.ui.ChartPresenter;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.LineChart;
import com.daldenia.serialsensor.R;
import com.daldenia.serialsensor.userinterface.customviews.ConnectionStatus;

import java.util.Objects;

public class RealTimePlotActivity extends AppCompatActivity implements SensorEventListener {

    private LineChart chart;
    private SensorInfo viewConfig;
    private SensorManager sensorManager;
    private Sensor sensor;

    /**
     * Nulling sensorManager records that the listener is gone, so repeated calls do nothing and
     * the next onResume looks up the manager and sensor again.
     */
    private void stopSensorListening() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        stopSensorListening();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plot);
        chart = findViewById(R.id.chart);
        Bundle bundle = getIntent().getExtras();
        try {
            // API 33 and later use the typed getParcelable. Missing extras throw, finish the
            // activity and leave viewConfig null for the check below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                viewConfig = bundle.getParcelable("ViewConfig", SensorInfo.class);
            } else {
                //noinspection deprecation
                viewConfig = bundle.getParcelable("ViewConfig");
            }
        } catch (NullPointerException npe) {
            finish();
        }
        if (viewConfig != null) {
            ConnectionStatus.initToolbar(this, viewConfig.getKey() + " data", true);
            ChartPresenter.setupChart(chart, viewConfig);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopSensorListening();
        ChartPresenter.resetTemplate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopSensorListening();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sensorManager == null) {
            sensorManager = (SensorManager) getApplicationContext().getSystemService(SENSOR_SERVICE);
            sensor = Objects.requireNonNull(sensorManager).getDefaultSensor(viewConfig.getSensorType());
        }
        // The sampling period is in microseconds: 5 * 10_000 = 50,000 µs, which requests about 20
        // events per second.
        sensorManager.registerListener(this, sensor, 5 * 10_000);
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Without a handler, events arrive on the main thread, so the chart is updated directly
        // here.
        ChartPresenter.updateChart(event.values, chart, viewConfig);
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    protected void onStop() {
        super.onStop();
        stopSensorListening();
    }

    @Override
    public boolean onSupportNavigateUp() {
        stopSensorListening();
        finish();
        return true;
    }
}
