package app.sensor2;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Combines both providers that SensorApplication looks up, plus AppInjector, into one type.
 */
public abstract class SensorComponentBase implements SensorApplication.AppComponentProvider,
        SensorApplication.DataComponentProvider,
        AppInjector,
        ServiceComponentManager.ServiceComponentBuilderEntryPoint,
        GeneratedComponent {
}
