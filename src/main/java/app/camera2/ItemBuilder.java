/*
 * Wraps CalibrationKey entries from SelectionHelper in SensorInfo views for three lists: visible
 * features, visible active sensors, and enabled sensors.
 */
package app.camera2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.config.CalibrationKey;
import sensor.info.SensorInfo;

public abstract class ItemBuilder {
    public static List<SensorInfo> createVisibleViews(Context context) {
        List<SensorInfo> views = new ArrayList<>();

        // getItems yields the catalog's features, while createPreviewViews walks getActiveItems,
        // the sensors.
        for (CalibrationKey sensor : SelectionHelper.getItems()) {
            if (sensor.isVisible()) {
                views.add(new SensorInfo(sensor, context));
            }
        }

        return views;
    }

    public static List<SensorInfo> createPreviewViews(Context context) {
        List<SensorInfo> views = new ArrayList<>();

        for (CalibrationKey sensor : SelectionHelper.getActiveItems()) {
            if (sensor.isVisible()) {
                views.add(new SensorInfo(sensor, context));
            }
        }

        return views;
    }

    public static List<SensorInfo> createEnabledViews(Context context) {
        List<SensorInfo> views = new ArrayList<>();
        List<CalibrationKey> items = SelectionHelper.getEnabledItems();

        // When any active sensor has a camera-using child with auto-start on, only the first such
        // sensor becomes a view; otherwise every enabled sensor gets one.
        if (SelectionHelper.hasItemsWithEnabledChildren()) {
            views.add(new SensorInfo(SelectionHelper.getItemsWithEnabledChildren().get(0), context));
        } else {

            for (CalibrationKey sensor : items) {
                views.add(new SensorInfo(sensor, context));
            }
        }

        return views;
    }
}
