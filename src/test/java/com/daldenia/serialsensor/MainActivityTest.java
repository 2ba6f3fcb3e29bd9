/*
 * Robolectric tests of the main screen on a device that reports Bluetooth, an accelerometer and a
 * light sensor. Each test binds the app's services through Host, launches MainActivity and drives
 * it by clicking rows in the pager's lists. Helpers find the RecyclerView of each page by walking
 * the view tree and pick a row by the text of one of its views. Most UI reactions are posted to
 * the paused main looper, so tests advance it explicitly. Tests that involve component or
 * connection threads alternate real sleeps with looper idling. The test instance itself subscribes
 * to SystemEvent to capture the connected device.
 */
package com.daldenia.serialsensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daldenia.serialsensor.framework.ComponentService;
import com.daldenia.serialsensor.userinterface.customviews.ConnectionStatus;
import com.daldenia.serialsensor.userinterface.intro.Intro;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.camera2.ItemBuilder;
import app.camera2.SelectionHelper;
import app.config.CalibrationKey;
import events.BluetoothEvent;
import events.SystemEvent;
import widgets.LoadingDialog;

/**
 * The main screen with the session service bound, as on a phone with Bluetooth and an
 * accelerometer.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers from Host.bindServices, kept so that tearDown can destroy each one; the session
     * test drives the first of them with the captured start intent.
     */
    private List<ServiceController<?>> services;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The sensor catalog is made on first use, after this.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        // Both sensors are added before the activity is built. The light sensor lets the session
        // test check which selected sensor gets charted.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        // Binders are registered before the activity starts, so the binding it requests can be
        // answered.
        services = new ArrayList<>(Host.bindServices());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs the work that setup() posted to the main looper without advancing its clock.
        idle(0);
    }

    @After
    public void tearDown() {
        // Only one test registers this instance. EventBus only logs when asked to unregister a
        // subscriber it never had, so the other tests pass through here too.
        EventBus.getDefault().unregister(this);
        // Tears the activity down before destroying the services it was bound to.
        controller.pause().stop().destroy();
        for (ServiceController<?> service : services) {
            service.destroy();
        }
    }

    private static void idle(long millis) {
        // Advances the paused main looper by millis and runs every task due by then; idle(0) runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Pages are indexed in depth-first view order, so page 0 is the sensors list and page 1 the
     * connections list. Both must be attached, otherwise get throws IndexOutOfBoundsException.
     */
    private RecyclerView list(int page) {
        List<RecyclerView> found = new ArrayList<>();
        collect(activity.findViewById(R.id.pager), found);
        return found.get(page);
    }

    /**
     * Recursion stops at a RecyclerView, so lists nested inside its rows are not counted as pages.
     */
    private static void collect(View view, List<RecyclerView> found) {
        if (view instanceof RecyclerView) {
            found.add((RecyclerView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** The row of the list whose key text is key. */
    private static View row(RecyclerView list, int keyId, String key) {
        // Only attached children are searched, so a row scrolled off screen is not found and the
        // AssertionError below is raised.
        for (int i = 0; i < list.getChildCount(); i++) {
            // contentEquals compares the displayed CharSequence by its characters, so a non-String
            // text still matches.
            if (key.contentEquals(((TextView) list.getChildAt(i).findViewById(keyId)).getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + key);
    }

    private void select(int page, int keyId, int boxId, CalibrationKey key) {
        // Rows are matched on the enum constant's name; for example, CalibrationKey.CSV matches
        // the row whose key text is "CSV".
        row(list(page), keyId, key.name()).findViewById(boxId).performClick();
        idle(0);
    }

    private void clickSetup() {
        // Lets 1.5 s of delayed startup work run before the tap.
        idle(1500);
        activity.findViewById(R.id.setup).performClick();
        idle(0);
    }

    private String snackbarText() {
        // The text view inside the Material snackbar currently attached to the activity's window.
        return ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void opensWithItsTabsAndLists() {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("Sensors", tabs.getTabAt(0).getText());
        assertEquals("Connections", tabs.getTabAt(1).getText());
        // The sensors list holds one row per preview view that ItemBuilder builds.
        assertEquals(ItemBuilder.createPreviewViews(app).size(), list(0).getAdapter().getItemCount());
        row(list(0), R.id.sensor_key, "Accelerometer");
        row(list(1), R.id.subtitle, "Bluetooth");
        row(list(1), R.id.subtitle, "CSV");
        // The first launch shows the intro.
        assertEquals(Intro.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void enablingAConnectionStoresItAndTheManagerChecksBluetooth() {
        select(1, R.id.subtitle, R.id.selection, CalibrationKey.CSV);
        assertTrue(SelectionHelper.isItemEnabled(CalibrationKey.CSV));
        assertTrue(((CheckBox) row(list(1), R.id.subtitle, "CSV").findViewById(R.id.selection)).isChecked());

        // Bluetooth is off: the manager asks to turn it on and leaves it unselected.
        select(1, R.id.subtitle, R.id.selection, CalibrationKey.Bluetooth);
        List<String> started = new ArrayList<>();
        // Drains every started intent, because the intro was started earlier and the enable
        // request follows it.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(next.getAction());
        }
        assertTrue(started.contains(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        assertFalse(SelectionHelper.isItemEnabled(CalibrationKey.Bluetooth));
        View bluetooth = row(list(1), R.id.subtitle, "Bluetooth");
        assertFalse(((CheckBox) bluetooth.findViewById(R.id.selection)).isChecked());
        // The Bluetooth row on screen lists the devices that a search finds.
        EventBus.getDefault().post(new BluetoothEvent().deviceFound("00:11:22:33:44:55", "Logger"));
        // Lets the posted device-found update reach the row's device list.
        idle(0);
        assertEquals("Logger", ((ListView) bluetooth.findViewById(R.id.devicesListList)).getAdapter().getItem(0));
    }

    @Test
    public void setupWithNothingSelectedAsksForNotificationsThenForASensorAndAnOutput() {
        clickSetup();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permissionNotificationsTitle), shadowOf(alert).getMessage().toString());
        // OK asks for the permission; once it is granted, the click runs again.
        idle(1500);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // Robolectric records the permission request instead of showing a system dialog. The test
        // therefore grants the permission and feeds the result back by hand.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle(0);
        assertEquals(activity.getString(R.string.snackNoConnection), snackbarText());
        // Each outcome of the setup button is logged as the item of a select_content event.
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
        // The outcome name sits under item_id in the bundle of the last recorded event.
        assertEquals("NoSensorOrConnection", analytics.events.get(analytics.events.size() - 1).second.getString("item_id"));
    }

    @Test
    public void setupWithASensorAndAnOutputStartsASession() throws InterruptedException {
        // Granting this up front skips the notification dialog, so the setup tap goes straight to
        // starting a session.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        select(0, R.id.sensor_key, R.id.sensor_enabled, CalibrationKey.Accelerometer);
        // Two sensors are selected so that the chart check below can tell which of them is
        // plotted.
        select(0, R.id.sensor_key, R.id.sensor_enabled, CalibrationKey.Light);
        select(1, R.id.subtitle, R.id.selection, CalibrationKey.CSV);
        clickSetup();

        // Robolectric records startService rather than delivering it, so the intent is replayed on
        // the bound service by hand.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ComponentService.class.getName(), started.getComponent().getClassName());
        ServiceController<?> service = services.get(0);
        // Calls onStartCommand with flags 0 and start id 1.
        service.withIntent(started).startCommand(0, 1);
        // The screen hands the service its preview; once every component runs, the dialog says so.
        TextView status = null;
        // The components start on their own threads: each round gives them as much real time.
        for (int i = 0; i < 50; i++) {
            // A real sleep lets the component threads progress, and idle then runs what they
            // posted to the main looper.
            Thread.sleep(100);
            idle(100);
            // Read again each round so the check follows the dialog currently shown.
            LoadingDialog dialog = (LoadingDialog) ShadowAlertDialog.getLatestDialog();
            status = dialog.findViewById(R.id.loading_status);
            if (activity.getString(R.string.loadingRunning).contentEquals(status.getText())) {
                break;
            }
        }
        // After up to 50 rounds, about 5 s of real time, this fails with the last status text if
        // it never reads as running.
        assertEquals(activity.getString(R.string.loadingRunning), status.getText().toString());

        // The running dialog plots what the session's first sensor measures, and only that.
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The chart of the running dialog reached above.
        LineChart chart = ShadowAlertDialog.getLatestDialog().findViewById(R.id.loading_chart);
        // Keeps sending accelerometer samples, at most 50 times, until the chart holds an entry.
        for (int i = 0; i < 50 && (chart.getData() == null || chart.getData().getEntryCount() == 0); i++) {
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{1f, 2f, 3f}).build(), accelerometer);
            Thread.sleep(100);
            idle(100);
        }
        Sensor light = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(light).setValues(new float[]{321.5f}).build(), light);
        Thread.sleep(300);
        idle(300);
        // A total of 3 entries, the x, y and z of an accelerometer sample, shows that the light
        // reading added none.
        assertEquals(3, chart.getData().getEntryCount());
        // The value fields show the sample's components as text; 1f appears as "1.0".
        assertEquals("1.0", ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.loading_value_0)).getText().toString());
        assertEquals("2.0", ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.loading_value_1)).getText().toString());
    }

    @Test
    public void setupTappedBeforeTheServiceIsBoundStartsTheService() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        select(0, R.id.sensor_key, R.id.sensor_enabled, CalibrationKey.Accelerometer);
        select(1, R.id.subtitle, R.id.selection, CalibrationKey.CSV);
        // A fresh screen whose binding to the service has not come back yet.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        activity = controller.get();
        // Cleared so that only a start caused by this click can satisfy the assertion.
        shadowOf(app).clearStartedServices();
        activity.findViewById(R.id.setup).performClick();
        assertEquals(ComponentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aTapOutsideTheConnectingPopupClosesIt() {
        // A select event opens the connecting popup.
        EventBus.getDefault().post(new BluetoothEvent().select("AA:BB:CC:DD:EE:FF", "Arduino"));
        idle(0);
        PopupWindow connecting = shadowOf(app).getLatestPopupWindow();
        assertTrue(connecting.isShowing());
        // ACTION_OUTSIDE is the event a window receives for a tap outside its bounds.
        connecting.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertFalse(connecting.isShowing());
    }

    /**
     * Volatile because the subscriber runs on whichever thread posts the event, which can be a
     * connection thread.
     */
    private volatile BluetoothEvent.BluetoothDeviceInfo connected;

    @Subscribe
    public void onSystemEvent(SystemEvent event) {
        if (event.getType() == 3) {
            connected = (BluetoothEvent.BluetoothDeviceInfo) event.getPayload();
        }
    }

    @Test
    public void theBluetoothListConnectsTheDeviceTappedAndTheLinkOutlivesTheScreen() throws InterruptedException {
        // Scan, connect and location permissions are granted and the shadow adapter is switched
        // on. Selecting Bluetooth then does not ask to enable it, unlike in the earlier test.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        select(1, R.id.subtitle, R.id.selection, CalibrationKey.Bluetooth);
        assertEquals(activity.getString(R.string.status_disconnected), activity.getSupportActionBar().getSubtitle().toString());
        // Each refresh of the paired list replaces its rows and the addresses behind them.
        EventBus.getDefault().post(new BluetoothEvent().bondedDevices(Collections.singleton(new BluetoothEvent.BluetoothDeviceInfo("AA:BB:CC:DD:EE:FF", "Arduino")), null));
        // After two refreshes in a row, item 0 must be the second device, 11:22:33:44:55:66, not
        // the first.
        EventBus.getDefault().post(new BluetoothEvent().bondedDevices(Collections.singleton(new BluetoothEvent.BluetoothDeviceInfo("11:22:33:44:55:66", "Logger")), null));
        idle(0);
        ListView paired = row(list(1), R.id.subtitle, "Bluetooth").findViewById(R.id.selectedListList);
        // Registered only now, so events from earlier steps cannot set connected.
        EventBus.getDefault().register(this);
        paired.performItemClick(null, 0, 0);
        // Polls up to 50 times, 100 ms of real time plus 100 ms of looper time each, while the
        // connection is made.
        for (int i = 0; i < 50 && !ConnectionStatus.isConnected(); i++) {
            Thread.sleep(100);
            idle(100);
        }
        assertEquals("11:22:33:44:55:66", connected.getAddress());
        assertEquals(activity.getString(R.string.status_connected), activity.getSupportActionBar().getSubtitle().toString());

        // Back on the main screen, the link is still up and a session may start.
        controller.pause().stop().restart().resume();
        idle(0);
        assertTrue(ConnectionStatus.isConnected());
        assertEquals(activity.getString(R.string.status_connected), activity.getSupportActionBar().getSubtitle().toString());
    }
}
