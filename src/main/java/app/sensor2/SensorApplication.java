package app.sensor2;

import android.app.Application;
import app.renderscript.SubscriberIndex;
import com.daldenia.serialsensor.application.SensorBundle;
import versioncheck.VersionSource;

public abstract class SensorApplication extends Application {
    private static SensorApplication instance;

    /**
     * Returns null until onCreate has finished its setup steps.
     */
    public static SensorApplication getInstance() {
        return instance;
    }


    public interface AppComponentProvider {
        SensorBundle getAppComponent();
    }

    public interface DataComponentProvider {
        VersionSource getDataComponent();
    }

    /**
     * The lookup runs on every call; nothing is cached here.
     */
    public SensorBundle getAppComponent() {
        AppComponentProvider provider = X3.a_2.a(this, AppComponentProvider.class);
        return provider.getAppComponent();
    }

    public VersionSource getDataComponent() {
        DataComponentProvider provider = X3.a_2.a(this, DataComponentProvider.class);
        return provider.getDataComponent();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        g2.f_2.q(this);
        j2.e_2 settings = j2.e_2.c();
        settings.e(p2.b_2.b());
        settings.f(true);
        a5.c_2.b().a(new SubscriberIndex()).e();
        // Assigned last, so getInstance() still returns null while the setup calls above run.
        instance = this;
    }
}
