// Stand-in for the Adjust SDK (com.adjust.sdk:adjust-android, an AAR): the SDK entry; there is no attribution server, so sessions, events and tokens stay on the device.
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * initSdk starts a session: a device id (adid) is made once and kept, the session-success
 * listener hears of each start, and the attribution listener of the first one (organic: no
 * campaign is known without the server), each after a server's round trip.
 */
public final class Adjust {
    private static final String TAG = "Adjust";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    // As long as a session's round trip to Adjust's server would take.
    private static final long SERVER_ANSWER_MS = 500;
    private static AdjustConfig config;
    private static String adid;

    private Adjust() {
    }

    public static void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
        SharedPreferences prefs = prefs(adjustConfig.context);
        adid = prefs.getString("adid", null);
        final boolean firstSession = adid == null;
        if (firstSession) {
            adid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("adid", adid).apply();
        }
        Log.i(TAG, "SDK initialised for app token " + adjustConfig.appToken + " in " + adjustConfig.environment);
        MAIN.postDelayed(() -> {
            if (adjustConfig.onSessionTrackingSucceededListener != null) {
                AdjustSessionSuccess success = new AdjustSessionSuccess();
                success.message = "Session tracked";
                success.adid = adid;
                success.timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
                adjustConfig.onSessionTrackingSucceededListener.onSessionTrackingSucceeded(success);
            }
            if (firstSession && adjustConfig.onAttributionChangedListener != null) {
                AdjustAttribution attribution = new AdjustAttribution();
                attribution.network = "Organic";
                adjustConfig.onAttributionChangedListener.onAttributionChanged(attribution);
            }
        }, SERVER_ANSWER_MS);
    }

    public static void getAdid(OnAdidReadListener listener) {
        MAIN.post(() -> listener.onAdidRead(adid));
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "Event tracked: " + event.eventToken + " callback " + event.callbackParameters + " partner " + event.partnerParameters
                + (event.currency == null ? "" : " revenue " + event.revenue + " " + event.currency));
    }

    public static void processDeeplink(AdjustDeeplink deeplink, Context context) {
        Log.i(TAG, "Deeplink: " + deeplink.url);
    }

    public static void setPushToken(String token, Context context) {
        prefs(context).edit().putString("push_token", token).apply();
    }

    /** Verification needs the Adjust server: every purchase is answered "not_verified". */
    public static void verifyPlayStorePurchase(AdjustPlayStorePurchase purchase, OnPurchaseVerificationFinishedListener listener) {
        MAIN.post(() -> listener.onVerificationFinished(
                new AdjustPurchaseVerificationResult("not_verified", 102, "Purchase verification is not available")));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("adjust_preferences", Context.MODE_PRIVATE);
    }
}
