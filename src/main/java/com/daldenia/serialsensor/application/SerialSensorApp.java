package com.daldenia.serialsensor.application;

import app.sensor2.AppInjector;
import app.sensor2.SensorApplication;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

/**
 * The application (the manifest names it): it holds the singleton component, so that
 * EntryPoints.get finds the providers SensorApplication looks up.
 */
public class SerialSensorApp extends SensorApplication implements GeneratedComponentManager<Object> {
    private final ApplicationComponentManager componentManager = new ApplicationComponentManager(() -> new DaggerSensorComponent(this));

    @Override
    public Object generatedComponent() {
        return componentManager.generatedComponent();
    }

    @Override
    public void onCreate() {
        ((AppInjector) generatedComponent()).inject(this);
        super.onCreate();
    }
}
