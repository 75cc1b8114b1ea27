// Stand-in for the Facebook SDK (com.facebook.android:facebook-android-sdk, AARs): SDK set-up and the Graph API address: the system property facebook.graph.server (e.g. a server on this machine), else a placeholder host.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static final String GRAPH_API_URL = "https://graph.facebook.example/";
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static String getGraphApiUrl() {
        return System.getProperty("facebook.graph.server", GRAPH_API_URL);
    }
}
