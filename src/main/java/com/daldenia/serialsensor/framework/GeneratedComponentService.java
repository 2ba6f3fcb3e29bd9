/*
 * Supplies a Service with a lazily built dependency component and injects the service once during
 * onCreate. getComponentManager uses double-checked locking on a volatile field, so only one
 * ServiceComponentManager is created even with concurrent callers. generatedComponent delegates to
 * it.
 */
package com.daldenia.serialsensor.framework;

import android.app.Service;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import injection.ServiceComponent;

abstract class GeneratedComponentService extends Service implements GeneratedComponentManager<Object> {

    private final Object componentManagerLock = new Object();
    private volatile dagger.hilt.android.internal.managers.ServiceComponentManager componentManager;
    private boolean injected = false;

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    public final dagger.hilt.android.internal.managers.ServiceComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected dagger.hilt.android.internal.managers.ServiceComponentManager createComponentManager() {
        return new dagger.hilt.android.internal.managers.ServiceComponentManager(this);
    }

    protected void inject() {
        // The injected flag keeps a repeated inject call from injecting again.
        if (!injected) {
            injected = true;
            ServiceComponent component = (ServiceComponent) generatedComponent();
            ComponentService service = UnsafeCasts.unsafeCast(this);
            component.inject(service);
        }
    }

    @Override
    public void onCreate() {
        // Injection runs before super.onCreate, so fields are set before the base lifecycle
        // continues.
        inject();
        super.onCreate();
    }
}
