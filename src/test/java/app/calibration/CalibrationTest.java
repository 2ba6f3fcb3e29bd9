/*
 * Drives the calibration editor activity and its wizard dialog under Robolectric, with a
 * ComponentService built for each test and handed to bindService. Tests open the editor, let the
 * main looper run its queued work through idle, and reach wizard pages through the adapter's
 * getItem, so restored fragments are the ones found after a re-creation. Sensor readings are
 * pushed through the sensor manager's shadow, and results that arrive later are awaited by
 * polling. Outcomes are checked in the stored calibration and on screen.
 */
package app.calibration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.camera2.CalibrationStore;
import app.camera2.SelectionHelper;
import app.config.SensorConfig;
import app.sensor2.SensorPreferences;

import com.daldenia.serialsensor.R;
import com.daldenia.serialsensor.framework.ComponentService;
import com.daldenia.serialsensor.userinterface.activities.SensorCalibrationActivity;

import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import widgets.CalibrationPagerAdapter;

import events.CalibrationEvent;
import events.CalibrationEvent.CalibrationType;
import events.CalibrationEvent.EventStatus;

/**
 * The wizard and the values editor, with the calibration service they steer; the phone's sensors
 * are Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    private ServiceController<ComponentService> service;
    private ActivityController<SensorCalibrationActivity> editor;

    @Before
    public void setUp() {
        // The service is created first, and its binder registered for its component name, so a
        // bindService for ComponentService during the test receives this instance.
        service = Robolectric.buildService(ComponentService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, ComponentService.class), service.get().onBind(new Intent()));
    }

    @After
    public void tearDown() {
        // Only tests that opened the editor have one to tear down; the service is destroyed in
        // every case.
        if (editor != null) {
            editor.pause().stop().destroy();
        }
        service.destroy();
    }

    private SensorCalibrationActivity openEditor() {
        editor = Robolectric.buildActivity(SensorCalibrationActivity.class).setup();
        idle();
        return editor.get();
    }

    /**
     * Runs every task queued on the main looper, so posted events and fragment transactions take
     * effect before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about 5 s, running the main looper each round; it
     * fails the test if the condition is still false at the end.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The wizard is the dialog fragment shown under the tag "diagFragTag", the tag every test uses
     * when showing it.
     */
    private ViewPager wizardPager() {
        DialogFragment dialog = (DialogFragment) editor.get().getSupportFragmentManager().findFragmentByTag("diagFragTag");
        return dialog.requireView().findViewById(R.id.calibration_pager);
    }

    /**
     * Uses the adapter's getItem, so after a re-creation this is the restored fragment rather than
     * the one first created.
     */
    private Fragment page(int position) {
        return ((CalibrationPagerAdapter) wizardPager().getAdapter()).getItem(position);
    }

    /**
     * A quick drag from right to left, as a finger turns to the next page.
     */
    private static void swipe(ViewPager pager) {
        // Starts at 90 % of the width and moves left in eight steps of 10 % every 10 ms, ending
        // with ACTION_UP at 10 % after 90 ms: a drag of 80 % of the width, fast enough to count as
        // a fling to the next page.
        long time = SystemClock.uptimeMillis();
        int width = pager.getWidth();
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, width * 0.9f, 10, 0));
        for (int i = 1; i <= 8; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, width * (0.9f - i * 0.1f), 10, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 90, MotionEvent.ACTION_UP, width * 0.1f, 10, 0));
        idle();
    }

    /**
     * The sensor must be added before the editor opens for the calibration to find it.
     */
    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensorManager).addSensor(sensor);
        return sensor;
    }

    /**
     * Holds the phone still for 1.2 s at 50 readings a second, from the given time in ms.
     */
    private void hold(Sensor sensor, float[] values, long fromMs) {
        // 60 readings 20 ms apart cover 1.2 s; the timestamp is in nanoseconds, so a start of 1200
        // ms gives 1_200_000_000 for the first reading. The values are cloned because each event
        // keeps its own array.
        for (int i = 0; i < 60; i++) {
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                    .setValues(values.clone()).setTimestamp((fromMs + i * 20L) * 1_000_000L).build());
        }
    }

    @Test
    public void wizardShowsItsPagesInOrderAndMovesOnAsStepsPass() {
        openEditor();
        CalibrationDialogFragment.newInstance().show(editor.get().getSupportFragmentManager(), "diagFragTag");
        idle();
        ViewPager pager = wizardPager();
        // The full wizard has 9 pages, one per step.
        assertEquals(9, pager.getAdapter().getCount());
        List<Class<?>> expected = Arrays.asList(TutorialFragment.class, GyroscopeCalibrationFragment.class,
                AccelerometerCalibrationFragment.class, OnboardingFragment.class, CalibrationPatternFragment.class,
                CameraCalibrationFragment.class, MountingHeightFragment.class);
        // Positions 4 and 6 are not checked; the other seven must hold these fragment classes in
        // this order.
        assertEquals(expected, Arrays.asList(page(0).getClass(), page(1).getClass(), page(2).getClass(),
                page(3).getClass(), page(5).getClass(), page(7).getClass(), page(8).getClass()));

        // The introduction has nothing to do: the user swipes on to the gyroscope, which holds
        // the wizard until its step passes.
        swipe(pager);
        assertEquals(1, pager.getCurrentItem());
        swipe(pager);
        assertEquals(1, pager.getCurrentItem());
        // A RESULTS event with three gyroscope values marks the step passed once the looper runs,
        // so the next swipe gets through.
        EventBus.getDefault().post(new CalibrationEvent(CalibrationType.GYROSCOPE_CALIBRATION, EventStatus.RESULTS, new float[]{0.1f, 0.2f, 0.3f}));
        idle();
        swipe(pager);
        assertEquals(2, pager.getCurrentItem());
        // The accelerometer step has not passed, so the pager holds at 2.
        swipe(pager);
        assertEquals(2, pager.getCurrentItem());
    }

    /**
     * Records what the bus's subscribers throw.
     */
    public static class Failures {
        /**
         * Filled by onFailure, which receives the SubscriberExceptionEvent that EventBus posts
         * when a subscriber throws.
         */
        final List<Throwable> thrown = new ArrayList<>();

        @Subscribe
        public void onFailure(SubscriberExceptionEvent event) {
            thrown.add(event.throwable);
        }
    }

    /**
     * A rotation re-creates the editor and with it the wizard: its pages are restored once, so
     * each step has one page left to answer its events.
     */
    @Test
    public void wizardRecreatedAnswersEachEventOnce() {
        openEditor();
        CalibrationDialogFragment.newInstance().show(editor.get().getSupportFragmentManager(), "diagFragTag");
        idle();
        // Re-creating the activity restores the dialog and its pages from the fragment manager.
        editor.recreate();
        idle();
        Failures watcher = new Failures();
        EventBus.getDefault().register(watcher);
        // If a second copy of a page answered this event, it would fail on its detached view and
        // the watcher would catch the throwable.
        EventBus.getDefault().post(new CalibrationEvent(CalibrationType.GYROSCOPE_CALIBRATION, EventStatus.NEXT_STEP));
        idle();
        EventBus.getDefault().unregister(watcher);
        assertEquals(Collections.emptyList(), watcher.thrown);
        // The gyroscope page that is shown reacted to NEXT_STEP by showing its progress bar.
        assertEquals(View.VISIBLE, page(1).requireView().findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void patternSizeThatIsNoNumberClosesTheSizeDialog() {
        // This button opens the wizard whose third page offers the pattern choice.
        openEditor().findViewById(R.id.calibrateColor).performClick();
        idle();
        wizardPager().setCurrentItem(2);
        idle();
        Spinner patterns = page(2).requireView().findViewById(R.id.patterns_spinner);
        // Choosing item 1 opens the size dialog; "." cannot be read as a number while "9" can, so
        // only the width is invalid.
        patterns.setSelection(1);
        idle();
        AlertDialog size = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) size.findViewById(R.id.edit_text_width)).setText(".");
        ((EditText) size.findViewById(R.id.edit_text_height)).setText("9");
        // Confirming with the invalid width must close the dialog without passing the step.
        size.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Back on the hint, so the size entry can be chosen again.
        assertEquals(0, patterns.getSelectedItemPosition());
        assertFalse(((BaseCalibrationFragment) page(2)).isStepPassed());
    }

    @Test
    public void mountingHeightPageKeepsTheStoredHeightUntilOneIsEntered() {
        // Stored before the editor opens, so the wizard starts with a height of 120.
        CalibrationStore.save(CalibrationType.MOUNTING_HEIGHT, new float[]{120f});
        openEditor();
        CalibrationDialogFragment.newInstance().show(editor.get().getSupportFragmentManager(), "diagFragTag");
        idle();
        // Page 8 is the MountingHeightFragment; showing it without entering anything must leave
        // 120 in the store.
        wizardPager().setCurrentItem(8);
        idle();
        assertEquals(120f, CalibrationStore.load().getAlpha(), 0);
    }

    /**
     * The camera pages' introduction scrolls by itself and asks once for the camera; a user who
     * refuses is not asked again every few seconds.
     */
    @Test
    public void introductionAsksForTheCameraOnce() {
        SensorCalibrationActivity activity = openEditor();
        activity.findViewById(R.id.calibrateColor).performClick();
        idle();
        // 11 s lets the introduction scroll on by itself far enough to ask for the camera
        // permission.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Another 12 s of scrolling after the refusal; the last request must still be the same
        // object, so no new one was made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void gyroscopeAtRestGivesItsReadingsAsOffsets() throws Exception {
        // Robolectric's gyroscope, registered with the sensor manager's shadow.
        Sensor gyroscope = addSensor(Sensor.TYPE_GYROSCOPE);
        openEditor().findViewById(R.id.calibrate).performClick();
        idle();
        page(0).requireView().findViewById(R.id.start_button).performClick();
        idle();
        // Waits until the calibration has registered a listener; readings sent before that would
        // be lost.
        await(() -> !shadowOf(sensorManager).getListeners().isEmpty());

        float[] rates = {0.012f, -0.021f, 0.005f};
        // Six holds starting at 0, 1200, 2400, 3600, 4800 and 6000 ms give 7.2 s of identical
        // readings at 50 a second.
        for (long time = 0; time < 6200; time += 1200) {
            hold(gyroscope, rates, time);
        }
        SensorPreferences store = SelectionHelper.getStore();
        await(() -> store.isCalibrated("GyroscopeCalibrated_Internal"));
        // A gyroscope at rest should read zero, so each steady reading becomes its offset, within
        // 1e-6; the scales stay 1.
        assertArrayEquals(rates, store.getOffsets("GyroscopeCalibrated_Internal"), 1e-6f);
        assertArrayEquals(new float[]{1, 1, 1}, store.getScales("GyroscopeCalibrated_Internal"), 0);
        // The step stopped the calibration and with it the gyroscope.
        await(() -> shadowOf(sensorManager).getListeners().isEmpty());
    }

    @Test
    public void accelerometerPosesGiveOffsetsAndScalesThatCorrectThem() throws Exception {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        // The page asks for the media volume to hear the calibrator's beeps.
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The volume is set before the editor opens, since the page checks it when the calibration
        // starts.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        openEditor().findViewById(R.id.calibrateAll).performClick();
        idle();
        // The calibration starts from this button; the await below confirms a listener registered.
        page(0).requireView().findViewById(R.id.button_track_cancel).performClick();
        idle();
        await(() -> !shadowOf(sensorManager).getListeners().isEmpty());

        // A sensor that reads off by these offsets and gains: the side, the screen down, then
        // the other four sides.
        float[] offsets = {0.2f, -0.3f, 0.1f};
        float[] gains = {1.02f, 0.98f, 1.01f};
        // Each pose points one axis along gravity, in the order side, screen down, then the other
        // four sides.
        int[][] poses = {{1, 0, 0}, {0, 0, -1}, {0, 1, 0}, {0, -1, 0}, {-1, 0, 0}, {0, 0, 1}};
        long time = 0;
        for (int[] pose : poses) {
            float[] raw = new float[3];
            for (int i = 0; i < 3; i++) {
                // Simulates a sensor with a gain and offset per axis: for the first pose x reads
                // 9.80665 × 1.02 + 0.2 ≈ 10.2028, while y and z read only their offsets −0.3 and
                // 0.1.
                raw[i] = pose[i] * SensorManager.STANDARD_GRAVITY * gains[i] + offsets[i];
            }
            hold(accelerometer, raw, time);
            time += 1200;
        }
        SensorPreferences store = SelectionHelper.getStore();
        await(() -> store.isCalibrated("AccelerometerCalibrated_Internal"));
        assertArrayEquals(offsets, store.getOffsets("AccelerometerCalibrated_Internal"), 1e-4f);
        float[] scales = store.getScales("AccelerometerCalibrated_Internal");
        for (int i = 0; i < 3; i++) {
            float up = SensorManager.STANDARD_GRAVITY * gains[i] + offsets[i];
            // Removing the offset and applying the stored scale must give standard gravity on each
            // axis, within 1e-3; for x the scale comes out near 1 / 1.02 ≈ 0.980.
            assertEquals(SensorManager.STANDARD_GRAVITY, (up - offsets[i]) * scales[i], 1e-3f);
        }
        // The editor shows them at once.
        assertEquals(Float.toString(0.2f), ((EditText) editor.get().findViewById(R.id.offsetX)).getText().toString());
    }

    @Test
    public void editorShowsStoredValuesAndSavesAnEditOnLeaving() {
        // Six values: three offsets, then three scales, so offsetY shows −0.25 and scaleY shows
        // 0.75.
        CalibrationStore.save(CalibrationType.ACCELEROMETER_CALIBRATION, new float[]{0.5f, -0.25f, 0.125f, 1.5f, 0.75f, 1f});
        SensorCalibrationActivity activity = openEditor();
        EditText offsetY = activity.findViewById(R.id.offsetY);
        assertEquals("-0.25", offsetY.getText().toString());
        assertEquals("0.75", ((EditText) activity.findViewById(R.id.scaleY)).getText().toString());

        // Focusing the field first makes the edit count as a user's change.
        offsetY.requestFocus();
        offsetY.setText("0.3");
        // A field with only a sign keeps its value; the camera's k1 field is saved too.
        ((EditText) activity.findViewById(R.id.offsetX)).setText("-");
        ((EditText) activity.findViewById(R.id.maxR)).setText("0.01");
        // With unsaved edits, back shows a discard dialog instead of finishing.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        AlertDialog discard = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(discard);
        // No keeps the edits.
        discard.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // x keeps 0.5 because "−" is no number, y takes 0.3 and z is untouched.
        assertArrayEquals(new float[]{0.5f, 0.3f, 0.125f}, CalibrationStore.load().getOffsets(), 0);
        // The k1 value from the maxR field is stored at index 4.
        assertEquals(0.01f, CalibrationStore.load().getPointsAtIndex()[4], 0);
    }

    @Test
    public void aFinishedCameraCalibrationLetsTheCameraSensorsStart() {
        // Saving the success marker needs no values, so null is passed.
        CalibrationStore.save(CalibrationType.FULL_CALIBRATION_SUCCESS, null);
        // ComponentManager refuses a key that requires a configuration unless this reads TRUE.
        for (String key : new String[]{"Position", "Line"}) {
            assertEquals(Boolean.TRUE, SelectionHelper.lookupValueByName(key, cfg -> ((SensorConfig) cfg).isCalibrated()));
        }
        // The store as a whole also reports a completed calibration.
        assertTrue(CalibrationStore.isCalibrated());
    }
}
