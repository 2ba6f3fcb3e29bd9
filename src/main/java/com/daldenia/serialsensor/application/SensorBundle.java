package com.daldenia.serialsensor.application;

import app.sensor2.SensorCatalog;
import app.sensor2.SensorPreferences;

/**
 * What the application component hands the screens: the sensor settings and the catalogue of the
 * device's sensors and features.
 */
public class SensorBundle {
    private final SensorPreferences preferences;
    private final SensorCatalog catalog;

    public SensorBundle(SensorPreferences preferences, SensorCatalog catalog) {
        this.preferences = preferences;
        this.catalog = catalog;
    }

    public SensorPreferences getPreferences() {
        return preferences;
    }

    public SensorCatalog getCatalog() {
        return catalog;
    }
}
