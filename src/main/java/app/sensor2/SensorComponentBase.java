package app.sensor2;

/**
 * Combines both providers that SensorApplication looks up, plus AppInjector, into one type.
 */
public abstract class SensorComponentBase implements SensorApplication.AppComponentProvider,
        SensorApplication.DataComponentProvider,
        AppInjector,
        dagger.hilt.android.internal.managers.c_2.a_2,
        c4.a_2 {
}
