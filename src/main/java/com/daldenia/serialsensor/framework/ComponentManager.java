/*
 * Keeps the set of sensor controllers in line with the current selection, wires them together and
 * tracks when they have all started or stopped. Controllers are built through the SensorState from
 * CalibrationKey values. onSurfaceAvailable or switchCalibration then adds missing dependencies,
 * links listeners, inputs and the frame factory, hands out handlers from shared named threads, and
 * starts each controller. ConfigurationChangedEvent callbacks add or remove controllers as items
 * are toggled, keeping at most one enabled sink and one enabled hardware feature other than CSV
 * and Network. ComponentStateEvent callbacks count starts and stops against expectedCount to flip
 * ready and processing and post SystemEvents, and release unregisters and tears everything down.
 */
package com.daldenia.serialsensor.framework;

import app.config.CalibrationKey;

import app.config.SensorConfig;

import app.camera2.SelectionHelper;

import app.sensor.SpeedSensor;

import app.sensor2.SensorCatalog;

import app.ui.ContentAnalytics;

import app.ui.DialogConfig;

import app.usb.BluetoothSensor;

import android.content.Context;

import com.daldenia.serialsensor.R;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.renderscript.RenderScript;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import events.CalibrationEvent;

import events.ComponentStateEvent;

import events.ConfigurationChangedEvent;

import events.PermissionRequestEvent;

import events.SystemEvent;

import injection.SensorState;

public class ComponentManager {
    /**
     * Controllers for the selected items; startComponents on this list also appends their
     * dependencies to it in place.
     */
    private final ArrayList activeComponents;
    /**
     * Holds the calibrator started by switchCalibration, kept apart from activeComponents so
     * stopCalibration can drop it on its own.
     */
    private final ArrayList calibrationComponents;
    /**
     * HandlerThreads shared by name across all starts; one is created per distinct thread name,
     * and they are only quit in release.
     */
    private final ArrayList handlerThreads;
    private final SensorState contextProvider;
    /**
     * Set once every started controller has reported in, and also by endSession; while it is set,
     * stop events are counted toward the shutdown total.
     */
    private boolean ready = false;
    /**
     * True from startComponents until the last start event arrives; only then are start events
     * counted.
     */
    private boolean processing = false;
    private RenderScript renderScript;
    /**
     * The two start values differ, so no start event seen before the first startComponents can
     * make the counts equal.
     */
    private int expectedCount = 999;
    private int readyCount = 1000;

    /**
     * Registers for configuration and state events, then creates controllers for every usable item
     * whose permissions are granted.
     */
    ComponentManager(SensorState contextProvider) {
        this.contextProvider = contextProvider;
        activeComponents = new ArrayList();
        calibrationComponents = new ArrayList();
        handlerThreads = new ArrayList();
        EventBus.getDefault().register(this);
        refreshEnabledComponents();
    }

    /**
     * Used when a sink is enabled: true for any enabled sink whose key differs from key.
     */
    private static boolean isOtherEnabledSink(CalibrationKey key, CalibrationKey other) {
        return !other.equals(key) && SelectionHelper.isItemEnabled(other) && other.isSink();
    }

    private static boolean isDifferent(CalibrationKey key, CalibrationKey other) {
        return !other.equals(key);
    }

    private static boolean isNotCsvType(CalibrationKey other) {
        return !other.equals(CalibrationKey.CSV);
    }

    private static boolean isNotNetworkType(CalibrationKey other) {
        return !other.equals(CalibrationKey.Network);
    }

    /**
     * No-op click handler for the GPS notice dialog.
     */
    private static void ignoreDialogClick(DialogInterface dialogInterface, int index) {
    }

    /**
     * Used as a permission-request callback; it reposts an enable event so
     * componentConfigurationChanged tries the item again.
     */
    private static void postEnableRequest(CalibrationKey key) {
        EventBus.getDefault().post(new ConfigurationChangedEvent(key.getId(), true));
    }

    private static boolean isSame(CalibrationKey key, CalibrationKey other) {
        return other.equals(key);
    }

    private static boolean alwaysTrue(CalibrationKey ignored) {
        return true;
    }

    private static boolean isNotHardware(CalibrationKey other) {
        return !other.isHardware();
    }

    /**
     * Destroys and removes every active controller through a predicate that matches all keys.
     */
    private void stopAllComponents() {
        Predicate always = given -> ComponentManager.alwaysTrue((CalibrationKey) given);
        stopMatching(always);
    }

    /**
     * Iterates a copy so items can be removed from target during the loop.
     */
    private void removeHardwareComponents(ArrayList target) {
        ArrayList<SensorBaseController> snapshot = new ArrayList<>(target);
        for (SensorBaseController item : snapshot) {
            CalibrationKey key = item.getKey();
            if (key.isHardware()) {
                target.remove(item);
            }
        }
    }

    /**
     * Builds and starts a controller graph from list, which is extended in place with the
     * dependencies it needs.
     */
    private void startComponents(List list, SurfaceTexture texture) {
        processing = true;
        // Resetting readyCount while processing is set lets onComponentStateEvent count this start
        // from zero.
        readyCount = 0;
        renderScript = RenderScript.create(contextProvider.getContext());
        // The snapshot is taken before addDependencies, so only controllers in the list at entry
        // get the frame factory as a listener.
        ArrayList nonHardware = new ArrayList<>(list);
        removeHardwareComponents(nonHardware);
        // Dependencies must be in the list before the linking steps, because those steps only
        // search within list.
        addDependencies(list);
        linkDependentComponents(list);
        linkInputs(list);
        linkFrameFactory(list, nonHardware);
        setupHandlers(list);
        // Read after dependencies were added, so their start events count toward the total as
        // well.
        expectedCount = list.size();
        startControllers(list, texture);
    }

    /**
     * Each controller starts with a preview key built from its CalibrationKey and the texture, and
     * with the shared RenderScript.
     */
    private void startControllers(List list, SurfaceTexture texture) {
        for (Object next : list) {
            SensorBaseController controller = (SensorBaseController) next;
            CalibrationKey key = controller.getKey();
            controller.start(SelectionHelper.createPreviewKey(key, texture), renderScript);
        }
    }

    /**
     * Iterator.remove lets matching controllers be destroyed and dropped during the loop without a
     * ConcurrentModificationException.
     */
    private void stopMatching(Predicate predicate) {
        Iterator it = activeComponents.iterator();
        while (it.hasNext()) {
            SensorBaseController item = (SensorBaseController) it.next();
            CalibrationKey key = item.getKey();
            if (predicate.test(key)) {
                item.destroy();
                it.remove();
            }
        }
    }

    /**
     * Same removal pattern as stopMatching, but it matches any key contained in list, compared
     * with equals through List.contains.
     */
    private void removeComponentsIn(List list) {
        Iterator it = activeComponents.iterator();
        while (it.hasNext()) {
            SensorBaseController item = (SensorBaseController) it.next();
            CalibrationKey matchKey = item.getKey();
            if (list.contains(matchKey)) {
                item.destroy();
                it.remove();
            }
        }
    }

    /**
     * createComponent only builds the controller; it is not started until a surface arrives.
     */
    private void addComponent(CalibrationKey key) {
        SensorBaseController controller = contextProvider.createComponent(key);
        activeComponents.add(controller);
    }

    /**
     * Repeats passes until a pass adds nothing, so dependencies of dependencies are pulled in too.
     * Example: if A needs B and B needs C, pass one adds B, pass two adds C, and pass three adds
     * nothing and ends the loop. Both list and missing are checked, so a key needed twice in one
     * pass is created once.
     */
    private void addDependencies(List list) {
        boolean added = true;
        while (added) {
            added = false;
            ArrayList missing = new ArrayList();
            for (Object item : list) {
                SensorBaseController controller = (SensorBaseController) item;
                List deps = controller.getKey().getDependencies();
                for (Object depObj : deps) {
                    CalibrationKey dep = (CalibrationKey) depObj;
                    boolean notInList = isMissing(list, dep) & isMissing(missing, dep);
                    if (notInList) {
                        SensorBaseController depController = contextProvider.createComponent(dep);
                        missing.add(depController);
                        added = true;
                    }
                }
            }
            // New controllers join list only after each pass, so the for loop never sees list
            // change while it iterates.
            list.addAll(missing);
        }
    }

    /**
     * Runs at construction and on reload; an item lacking any permission is switched off in the
     * selection instead of being added.
     */
    private void refreshEnabledComponents() {
        List usable = SelectionHelper.getUsableItems();
        for (Object item : usable) {
            CalibrationKey key = (CalibrationKey) item;
            List permissions = key.getPermissions();
            boolean allPermitted = true;
            for (Object permObj : permissions) {
                String permission = (String) permObj;
                Context context = contextProvider.getContext();
                Objects.requireNonNull(context);
                int state = ContextCompat.checkSelfPermission(context, permission);
                if (state != PackageManager.PERMISSION_GRANTED) {
                    allPermitted = false;
                    break;
                }
            }
            // Bluetooth also needs the adapter enabled, not just its permissions.
            if (key.equals(CalibrationKey.Bluetooth)) {
                allPermitted = allPermitted && BluetoothSensor.isBluetoothEnabled(contextProvider.getContext());
            }
            if (allPermitted) {
                addComponent(key);
            } else {
                SelectionHelper.setOptionEnabled(key.getId(), false);
            }
        }
    }

    /**
     * Makes each dependency notify the controller that depends on it; a dependency not found in
     * list is skipped.
     */
    private void linkDependentComponents(List list) {
        for (Object item : list) {
            SensorBaseController controller = (SensorBaseController) item;
            for (Object depObj : controller.getKey().getDependencies()) {
                CalibrationKey dep = (CalibrationKey) depObj;
                SensorBaseController found = findComponent(list, dep);
                if (found != null) {
                    found.addListener(controller);
                }
            }
        }
    }

    /**
     * Registers the frame factory controller as a listener of each non-hardware controller; the
     * lookup gives the same result for every item.
     */
    private void linkFrameFactory(List list, ArrayList nonHardware) {
        for (Object item : nonHardware) {
            SensorBaseController controller = (SensorBaseController) item;
            SensorBaseController factory = findComponent(list, CalibrationKey.FrameFactory_Internal);
            controller.addListener(factory);
        }
    }

    /**
     * Gives each controller the controllers named as its inputs, skipping inputs that are not in
     * list.
     */
    private void linkInputs(List list) {
        for (Object item : list) {
            SensorBaseController controller = (SensorBaseController) item;
            List deps = controller.getKey().getInputs();
            for (Object depObj : deps) {
                CalibrationKey dep = (CalibrationKey) depObj;
                SensorBaseController found = findComponent(list, dep);
                if (found != null) {
                    controller.addInput(found);
                }
            }
        }
    }

    /**
     * Thread names are shared, so two controllers naming the same thread get handlers on the same
     * looper.
     */
    private void setupHandlers(List list) {
        for (Object item : list) {
            SensorBaseController controller = (SensorBaseController) item;
            List names = controller.getKey().getThreadNames();
            // Start a handler thread for every name that has no running thread yet
            for (Object threadName : filterNewThreadNames(handlerThreads, names)) {
                createHandlerThread(handlerThreads, (String) threadName);
            }
            // Handlers come back in the order of the names, one per matching thread.
            ArrayList handlers = collectHandlers(handlerThreads, controller.getKey().getThreadNames());
            controller.setHandlers(handlers);
        }
    }

    /**
     * Started at once so its looper exists when collectHandlers asks for it.
     */
    private void createHandlerThread(ArrayList target, String name) {
        Thread thread = new HandlerThread(name);
        thread.start();
        target.add(thread);
    }

    /**
     * Matches by reference (==), unlike containsComponent, and returns null if no controller has
     * the key.
     */
    private SensorBaseController findComponent(List list, CalibrationKey key) {
        SensorBaseController controller = null;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            SensorBaseController candidate = (SensorBaseController) it.next();
            if (candidate.getKey() == key) {
                controller = candidate;
                break;
            }
        }
        return controller;
    }

    /**
     * HandlerThread.getLooper waits until the thread's looper is prepared, so this can block
     * briefly for a newly started thread.
     */
    private ArrayList collectHandlers(List threads, List names) {
        ArrayList handlers = new ArrayList<>();
        for (Object nameObj : names) {
            String name = (String) nameObj;
            for (Object threadObj : threads) {
                HandlerThread thread = (HandlerThread) threadObj;
                String threadName = thread.getName();
                if (threadName.equals(name)) {
                    handlers.add(new Handler(thread.getLooper()));
                }
            }
        }
        return handlers;
    }

    // Removes the names of already existing threads from the given names and returns that list
    private List filterNewThreadNames(ArrayList list, List names) {
        List existing = new ArrayList<>();
        for (Object item : list) {
            HandlerThread thread = (HandlerThread) item;
            String name = thread.getName();
            existing.add(name);
        }
        names.removeAll(existing);
        return names;
    }

    /**
     * After a session ends, recreates controllers for usable items whose controller was destroyed,
     * comparing keys with equals.
     */
    private void addMissingComponents() {
        List usable = SelectionHelper.getUsableItems();
        for (Object usableObj : usable) {
            CalibrationKey key = (CalibrationKey) usableObj;
            boolean exists = false;
            for (Object activeObj : activeComponents) {
                SensorBaseController active = (SensorBaseController) activeObj;
                CalibrationKey activeKey = active.getKey();
                if (activeKey.equals(key)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                addComponent(key);
            }
        }
    }

    private boolean containsComponent(CalibrationKey key) {
        boolean contains = false;
        for (Object item : activeComponents) {
            SensorBaseController controller = (SensorBaseController) item;
            CalibrationKey itemKey = controller.getKey();
            if (itemKey.equals(key)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Compares by reference like findComponent; an empty list gives true.
     */
    private boolean isMissing(List list, CalibrationKey key) {
        boolean found = false;
        for (Object item : list) {
            SensorBaseController controller = (SensorBaseController) item;
            CalibrationKey itemKey = controller.getKey();
            if (itemKey == key) {
                found = true;
                break;
            }
        }
        return !found;
    }

    /**
     * Unregistering first keeps new events from reaching this manager while its controllers are
     * destroyed.
     */
    void release() {
        EventBus.getDefault().unregister(this);
        for (Object item : activeComponents) {
            SensorBaseController controller = (SensorBaseController) item;
            controller.destroy();
        }
        stopCalibration();
        // The handler threads end once what is due on them has run.
        for (Object item : handlerThreads) {
            ((HandlerThread) item).quitSafely();
        }
    }

    /**
     * Every active controller is destroyed before the list is rebuilt from the current selection
     * and permissions.
     */
    void reload() {
        stopAllComponents();
        refreshEnabledComponents();
    }

    /**
     * Starts the active controllers on the given texture; their dependencies are appended to
     * activeComponents.
     */
    public void onSurfaceAvailable(SurfaceTexture texture) {
        startComponents(activeComponents, texture);
    }

    /**
     * Replaces the calibrator list with the one controller for type and starts it, plus its
     * dependencies, on texture.
     */
    void switchCalibration(CalibrationEvent.CalibrationType type, SurfaceTexture texture) {
        calibrationComponents.clear();
        switch (type) {
            case ACCELEROMETER_CALIBRATION:
                SensorBaseController accel = contextProvider.createComponent(CalibrationKey.Accelerometer_Calibrator_Internal);
                calibrationComponents.add(accel);
                break;
            case GYROSCOPE_CALIBRATION:
                SensorBaseController gyro = contextProvider.createComponent(CalibrationKey.Gyroscope_Calibrator_Internal);
                calibrationComponents.add(gyro);
                break;
            case CAMERA_MATRIX:
                SensorBaseController cam = contextProvider.createComponent(CalibrationKey.Camera_Calibrator_Internal);
                calibrationComponents.add(cam);
                break;
        }
        startComponents(calibrationComponents, texture);
    }

    /**
     * Sets ready before stopping so that stop events which follow are counted toward
     * expectedCount. Non-hardware controllers are destroyed and removed, hardware ones are only
     * stopped and kept, and addMissingComponents then rebuilds the removed ones without starting
     * them.
     */
    void endSession() {
        processing = false;
        ready = true;
        Predicate isNotHardware = given -> ComponentManager.isNotHardware((CalibrationKey) given);
        stopMatching(isNotHardware);
        for (Object item : activeComponents) {
            SensorBaseController controller = (SensorBaseController) item;
            controller.stop();
        }
        addMissingComponents();
    }

    /**
     * Stops and destroys the calibrators (they leave the bus), then forgets them.
     */
    void stopCalibration() {
        for (Object item : calibrationComponents) {
            SensorBaseController controller = (SensorBaseController) item;
            controller.destroy();
        }
        calibrationComponents.clear();
    }

    /**
     * Runs on the main thread in posting order and writes the decision back with setOptionEnabled.
     * An item that is already active and is being enabled is left as is, and a disable destroys
     * its controller. Otherwise each check below can clear enabled, and the later checks still
     * run, so one request can post several events.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void componentConfigurationChanged(ConfigurationChangedEvent event) {
        SensorCatalog catalog = SelectionHelper.getCatalog();
        String componentName = event.getComponentName();
        boolean enabled = event.isEnabled();
        CalibrationKey key = SelectionHelper.parseItem(componentName);
        boolean contains = containsComponent(key);
        if (contains || !enabled) {
            if (!enabled) {
                Predicate isSame = given -> ComponentManager.isSame(key, (CalibrationKey) given);
                stopMatching(isSame);
            }
        } else {
            // Only one sink may be enabled: enabling this one switches off and destroys every
            // other enabled sink.
            if (key.isSink()) {
                List sensors = catalog.getSensors();
                List otherSinks = SelectionHelper.filter(sensors, given -> ComponentManager.isOtherEnabledSink(key, (CalibrationKey) given));
                boolean hasSink = !otherSinks.isEmpty();
                if (hasSink) {
                    SelectionHelper.disableAll(otherSinks);
                    removeComponentsIn(otherSinks);
                }
            }
            // Enabling a hardware item switches off every other enabled feature except CSV and
            // Network; CSV and Network themselves skip this step.
            if (key.isHardware()) {
                boolean isNotCsv = !CalibrationKey.CSV.equals(key);
                if (isNotCsv && !CalibrationKey.Network.equals(key)) {
                    List features = catalog.getFeatures();
                    List matches = SelectionHelper.toFilterList(features)
                            .removeNonMatching(given -> SelectionHelper.isItemEnabled((CalibrationKey) given))
                            .removeNonMatching(given -> ComponentManager.isDifferent(key, (CalibrationKey) given))
                            .removeNonMatching(given -> ComponentManager.isNotCsvType((CalibrationKey) given))
                            .removeNonMatching(given -> ComponentManager.isNotNetworkType((CalibrationKey) given));
                    boolean hasEnabled = !matches.isEmpty();
                    if (hasEnabled) {
                        SelectionHelper.disableAll(matches);
                        removeComponentsIn(matches);
                    }
                }
            }
            // Speed needs location to be available; otherwise a dialog request is posted and the
            // item stays off.
            boolean isSpeedKey = key.equals(CalibrationKey.Speed);
            if (isSpeedKey) {
                Context context = contextProvider.getContext();
                boolean hasGps = SpeedSensor.isLocationAvailable(context);
                if (!hasGps) {
                    DialogConfig config = new DialogConfig(R.string.dialog_gps_off, R.string.dialog_ok, ComponentManager::ignoreDialogClick, null, null);
                    EventBus.getDefault().post(new SystemEvent(12, config));
                    enabled = false;
                }
            }
            boolean isBtKey = key.equals(CalibrationKey.Bluetooth);
            if (isBtKey) {
                Context context = contextProvider.getContext();
                boolean bleOk = BluetoothSensor.isBluetoothEnabled(context);
                if (!bleOk) {
                    EventBus.getDefault().post(new SystemEvent(8));
                    enabled = false;
                }
            }
            // The first missing permission posts a request whose callback reposts the enable
            // event, so the item is tried again when the callback runs.
            List permissions = key.getPermissions();
            for (Object permObj : permissions) {
                String permission = (String) permObj;
                Context context = contextProvider.getContext();
                Objects.requireNonNull(context);
                int state = ContextCompat.checkSelfPermission(context, permission);
                if (state != PackageManager.PERMISSION_GRANTED) {
                    EventBus.getDefault().post(new PermissionRequestEvent(permission, () -> ComponentManager.postEnableRequest(key)));
                    enabled = false;
                    break;
                }
            }
            // Only an explicit false from the calibration lookup blocks the item; null or any
            // other result lets it through.
            if (enabled && key.requiresConfig()) {
                Object calibrated = SelectionHelper.lookupValueByName(componentName, cfg -> ((SensorConfig) cfg).isCalibrated());
                boolean notCalibrated = Boolean.FALSE.equals(calibrated);
                if (notCalibrated) {
                    EventBus.getDefault().post(new SystemEvent(7));
                    enabled = false;
                }
            }
            if (enabled) {
                addComponent(key);
                ContentAnalytics.logSelectItem(contextProvider.getContext(), componentName);
            }
        }
        // Reached on every path, so the selection ends up holding the value decided here before
        // the SystemEvent is posted.
        SelectionHelper.setOptionEnabled(key.getId(), enabled);
        EventBus.getDefault().post(new SystemEvent(9));
    }

    // Counts started components until all are running and stopped components until all are down
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onComponentStateEvent(ComponentStateEvent event) {
        // Runs on the posting thread, so counts change on whichever thread sent the event.
        // Example: with expectedCount 3, the third start event while processing makes readyCount
        // 3, which sets ready, clears processing and resets the count.
        if (event.isStarted()) {
            if (processing) {
                readyCount++;
            }
            if (expectedCount == readyCount) {
                ready = true;
                processing = false;
                readyCount = 0;
                EventBus.getDefault().post(new SystemEvent(10));
            }
        } else if (ready) {
            // Stop events count only while ready; when the count reaches expectedCount, the
            // RenderScript made in startComponents is destroyed.
            readyCount++;
            if (expectedCount == readyCount) {
                ready = false;
                readyCount = 0;
                renderScript.destroy();
                EventBus.getDefault().post(new SystemEvent(11));
            }
        }
    }

    boolean isReady() {
        return ready;
    }

    public boolean isProcessing() {
        return processing;
    }

    /**
     * Reads only SelectionHelper, not the controllers: true when some item has enabled children.
     */
    boolean isSensorReady() {
        return SelectionHelper.hasItemsWithEnabledChildren();
    }

    /**
     * Takes Object, so the lambdas over CalibrationKey must cast.
     */
    interface Predicate {
        boolean test(Object value);
    }
}
