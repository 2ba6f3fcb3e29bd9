package com.daldenia.serialsensor.application;

import android.content.Context;

import app.sensor2.DatabaseProvider;
import app.sensor2.SensorCatalog;
import app.sensor2.SensorComponentBase;
import app.sensor2.SensorPreferences;

import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.internal.DoubleCheck;

import injection.ServiceComponent;

import javax.inject.Provider;

import versioncheck.FirebaseVersionSource;
import versioncheck.VersionSource;

/**
 * The application's singleton component, as Dagger would generate it from the Hilt glue: one
 * SensorBundle and one FirebaseVersionSource per application, each made on first use.
 */
final class DaggerSensorComponent extends SensorComponentBase {
    private final Provider<SensorBundle> appComponent;
    private final Provider<VersionSource> dataComponent;

    DaggerSensorComponent(Context context) {
        appComponent = DoubleCheck.provider(() -> new SensorBundle(new SensorPreferences(context), new SensorCatalog(context)));
        dataComponent = DoubleCheck.provider(() -> new FirebaseVersionSource(DatabaseProvider.getDatabase()));
    }

    @Override
    public SensorBundle getAppComponent() {
        return appComponent.get();
    }

    @Override
    public VersionSource getDataComponent() {
        return dataComponent.get();
    }

    /** SerialSensorApp has no injected fields. */
    @Override
    public void inject(SerialSensorApp serialSensorApp) {
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
        return new ServiceComponent.Builder();
    }
}
