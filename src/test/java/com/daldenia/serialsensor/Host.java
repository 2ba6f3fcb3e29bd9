/*
 * Registers each service declared in the app's manifest with Robolectric, so that a later
 * bindService call connects to a live instance. For each declared service it loads the class and
 * creates it. It then stores the binder from onBind against an intent for that class. The created
 * controllers are returned so that callers can destroy them.
 */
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
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * What Android does and Robolectric leaves out: binding to a service of the app creates it and
 * hands its binder over. Returns the services made.
 */
final class Host {

    static List<ServiceController<? extends Service>> bindServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // GET_SERVICES fills services from the manifest, and the loop guard below also covers a
        // null array.
        ServiceInfo[] infos = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        List<ServiceController<? extends Service>> services = new ArrayList<>();
        for (int i = 0; infos != null && i < infos.length; i++) {
            Class<? extends Service> type = Class.forName(infos[i].name).asSubclass(Service.class);
            Intent intent = new Intent(app, type);
            // create() runs the service's onCreate before its onBind is called for the binding
            // record.
            ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.get().onBind(intent));
            services.add(service);
        }
        return services;
    }
}
