// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): the SDK: settings, start-up (reported on the main thread) and the debugger call.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * One SDK per process. initialize() keeps the configuration and reports the start on the main
 * thread; ads load only once the SDK is initialized.
 */
public final class AppLovinSdk {
    private static AppLovinSdk instance;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private Context context;
    private AppLovinSdkInitializationConfiguration initializationConfiguration;
    private volatile boolean initialized;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk() {}

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        if (instance.context == null && context != null) {
            instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return instance;
    }

    /** The SDK of this process, for the ad objects (null before any getInstance call). */
    public static synchronized AppLovinSdk getSharedInstance() {
        return instance;
    }

    public AppLovinSdkSettings getSettings() { return settings; }

    public Context getContext() { return context; }

    public AppLovinSdkInitializationConfiguration getInitializationConfiguration() { return initializationConfiguration; }

    public boolean isInitialized() { return initialized; }

    public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
        this.initializationConfiguration = configuration;
        final AppLovinSdkConfiguration sdkConfiguration = new AppLovinSdkConfiguration(configuration);
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (listener != null) {
                listener.onSdkInitialized(sdkConfiguration);
            }
        });
    }

    /** The debugger is a screen of the real SDK; here the call is only logged. */
    public void showMediationDebugger() {
        Log.d("AppLovinSdk", "showMediationDebugger");
    }
}
