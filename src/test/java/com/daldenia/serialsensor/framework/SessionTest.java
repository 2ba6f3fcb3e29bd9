/*
 * Drives ComponentService sessions under Robolectric, reaching them only through EventBus posts
 * and shadows of the sensor manager, location manager and main looper. setUp swaps the service's
 * session for one whose CSV and Network outputs are Recorders, which put frames into one queue and
 * every other payload into another, while the subscriber methods log SystemEvent types and
 * component start states. Whole-session tests go through startSession and then wait on allStarted
 * or poll the queues with timeouts; other tests build one component from a SensorState and call it
 * directly.
 */
package com.daldenia.serialsensor.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.os.HandlerThread;
import android.os.Looper;
import android.renderscript.RenderScript;

import app.camera2.SelectionHelper;
import app.config.CalibrationKey;
import app.config.SensorConfig;
import app.data.Frame;
import app.sensor.OrientationData;
import app.sensor.PositionSensor;
import app.tracking.FeatureTracker;
import app.tracking.ImageStabilizer;
import app.tracking.PointTracker;
import app.tracking.PoseTracker;

import injection.SensorState;

import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.util.ReflectionHelpers;

import events.ComponentStateEvent;
import events.ConfigurationChangedEvent;
import events.SystemEvent;

/**
 * A session run by ComponentService, as the main screen drives it; the CSV and Network outputs are
 * replaced by recorders of the frames and messages the frame factory hands them.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write lists, because EventBus's default delivery runs subscribers on the posting
     * thread, which may differ from the test thread that reads them.
     */
    private final List<Integer> systemEvents = new CopyOnWriteArrayList<>();
    private final List<Boolean> componentStates = new CopyOnWriteArrayList<>();
    /**
     * Opened by the first SystemEvent of type 10; tests wait on it before feeding sensor data to a
     * running session.
     */
    private final CountDownLatch allStarted = new CountDownLatch(1);
    /**
     * Filled by Recorder.onEvent with Frame objects; polled with timeouts because outputs may
     * receive them on another thread.
     */
    private final BlockingQueue<Frame> frames = new LinkedBlockingQueue<>();
    /**
     * Filled by Recorder with messages and non-Frame events in arrival order, which the Line test
     * relies on.
     */
    private final BlockingQueue<Object> messages = new LinkedBlockingQueue<>();
    private ServiceController<ComponentService> controller;

    @Subscribe
    public void onSystemEvent(SystemEvent event) {
        systemEvents.add(event.getType());
        if (event.getType() == 10) {
            allStarted.countDown();
        }
    }

    @Subscribe
    public void onComponentStateEvent(ComponentStateEvent event) {
        componentStates.add(event.isStarted());
    }

    @Before
    public void setUp() {
        // Registered before the service is built so events posted during create and start are
        // recorded.
        EventBus.getDefault().register(this);
        controller = Robolectric.buildService(ComponentService.class).create();
        // The session made in create is released before being replaced, so it does not run beside
        // the one the test controls.
        controller.get().session.release();
        // CSV and Network become Recorders; every other key goes to the real createComponent.
        controller.get().session = ComponentManagerFactory.create(new SensorState(app) {
            @Override
            public SensorBaseController createComponent(CalibrationKey key) {
                return key == CalibrationKey.CSV || key == CalibrationKey.Network ? new Recorder(key, getContext()) : super.createComponent(key);
            }
        });
    }

    @After
    public void tearDown() {
        controller.destroy();
        EventBus.getDefault().unregister(this);
    }

    private ComponentService startSession(CalibrationKey sensor) throws InterruptedException {
        // The chosen sensor and the CSV output are switched on through configuration events before
        // the start command is sent.
        EventBus.getDefault().post(new ConfigurationChangedEvent(sensor.getId(), true));
        EventBus.getDefault().post(new ConfigurationChangedEvent(CalibrationKey.CSV.getId(), true));
        controller.startCommand(0, 1);
        // Idling the main looper runs the work the start command queued there; type 2 must have
        // been posted by then.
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

        // The event's timestamp is 3,000,000,000 ns; the frame is expected to carry 3000, the same
        // instant in milliseconds (3e9 / 1e6).
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0.5f, -9.81f, 2f}).setTimestamp(3_000_000_000L).build());
        Frame frame = frames.poll(5, TimeUnit.SECONDS);
        assertNotNull(frame);
        assertEquals(CalibrationKey.Accelerometer, frame.getKey());
        assertArrayEquals(new float[]{0.5f, -9.81f, 2f}, ((OrientationData) frame.getData()).values, 0f);
        assertEquals(3000, frame.getTimestamp());

        // SystemEvent(0) ends the session: after idling, type 11 is logged, no sensor listener is
        // left and the service has stopped itself.
        EventBus.getDefault().post(new SystemEvent(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(systemEvents.contains(11));
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void releaseEndsTheSessionsThreads() throws Exception {
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ComponentService service = startSession(CalibrationKey.Accelerometer);
        assertTrue(allStarted.await(5, TimeUnit.SECONDS));
        // The list is copied before release so the check keeps its entries whatever release does
        // to the field.
        List<HandlerThread> threads = new ArrayList<>(ReflectionHelpers.getField(service.session, "handlerThreads"));
        assertFalse(threads.isEmpty());
        service.session.release();
        for (HandlerThread thread : threads) {
            // Each thread gets up to 5 s to finish; one still alive fails the test with its name
            // as the message.
            thread.join(5000);
            assertFalse(thread.getName(), thread.isAlive());
        }
    }

    @Test
    public void gpsFixGivesSpeedFrameAndGpsTurnedOffEndsTheSession() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        startSession(CalibrationKey.Speed);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setSpeed(12.5f);
        // The sensor asks for fixes on its own thread; fixes before that are not delivered.
        Frame frame = null;
        // Up to 50 tries of 100 ms, about 5 s, resending the fix until a frame comes through.
        for (int i = 0; i < 50 && frame == null; i++) {
            shadowOf(locationManager).simulateLocation(fix);
            frame = frames.poll(100, TimeUnit.MILLISECONDS);
        }
        assertNotNull(frame);
        assertEquals(CalibrationKey.Speed, frame.getKey());
        // A Speed frame's data is a one-element float array holding the fix's speed, here 12.5.
        assertArrayEquals(new float[]{12.5f}, (float[]) frame.getData(), 0f);

        // Turning the GPS provider off, then idling, must log types 13 and 11 and leave the
        // service stopped by itself.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(systemEvents.contains(13));
        assertTrue(systemEvents.contains(11));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void speedStartedAgainAfterAStopStillSeesGpsTurnedOffAndStopsAgain() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        // A lone Speed component outside any session, started, stopped and started again with the
        // same config and a null second argument.
        SensorBaseController speed = new SensorState(app).createComponent(CalibrationKey.Speed);
        SensorConfig config = SelectionHelper.createPreviewKey(CalibrationKey.Speed, null);
        speed.start(config, null);
        speed.stop();
        speed.start(config, null);

        // Only the second start is active here, and the provider turning off must still post type
        // 13.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(systemEvents.contains(13));
        speed.stop();
    }

    @Test
    public void parameterBytesGoOutOnceTheSessionHasStarted() throws Exception {
        // Twelve stored bytes; the last, (byte) 200, is -56 as a signed Java byte.
        byte[] stored = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, (byte) 200};
        SelectionHelper.getStore().setBytes(CalibrationKey.Parameter.getKey(), stored);
        // Network is switched on besides CSV, so the Network Recorder receives the outgoing bytes
        // as a message.
        EventBus.getDefault().post(new ConfigurationChangedEvent(CalibrationKey.Network.getId(), true));
        startSession(CalibrationKey.Parameter);
        // The message is the twelve stored bytes behind a leading 101, thirteen in all.
        assertArrayEquals(new byte[]{101, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, (byte) 200}, (byte[]) messages.poll(5, TimeUnit.SECONDS));
        // The frame shows the last byte as "200", not "-56", so it is read as unsigned (-56 + 256
        // = 200).
        assertEquals("200", frames.poll(5, TimeUnit.SECONDS).getValues()[11]);
    }

    @Test
    public void lineHandsTheCameraItsConfigAndRepublishesTheTrackedLine() {
        // Camera 0: focal lengths 100 px, centre at 0, 0; a pattern of 1000 mm, so metres.
        float[] cameras = new float[40];
        cameras[0] = cameras[1] = 100;
        SelectionHelper.getStore().setFiveVectors(CalibrationKey.Line.getKey(), cameras);
        SelectionHelper.getStore().setAltVector(CalibrationKey.Line.getKey(), new float[]{1000, 500});
        // One Recorder stands in for the camera stage as input, another catches the published
        // frames as listener.
        SensorBaseController line = new SensorState(app).createComponent(CalibrationKey.Line);
        line.addInput(new Recorder(CalibrationKey.Line_Internal, app));
        line.addListener(new Recorder(CalibrationKey.CSV, app));
        SensorConfig config = SelectionHelper.createPreviewKey(CalibrationKey.Line, null);
        RenderScript renderScript = RenderScript.create(app);
        line.start(config, renderScript);
        // Starting Line hands its input the RenderScript first and the config second, and nothing
        // else.
        assertEquals(Arrays.asList(renderScript, config), Arrays.asList(messages.toArray()));

        // An all-zero orientation at timestamp 4 gives the level view the line frames are read
        // against.
        line.onData(new Frame(new float[]{0f, 0f, 0f}, CalibrationKey.Orientation, 4L));
        // A frame in which no line was found (both ends at one point) sends nothing.
        line.onData(new Frame(new FeatureTracker.TrackedFrame(5L, 0f, new int[]{10, 10, 10, 10}), CalibrationKey.Line_Internal, 5L));
        // Seen level, a line from (-10, 10) to (30, 10) in the image lies 10 m ahead, across.
        line.onData(new Frame(new FeatureTracker.TrackedFrame(5L, 0f, new int[]{-10, 10, 30, 10}), CalibrationKey.Line_Internal, 5L));
        Frame frame = frames.poll();
        assertEquals(CalibrationKey.Line, frame.getKey());
        // The published frame carries -10, pi/2 and 4; the 4 equals the orientation frame's
        // timestamp, not the line frames' 5.
        assertArrayEquals(new float[]{-10f, (float) (Math.PI / 2), 4f}, (float[]) frame.getData(), 1e-5f);
        assertTrue(frames.isEmpty());
    }

    /**
     * Stores the same 100 px camera and 1000 mm pattern under the Position key, then builds and
     * starts a PositionSensor with no RenderScript.
     */
    private PositionSensor startPosition() {
        float[] cameras = new float[40];
        cameras[0] = cameras[1] = 100;
        SelectionHelper.getStore().setFiveVectors(CalibrationKey.Position.getKey(), cameras);
        SelectionHelper.getStore().setAltVector(CalibrationKey.Position.getKey(), new float[]{1000, 500});
        PositionSensor position = (PositionSensor) new SensorState(app).createComponent(CalibrationKey.Position);
        position.start(SelectionHelper.createPreviewKey(CalibrationKey.Position, null), null);
        return position;
    }

    @Test
    public void positionTellsEachStopAfterARestart() {
        PositionSensor position = startPosition();
        position.reset();
        position.start(SelectionHelper.createPreviewKey(CalibrationKey.Position, null), null);
        position.reset();
        // Each start and each reset posts a ComponentStateEvent, so start, reset, start, reset
        // must log true, false, true, false.
        assertEquals(Arrays.asList(true, false, true, false), componentStates);
    }

    @Test
    public void positionKeepsTheMatchOfAPointWhoseRivalIsAnOutlier() {
        PositionSensor position = startPosition();
        // Points 0 and 1 share match 0; point 0 scores lower but lies 100 px off, an outlier.
        short[] features = {0, 5, 0, 0, 0, 10, 0, 0, 1, 0, 0, 0, 2, 0, 0, 0};
        int[] matched = {10, 10, 20, 20, 30, 30};
        int[] points = {110, 10, 10, 10, 20, 20, 30, 30};
        for (long t = 5; t <= 6; t++) {
            position.handleFrame(new Frame(new ImageStabilizer.Result(4, features, matched, points, new float[3], 0f, t, true), CalibrationKey.Corner_Internal, t));
        }
        // The tracker is read through the private cornerBuffer field; its first track must hold
        // three entries labelled 1, 2 and 3 after both frames at timestamps 5 and 6.
        PoseTracker tracker = (PoseTracker) ((PointTracker) ReflectionHelpers.getField(position, "cornerBuffer")).getTracks().get(0);
        List<Short> labels = new ArrayList<>();
        for (int i = 0; i < tracker.getTrackCount(); i++) {
            labels.add(tracker.getLabel(i));
        }
        assertEquals(Arrays.asList((short) 1, (short) 2, (short) 3), labels);
    }

    /**
     * Stands in for an output or a camera stage, and records what it gets.
     */
    private class Recorder extends SensorBaseController {
        Recorder(CalibrationKey key, Context context) {
            super(key, context);
        }

        @Override
        protected void onRequest(SensorConfig config, Object data) {
            // A request counts as a start, so the test's state log sees recorders start too.
            EventBus.getDefault().post(new ComponentStateEvent(getKey().getId(), true));
        }

        @Override
        protected void onMessage(Object message) {
            messages.add(message);
        }

        @Override
        protected void onEvent(Object data) {
            // Frames go to the frames queue; anything else goes to messages, which it shares with
            // onMessage.
            if (data instanceof Frame) {
                frames.add((Frame) data);
            } else {
                messages.add(data);
            }
        }

        @Override
        protected void onReset() {
            // A reset is logged as a stop state.
            EventBus.getDefault().post(new ComponentStateEvent(getKey().getId(), false));
        }

        @Override
        protected void onStop() {
        }
    }
}
