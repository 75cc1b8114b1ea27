// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an AAR): starts at once and reports every adapter ready.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static float appVolume = 1f;

    public static void initialize(Context context) {
        initialize(context, null);
    }

    private static volatile InitializationStatus initializationStatus;
    private static boolean mediationAdapterInitializationDisabled;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initializationStatus = new InitializationStatus();
            if (listener != null) listener.onInitializationComplete(initializationStatus);
        });
    }

    /** Null until initialize has completed. */
    /** The Ad Inspector is a screen of the real SDK; here it closes at once and says so. */
    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        if (listener != null) {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() ->
                    listener.onAdInspectorClosed(new AdInspectorError(AdInspectorError.ERROR_CODE_INTERNAL_ERROR,
                            "Ad Inspector is not available", "com.google.android.gms.ads")));
        }
    }

    public static InitializationStatus getInitializationStatus() {
        return initializationStatus;
    }

    public static void disableMediationAdapterInitialization(Context context) {
        mediationAdapterInitializationDisabled = true;
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }

    public static float getAppVolume() {
        return appVolume;
    }

    public static void registerWebView(WebView webView) {
    }
}
