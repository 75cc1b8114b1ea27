// Stand-in for the InMobi SDK (com.inmobi.monetization:inmobi-ads-kotlin, not served): initialises and keeps consent, no real ads.
package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public final class InMobiSdk {
    private static volatile boolean initialized;
    private static JSONObject consent;
    private static JSONObject unifiedId;

    private InMobiSdk() {}

    public static void init(Context context, String accountId, JSONObject consentObject, SdkInitializationListener listener) {
        consent = consentObject;
        new Handler(Looper.getMainLooper()).post(() -> {
            Error error = null;
            if (context == null || accountId == null || accountId.isEmpty()) {
                error = new Error("Account id or context missing");
            } else {
                initialized = true;
            }
            if (listener != null) listener.onInitializationComplete(error);
        });
    }

    public static boolean isSDKInitialized() {
        return initialized;
    }

    public static void setPartnerGDPRConsent(JSONObject consentObject) {
        consent = consentObject;
    }

    public static JSONObject getPartnerGDPRConsent() {
        return consent;
    }

    public static void setPublisherProvidedUnifiedId(JSONObject ids) {
        unifiedId = ids;
    }
}
