/*
 * Answers which catalog items are active, enabled or camera-linked by combining the catalog and
 * preferences reached through SensorApplication's app component. Most predicates reduce to the
 * preferences' isAutoStart for an item's key, and the list queries pass them through filter, which
 * copies matching items into a new ArrayList. getActiveItems gives the catalog's sensors and
 * getItems its features; the has* methods ask whether any active sensor passes a predicate.
 * Nothing is cached, so every call reads the component again.
 */
package app.camera2;

import android.graphics.SurfaceTexture;

import java.util.ArrayList;
import java.util.List;

import app.config.CalibrationKey;
import app.config.SensorConfig;
import app.sensor2.SensorApplication;
import app.sensor2.SensorCatalog;
import app.sensor2.SensorPreferences;

public abstract class SelectionHelper {
    public static boolean hasSelectedChild() {
        // True when any active sensor passes isSelectedWithEnabledChild; the raw ItemFilter casts
        // each element, so the list must hold CalibrationKey values.
        return !filter(getActiveItems(), new ItemFilter() {
            @Override
            public final boolean matches(Object obj) {
                return SelectionHelper.isSelectedWithEnabledChild((CalibrationKey) obj);
            }
        }).isEmpty();
    }

    public static boolean isSelectedWithEnabledChild(CalibrationKey sensorKey) {
        SensorPreferences store = getStore();
        for (CalibrationKey childKey : sensorKey.getChildren()) {
            // Only usesCamera comes from the child; auto-start and the selected flag are read
            // under the parent's key, so the first camera-using child settles the answer.
            if (childKey.usesCamera() && store.isAutoStart(sensorKey.getKey()) && store.isFlagSelected(sensorKey.getKey())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isItemEnabled(CalibrationKey sensor) {
        // Same auto-start test as isUsableActiveItem, isUsableItem, isCountedItem and
        // isEnabledItem.
        return SensorApplication.getInstance().getAppComponent().getPreferences().isAutoStart(sensor.getKey());
    }

    /**
     * Writes through setAutoStart under the given key.
     */
    public static void setOptionEnabled(String key, boolean enabled) {
        SensorApplication.getInstance().getAppComponent().getPreferences().setAutoStart(key, enabled);
    }

    /**
     * True when any element is a calibrator; elements must be CalibrationKey values, or the cast
     * throws.
     */
    public static boolean containsMarked(List list) {
        return !filter(list, new ItemFilter() {
            @Override
            public final boolean matches(Object obj) {
                return ((CalibrationKey) obj).isCalibrator();
            }
        }).isEmpty();
    }

    public static boolean hasItemsWithEnabledChildren() {
        return !filter(getActiveItems(), new ItemFilter() {
            @Override
            public final boolean matches(Object obj) {
                return SelectionHelper.hasEnabledChildAndAutoStart((CalibrationKey) obj);
            }
        }).isEmpty();
    }

    /**
     * Same test as hasEnabledChild: a camera-using child plus auto-start on the parent's key,
     * without the selected flag that isSelectedWithEnabledChild also requires.
     */
    public static boolean hasEnabledChildAndAutoStart(CalibrationKey sensorKey) {
        SensorPreferences store = getStore();
        for (CalibrationKey childKey : sensorKey.getChildren()) {
            if (childKey.usesCamera() && store.isAutoStart(sensorKey.getKey())) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasUsableItems() {
        return !filter(getActiveItems(), new ItemFilter() {
            @Override
            public final boolean matches(Object obj) {
                return SelectionHelper.isUsableActiveItem((CalibrationKey) obj);
            }
        }).isEmpty();
    }

    public static boolean isUsableActiveItem(CalibrationKey sensorKey) {
        return getStore().isAutoStart(sensorKey.getKey());
    }

    /**
     * Scans the catalog's getAllItems, not only the active sensors, and keeps those with
     * auto-start on.
     */
    public static List<CalibrationKey> getUsableItems() {
        return filter(getCatalog().getAllItems(), new ItemFilter() {
            @Override
            public final boolean matches(Object obj) {
                return SelectionHelper.isUsableItem((CalibrationKey) obj);
            }
        });
    }

    public static boolean isUsableItem(CalibrationKey sensorKey) {
        return getStore().isAutoStart(sensorKey.getKey());
    }

    /**
     * Order follows getActiveItems, so ItemBuilder.createEnabledViews takes the first such sensor
     * in catalog order.
     */
    public static List<CalibrationKey> getItemsWithEnabledChildren() {
        return filter(getActiveItems(), new ItemFilter() {
            @Override
            public final boolean matches(Object obj) {
                return SelectionHelper.hasEnabledChild((CalibrationKey) obj);
            }
        });
    }

    public static boolean hasEnabledChild(CalibrationKey sensorKey) {
        SensorPreferences store = getStore();
        for (CalibrationKey childKey : sensorKey.getChildren()) {
            if (childKey.usesCamera() && store.isAutoStart(sensorKey.getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts the features from getItems, not the sensors, whose auto-start is on.
     */
    public static int countActiveItems() {
        return filter(getItems(), new ItemFilter() {
            @Override
            public final boolean matches(Object obj) {
                return SelectionHelper.isCountedItem((CalibrationKey) obj);
            }
        }).size();
    }

    public static boolean isCountedItem(CalibrationKey sensorKey) {
        return getStore().isAutoStart(sensorKey.getKey());
    }

    public static List<CalibrationKey> getItems() {
        return SensorApplication.getInstance().getAppComponent().getCatalog().getFeatures();
    }

    public static List<CalibrationKey> getEnabledItems() {
        return filter(getActiveItems(), new ItemFilter() {
            @Override
            public final boolean matches(Object obj) {
                return SelectionHelper.isEnabledItem((CalibrationKey) obj);
            }
        });
    }

    public static boolean isEnabledItem(CalibrationKey sensorKey) {
        return SensorApplication.getInstance().getAppComponent().getPreferences().isAutoStart(sensorKey.getKey());
    }

    public static List<CalibrationKey> getActiveItems() {
        return SensorApplication.getInstance().getAppComponent().getCatalog().getSensors();
    }

    /**
     * Spaces become underscores before valueOf, so "A B" looks up the constant named "A_B".
     */
    public static CalibrationKey parseItem(String name) {
        return CalibrationKey.valueOf(name.replace(" ", "_"));
    }

    /**
     * Only writes auto-start false for each key; nothing is removed from the catalog.
     */
    public static void disableAll(List<CalibrationKey> sensors) {
        SensorPreferences preferences = getStore();
        for (CalibrationKey key : sensors) {
            preferences.setAutoStart(key.getKey(), false);
        }
    }

    /**
     * Keeps the sensor names for which isSensorNameEnabled is true, in catalog order.
     */
    public static ArrayList<String> getFilteredNames() {
        return filter(getCatalog().getSensorNames(), new ItemFilter() {
            @Override
            public final boolean matches(Object obj) {
                return SelectionHelper.isFilteredName((String) obj);
            }
        });
    }

    public static boolean isFilteredName(String sensorName) {
        return SensorApplication.getInstance().getAppComponent().getPreferences().isSensorNameEnabled(sensorName);
    }

    public static SensorCatalog getCatalog() {
        return SensorApplication.getInstance().getAppComponent().getCatalog();
    }

    public static SensorPreferences getStore() {
        return SensorApplication.getInstance().getAppComponent().getPreferences();
    }

    /**
     * Unlike the config built in lookupValue, this one carries the surface texture for a preview.
     */
    public static SensorConfig createPreviewKey(CalibrationKey sensor, SurfaceTexture surfaceTexture) {
        return new SensorConfig(SensorApplication.getInstance().getAppComponent().getPreferences(), sensor.getKey(), surfaceTexture);
    }

    /**
     * Copies matching items into a new list in input order and leaves the input list unchanged.
     */
    public static <T> ArrayList<T> filter(List<T> items, ItemFilter filter) {
        ArrayList<T> result = new ArrayList<>();
        for (T item : items) {
            if (filter.matches(item)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Copies items, so removeNonMatching edits the copy and not the source list.
     */
    public static <T> FilterableList<T> toFilterList(List<T> items) {
        return new FilterableList<>(items);
    }

    /**
     * Builds a fresh SensorConfig for the key and returns the lookup's result typed as Object, so
     * callers must cast it.
     */
    public static <T> Object lookupValue(CalibrationKey sensor, Lookup<T> lookup) {
        return lookup.get(new SensorConfig(SensorApplication.getInstance().getAppComponent().getPreferences(), sensor.getKey()));
    }

    /**
     * Same as lookupValue, but keyed by a raw name string.
     */
    public static <T> Object lookupValueByName(String name, Lookup<T> lookup) {
        return lookup.get(new SensorConfig(SensorApplication.getInstance().getAppComponent().getPreferences(), name));
    }
}
