// Stand-in for the Chartboost SDK (com.chartboost:chartboost-sdk, not served): starts with an app id and signature and keeps consent, no real ads.
package com.chartboost.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.callbacks.StartCallback;
import com.chartboost.sdk.events.StartError;
import com.chartboost.sdk.privacy.model.DataUseConsent;

import java.util.HashMap;
import java.util.Map;

public final class Chartboost {
    private static volatile boolean started;
    private static final Map<String, DataUseConsent> consents = new HashMap<>();

    private Chartboost() {}

    public static void startWithAppId(Context context, String appId, String appSignature, StartCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            StartError error = null;
            if (appId == null || appId.isEmpty() || appSignature == null || appSignature.isEmpty()) {
                error = new StartError(StartError.Code.INVALID_CREDENTIALS);
            } else {
                started = true;
            }
            if (callback != null) callback.onStartCompleted(error);
        });
    }

    public static boolean isSdkStarted() {
        return started;
    }

    public static void addDataUseConsent(Context context, DataUseConsent consent) {
        consents.put(consent.getPrivacyStandard(), consent);
    }

    public static DataUseConsent getDataUseConsent(Context context, String privacyStandard) {
        return consents.get(privacyStandard);
    }
}
