// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): the user's consent and do-not-sell flags.
package com.applovin.sdk;

public final class AppLovinPrivacySettings {
    private static boolean hasUserConsent;
    private static boolean doNotSell;

    private AppLovinPrivacySettings() {}

    public static synchronized boolean hasUserConsent() { return hasUserConsent; }

    public static synchronized void setHasUserConsent(boolean consent) { hasUserConsent = consent; }

    public static void setHasUserConsent(boolean consent, android.content.Context context) { setHasUserConsent(consent); }

    public static synchronized boolean isDoNotSell() { return doNotSell; }

    public static synchronized void setDoNotSell(boolean value) { doNotSell = value; }

    public static void setDoNotSell(boolean value, android.content.Context context) { setDoNotSell(value); }
}
