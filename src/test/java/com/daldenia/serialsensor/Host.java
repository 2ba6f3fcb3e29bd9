package com.daldenia.serialsensor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What Android does and Robolectric leaves out: binding to a service of the app creates it and
 * hands its binder over. Returns the services made.
 */
final class Host {

    static Service[] bindServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceInfo[] infos = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        Service[] services = new Service[infos == null ? 0 : infos.length];
        for (int i = 0; i < services.length; i++) {
            Class<? extends Service> type = Class.forName(infos[i].name).asSubclass(Service.class);
            Intent intent = new Intent(app, type);
            services[i] = Robolectric.buildService(type, intent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), services[i].onBind(intent));
        }
        return services;
    }
}
