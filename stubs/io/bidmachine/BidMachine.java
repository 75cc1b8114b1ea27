// Stand-in for the BidMachine SDK (io.bidmachine:ads, not served): initialises with a source id and keeps the privacy settings, no real auction.
package io.bidmachine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class BidMachine {
    private static volatile boolean initialized;
    private static boolean consent;
    private static String consentString;
    private static String usPrivacyString;
    private static boolean loggingEnabled;
    private static boolean testMode;

    private BidMachine() {}

    public static void initialize(Context context, String sourceId, InitializationCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sourceId == null || sourceId.isEmpty()) return;
            initialized = true;
            if (callback != null) callback.onInitialized();
        });
    }

    public static boolean isInitialized() { return initialized; }

    public static void setConsentConfig(boolean hasConsent, String consentValue) {
        consent = hasConsent;
        consentString = consentValue;
    }

    public static void setUSPrivacyString(String value) { usPrivacyString = value; }

    public static String getUSPrivacyString() { return usPrivacyString; }

    public static void setLoggingEnabled(boolean enabled) { loggingEnabled = enabled; }

    public static void setTestMode(boolean enabled) { testMode = enabled; }
}
