// Stand-in for DT Exchange / Fyber Marketplace (com.fyber:marketplace-sdk, served only as an AAR): initialises with an app id and keeps the privacy and mediation settings, no real ads.
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InneractiveAdManager {
    private static volatile boolean initialized;
    private static String mediationName;
    private static String mediationVersion;
    private static Boolean gdprConsent;
    private static String usPrivacyString;
    private static boolean muteVideo;

    private InneractiveAdManager() {}

    public static void initialize(Context context, String appId, OnFyberMarketplaceInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            OnFyberMarketplaceInitializedListener.FyberInitStatus status;
            if (appId == null || appId.isEmpty()) {
                status = OnFyberMarketplaceInitializedListener.FyberInitStatus.INVALID_APP_ID;
            } else {
                initialized = true;
                status = OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY;
            }
            if (listener != null) listener.onFyberMarketplaceInitialized(status);
        });
    }

    public static boolean wasInitialized() { return initialized; }

    public static void setMediationName(String name) { mediationName = name; }

    public static void setMediationVersion(String version) { mediationVersion = version; }

    public static void setGdprConsent(boolean consent) { gdprConsent = consent; }

    public static void clearGdprConsentData() { gdprConsent = null; }

    public static void setUSPrivacyString(String value) { usPrivacyString = value; }

    public static void clearUSPrivacyString() { usPrivacyString = null; }

    public static String getUSPrivacyString() { return usPrivacyString; }

    public static void setMuteVideo(boolean mute) { muteVideo = mute; }
}
