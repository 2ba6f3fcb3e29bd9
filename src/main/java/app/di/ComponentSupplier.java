package app.di;

import com.daldenia.serialsensor.framework.ComponentService;

/**
 * Injects the service's fields; the service component implements it.
 */
public interface ComponentSupplier {
    void inject(ComponentService componentService);
}
