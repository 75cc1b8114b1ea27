// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk, not served): registers the app id and keeps the MRAID and test settings.
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {
    private static volatile AdRegistration instance;
    private static String[] mraidVersions = new String[0];
    private static MRAIDPolicy mraidPolicy = MRAIDPolicy.NONE;
    private static boolean testing;
    private static boolean logging;

    private final String appKey;

    private AdRegistration(String appKey) {
        this.appKey = appKey;
    }

    public static AdRegistration getInstance(String appKey, Context context) {
        if (instance == null || !instance.appKey.equals(appKey)) instance = new AdRegistration(appKey);
        return instance;
    }

    public static boolean isInitialized() { return instance != null; }

    public static String getAppKey() { return instance == null ? null : instance.appKey; }

    public static void setMRAIDSupportedVersions(String[] versions) { mraidVersions = versions; }

    public static void setMRAIDPolicy(MRAIDPolicy policy) { mraidPolicy = policy; }

    public static MRAIDPolicy getMRAIDPolicy() { return mraidPolicy; }

    public static void enableTesting(boolean enabled) { testing = enabled; }

    public static void enableLogging(boolean enabled) { logging = enabled; }

    public static boolean isTestMode() { return testing; }
}
