package com.daldenia.serialsensor.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import app.config.CalibrationKey;
import app.config.SensorConfig;
import app.data.Frame;
import app.sensor.OrientationData;

import injection.SensorState;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import events.ComponentStateEvent;
import events.ConfigurationChangedEvent;
import events.SystemEvent;

/**
 * A session run by ComponentService, as the main screen drives it; the CSV output is replaced by a
 * recorder of the frames the frame factory hands it.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> systemEvents = new CopyOnWriteArrayList<>();
    private final CountDownLatch allStarted = new CountDownLatch(1);
    private final BlockingQueue<Frame> frames = new LinkedBlockingQueue<>();
    private ServiceController<ComponentService> controller;

    @Subscribe
    public void onSystemEvent(SystemEvent event) {
        systemEvents.add(event.getType());
        if (event.getType() == 10) {
            allStarted.countDown();
        }
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
        controller = Robolectric.buildService(ComponentService.class).create();
        controller.get().session.release();
        controller.get().session = ComponentManagerFactory.create(new SensorState(app) {
            @Override
            public SensorBaseController createComponent(CalibrationKey key) {
                return key == CalibrationKey.CSV ? new Recorder(getContext()) : super.createComponent(key);
            }
        });
    }

    @After
    public void tearDown() {
        controller.destroy();
        EventBus.getDefault().unregister(this);
    }

    private ComponentService startSession(CalibrationKey sensor) throws InterruptedException {
        EventBus.getDefault().post(new ConfigurationChangedEvent(sensor.getId(), true));
        EventBus.getDefault().post(new ConfigurationChangedEvent(CalibrationKey.CSV.getId(), true));
        controller.startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(systemEvents.contains(2));
        ComponentService service = controller.get();
        service.setPreviewTexture(null);
        return service;
    }

    @Test
    public void accelerometerFramesReachTheOutputUntilTheSessionStops() throws Exception {
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        ComponentService service = startSession(CalibrationKey.Accelerometer);
        assertTrue(allStarted.await(5, TimeUnit.SECONDS));
        assertTrue(service.isRunning());

        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0.5f, -9.81f, 2f}).setTimestamp(3_000_000_000L).build());
        Frame frame = frames.poll(5, TimeUnit.SECONDS);
        assertNotNull(frame);
        assertEquals(CalibrationKey.Accelerometer, frame.getKey());
        assertArrayEquals(new float[]{0.5f, -9.81f, 2f}, ((OrientationData) frame.getData()).values, 0f);
        assertEquals(3000, frame.getTimestamp());

        EventBus.getDefault().post(new SystemEvent(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(systemEvents.contains(11));
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void gpsFixGivesSpeedFrame() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        startSession(CalibrationKey.Speed);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setSpeed(12.5f);
        // The sensor asks for fixes on its own thread; fixes before that are not delivered.
        Frame frame = null;
        for (int i = 0; i < 50 && frame == null; i++) {
            shadowOf(locationManager).simulateLocation(fix);
            frame = frames.poll(100, TimeUnit.MILLISECONDS);
        }
        assertNotNull(frame);
        assertEquals(CalibrationKey.Speed, frame.getKey());
        assertArrayEquals(new float[]{12.5f}, (float[]) frame.getData(), 0f);
    }

    /**
     * Stands in for CsvLogger, which gets the frames themselves.
     */
    private class Recorder extends SensorBaseController {
        Recorder(Context context) {
            super(CalibrationKey.CSV, context);
        }

        @Override
        protected void onRequest(SensorConfig config, Object data) {
            EventBus.getDefault().post(new ComponentStateEvent(getKey().getId(), true));
        }

        @Override
        protected void onMessage(Object message) {
        }

        @Override
        protected void onEvent(Object data) {
            frames.add((Frame) data);
        }

        @Override
        protected void onReset() {
            EventBus.getDefault().post(new ComponentStateEvent(getKey().getId(), false));
        }

        @Override
        protected void onStop() {
        }
    }
}
