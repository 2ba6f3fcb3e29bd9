/*
 * Stores the given manager in the service's session field.
 */
package com.daldenia.serialsensor.framework;

public abstract class ComponentServiceInjector {

    public static void inject(ComponentService component, ComponentManager manager) {
        component.session = manager;
    }
}
