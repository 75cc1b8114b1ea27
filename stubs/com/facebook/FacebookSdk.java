// Stand-in for the Facebook SDK (com.facebook.android:facebook-android-sdk, AARs): SDK set-up and the Graph API address, a placeholder host since no Graph server is reached from here.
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
        return GRAPH_API_URL;
    }
}
