package com.daldenia.serialsensor.framework;

import android.os.Binder;

/**
 * Hands bound activities the service itself; they run in the same process.
 */
public class ServiceBinder extends Binder {
    private final ComponentService service;

    ServiceBinder(ComponentService service) {
        this.service = service;
    }

    public ComponentService getService() {
        return service;
    }
}
