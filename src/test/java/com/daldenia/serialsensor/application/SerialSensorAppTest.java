/*
 * Checks the application object that Robolectric creates. It is the SensorApplication singleton
 * and hands out one cached component bundle whose preferences, sensor catalog and help data work.
 * Running onCreate a second time leaves the default EventBus in place.
 */
package com.daldenia.serialsensor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;

import app.config.CalibrationKey;
import app.sensor2.SensorApplication;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import versioncheck.TestDatabase;

@RunWith(RobolectricTestRunner.class)
public class SerialSensorAppTest {

    @Test
    public void startedAppHandsOutPreferencesCatalogueAndHelp() throws Exception {
        SensorApplication app = SensorApplication.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), app);
        SensorBundle bundle = app.getAppComponent();
        // The same bundle comes back on a second call, so preferences set through one reference
        // are seen through the other.
        assertSame(bundle, app.getAppComponent());
        bundle.getPreferences().setAutoStart("Accelerometer", true);
        assertTrue(bundle.getPreferences().isAutoStart("Accelerometer"));
        List<?> items = bundle.getCatalog().getAllItems();
        // The catalog ends with the CSV and Network outputs, in that order.
        assertEquals(List.of(CalibrationKey.CSV, CalibrationKey.Network), items.subList(items.size() - 2, items.size()));

        // Selects the canned data that fetchHelp reads; its callback is checked only after the
        // main looper has been idled.
        TestDatabase.use(TestDatabase.TWO_QUESTIONS);
        List<Object> results = new ArrayList<>();
        app.getDataComponent().fetchHelp(results::add);
        shadowOf(Looper.getMainLooper()).idle();
        // One callback call delivering a single list of question-and-answer pairs.
        assertEquals(List.of(List.of(new Pair<>("How to pair?", "Open Bluetooth."), new Pair<>("Which baud rate?", "115200 by default."))), results);
    }

    @Test
    public void secondStartKeepsTheDefaultBus() {
        EventBus bus = EventBus.getDefault();
        // A second onCreate must not replace the default bus, so subscribers registered earlier
        // stay on the bus that posts.
        SensorApplication.getInstance().onCreate();
        assertSame(bus, EventBus.getDefault());
    }
}
