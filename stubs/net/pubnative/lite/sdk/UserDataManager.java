// Stand-in for Verve HyBid (net.pubnative:hybid.sdk, not served): keeps the IAB privacy strings.
package net.pubnative.lite.sdk;

public class UserDataManager {
    private String gdprConsentString;
    private String usPrivacyString;

    public String getIABGDPRConsentString() { return gdprConsentString; }

    public void setIABGDPRConsentString(String value) { gdprConsentString = value; }

    public String getIABUSPrivacyString() { return usPrivacyString; }

    public void setIABUSPrivacyString(String value) { usPrivacyString = value; }
}
