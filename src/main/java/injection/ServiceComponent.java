/*
 * Hilt service component: injecting a ComponentService hands it a ComponentManager made by
 * ComponentManagerFactory from this component's SensorState. The Builder first receives the
 * service, then build() wraps that service's application context in a SensorState, so the
 * components the manager creates are built on that context.
 */
package injection;

import android.app.Service;

import app.sensor2.BaseSensorComponent;

import com.daldenia.serialsensor.framework.ComponentManagerFactory;
import com.daldenia.serialsensor.framework.ComponentService;
import com.daldenia.serialsensor.framework.ComponentServiceInjector;

import dagger.hilt.android.internal.builders.ServiceComponentBuilder;

/**
 * The Hilt service component: each service gets a new ComponentManager that creates its
 * components on the application context.
 */
public final class ServiceComponent extends BaseSensorComponent {
    private final SensorState sensorState;

    ServiceComponent(SensorState sensorState) {
        this.sensorState = sensorState;
    }

    @Override
    public void inject(ComponentService componentService) {
        ComponentServiceInjector.inject(componentService, ComponentManagerFactory.create(sensorState));
    }

    /**
     * What the singleton component's serviceComponentBuilder() hands out.
     */
    public static final class Builder implements ServiceComponentBuilder {
        private Service service;

        @Override
        public ServiceComponentBuilder service(Service service) {
            this.service = service;
            return this;
        }

        @Override
        public ServiceComponent build() {
            // service(...) must be called before build(): with no service set, service is null and
            // getApplicationContext throws NullPointerException.
            return new ServiceComponent(new SensorState(service.getApplicationContext()));
        }
    }
}
