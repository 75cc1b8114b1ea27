// Stand-in for the Oblatec audio ad SDK (io.oblatec.sdk, not served): initialises with a key and keeps the user settings, no real ads.
package io.oblatec.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.oblatec.sdk.common.SdkInitializationListener;

import java.util.HashMap;
import java.util.Map;

public final class OblatecSDK {
    private static volatile boolean initialized;
    private static volatile boolean paused;
    private static SdkInitializationListener initializationListener;
    private static boolean doNotSell;
    private static String publisherUserId;
    private static final Map<String, String> customAttributes = new HashMap<>();

    private OblatecSDK() {}

    public static void setOnInitializationListener(SdkInitializationListener listener) {
        initializationListener = listener;
    }

    public static void initialize(Context context, String key) {
        new Handler(Looper.getMainLooper()).post(() -> {
            SdkInitializationListener listener = initializationListener;
            if (key == null || key.isEmpty()) {
                if (listener != null) listener.onInitializationFailed(1, "Missing key");
                return;
            }
            initialized = true;
            if (listener != null) listener.onInitializationSucceed();
        });
    }

    public static boolean isInitialized() { return initialized; }

    public static void setDoNotSell(boolean value) { doNotSell = value; }

    public static boolean isDoNotSell() { return doNotSell; }

    public static void addCustomAttribute(String key, String value) { customAttributes.put(key, value); }

    public static void setPublisherUserID(String id) { publisherUserId = id; }

    public static void onPause() { paused = true; }

    public static void onResume() { paused = false; }

    public static boolean isPaused() { return paused; }
}
