package com.daldenia.serialsensor.framework;

import e4.a_2;

import injection.SensorState;

public abstract class ComponentManagerFactory implements a_2 {

    /**
     * Returns a new manager on every call. Its constructor registers it on the bus.
     */
    public static ComponentManager create(SensorState sensorState) {
        return new ComponentManager(sensorState);
    }
}
