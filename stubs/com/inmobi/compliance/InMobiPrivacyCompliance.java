// Stand-in for the InMobi SDK (com.inmobi.monetization:inmobi-ads-kotlin, not served): keeps the do-not-sell flag.
package com.inmobi.compliance;

public final class InMobiPrivacyCompliance {
    private static boolean doNotSell;

    private InMobiPrivacyCompliance() {}

    public static void setDoNotSell(boolean value) {
        doNotSell = value;
    }

    public static boolean isDoNotSell() {
        return doNotSell;
    }
}
