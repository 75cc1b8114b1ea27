// Stand-in for Vungle/Liftoff Monetize (com.vungle:vungle-ads, not served): keeps the privacy settings.
package com.vungle.ads;

public final class VunglePrivacySettings {
    private static Boolean gdprStatus;
    private static String gdprMessageVersion;
    private static Boolean ccpaStatus;
    private static Boolean coppaStatus;

    private VunglePrivacySettings() {}

    public static void setGDPRStatus(boolean optIn, String messageVersion) {
        gdprStatus = optIn;
        gdprMessageVersion = messageVersion;
    }

    public static void setCCPAStatus(boolean optIn) { ccpaStatus = optIn; }

    public static void setCOPPAStatus(boolean isUserCoppa) { coppaStatus = isUserCoppa; }

    public static Boolean getGDPRStatus() { return gdprStatus; }

    public static Boolean getCCPAStatus() { return ccpaStatus; }
}
