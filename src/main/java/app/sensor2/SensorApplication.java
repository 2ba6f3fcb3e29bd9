/*
 * Application base class that sets up Firebase with Play Integrity App Check and installs the
 * process-wide EventBus using a generated subscriber index. Only then does it publish itself as
 * the static instance. The component getters look up Hilt entry points on this application and
 * return what those interfaces expose.
 */
package app.sensor2;

import android.app.Application;
import app.renderscript.SubscriberIndex;
import com.daldenia.serialsensor.application.SensorBundle;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory;

import dagger.hilt.EntryPoints;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

import versioncheck.VersionSource;

public abstract class SensorApplication extends Application {
    private static SensorApplication instance;

    public static SensorApplication getInstance() {
        // Null until onCreate has run to its end.
        return instance;
    }


    public interface AppComponentProvider {
        SensorBundle getAppComponent();
    }

    public interface DataComponentProvider {
        VersionSource getDataComponent();
    }

    public SensorBundle getAppComponent() {
        // EntryPoints.get resolves against this application's component on every call; nothing is
        // cached here.
        AppComponentProvider provider = EntryPoints.get(this, AppComponentProvider.class);
        return provider.getAppComponent();
    }

    public VersionSource getDataComponent() {
        DataComponentProvider provider = EntryPoints.get(this, DataComponentProvider.class);
        return provider.getDataComponent();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before FirebaseAppCheck.getInstance(), which works on the default FirebaseApp
        // set up here.
        FirebaseApp.initializeApp(this);
        FirebaseAppCheck settings = FirebaseAppCheck.getInstance();
        settings.installAppCheckProviderFactory(PlayIntegrityAppCheckProviderFactory.getInstance());
        settings.setTokenAutoRefreshEnabled(true);
        try {
            EventBus.builder().addIndex(new SubscriberIndex()).installDefaultEventBus();
        } catch (EventBusException e) {
            // The process already has its default bus (the application was started again in it,
            // as under Robolectric): that bus keeps serving.
        }
        // Set last, so getInstance returns the application only after its setup has finished.
        instance = this;
    }
}
