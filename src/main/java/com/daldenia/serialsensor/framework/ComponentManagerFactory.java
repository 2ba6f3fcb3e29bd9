/*
 * Builds ComponentManager instances; each create call returns a new manager for the given
 * SensorState.
 */
package com.daldenia.serialsensor.framework;

import dagger.internal.Factory;

import injection.SensorState;

public abstract class ComponentManagerFactory implements Factory<ComponentManager> {

    public static ComponentManager create(SensorState sensorState) {
        return new ComponentManager(sensorState);
    }
}
