/*
 * Declares the method that injects dependencies into the SerialSensorApp instance.
 */
package app.sensor2;

import com.daldenia.serialsensor.application.SerialSensorApp;

public interface AppInjector {
    void inject(SerialSensorApp serialSensorApp);
 }
