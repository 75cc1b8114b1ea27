// Stand-in for Firebase Performance (com.google.firebase:firebase-perf, not served): holds the context that the performance settings are read with.
package com.google.firebase.perf.config;

import android.content.Context;

public class ConfigResolver {
    private static volatile ConfigResolver instance;
    private Context applicationContext;

    public static ConfigResolver getInstance() {
        if (instance == null) {
            synchronized (ConfigResolver.class) {
                if (instance == null) {
                    instance = new ConfigResolver();
                }
            }
        }
        return instance;
    }

    public void setApplicationContext(Context context) {
        this.applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
