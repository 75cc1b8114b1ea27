// Stand-in for Firebase (com.google.firebase:firebase-common, an AAR): the default app, its context, and the components that the registrars named in the manifest add to it.
package com.google.firebase;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.components.ComponentDiscoveryService;
import com.google.firebase.components.ComponentRegistrar;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseApp {
    private static final String TAG = "FirebaseApp";
    private static final String COMPONENT_KEY_PREFIX = "com.google.firebase.components:";
    private static final Object LOCK = new Object();
    private static FirebaseApp defaultApp;

    private final Context applicationContext;
    private final Map<Class<?>, Object> components = new ConcurrentHashMap<>();

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static FirebaseApp initializeApp(Context context) {
        return initializeApp(context, null);
    }

    /** Makes the default app once; a later call returns it. The registrars run on the first call. */
    public static FirebaseApp initializeApp(Context context, StartupTime startupTime) {
        FirebaseApp app;
        synchronized (LOCK) {
            if (defaultApp != null) {
                return defaultApp;
            }
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            app = new FirebaseApp(appContext);
            if (startupTime != null) {
                app.components.put(StartupTime.class, startupTime);
            }
            defaultApp = app;
        }
        app.runRegistrars();
        return app;
    }

    public static FirebaseApp getInstance() {
        synchronized (LOCK) {
            if (defaultApp == null) {
                throw new IllegalStateException("Default FirebaseApp is not initialized in this process. Make sure to call FirebaseApp.initializeApp(Context) first.");
            }
            return defaultApp;
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public <T> T get(Class<T> type) {
        return type.cast(components.get(type));
    }

    public <T> void add(Class<T> type, T component) {
        components.put(type, component);
    }

    /** Each meta-data key "com.google.firebase.components:CLASS" of ComponentDiscoveryService names a registrar. */
    private void runRegistrars() {
        Bundle metaData;
        try {
            ServiceInfo info = applicationContext.getPackageManager().getServiceInfo(
                    new ComponentName(applicationContext, ComponentDiscoveryService.class), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "ComponentDiscoveryService is not in the manifest: no components.");
            return;
        }
        if (metaData == null) {
            return;
        }
        for (String key : metaData.keySet()) {
            if (!key.startsWith(COMPONENT_KEY_PREFIX)) {
                continue;
            }
            String className = key.substring(COMPONENT_KEY_PREFIX.length());
            try {
                ComponentRegistrar registrar = (ComponentRegistrar) Class.forName(className).getDeclaredConstructor().newInstance();
                registrar.register(this);
            } catch (ReflectiveOperationException | ClassCastException e) {
                Log.w(TAG, "Could not load component registrar " + className, e);
            }
        }
    }
}
