package app.notif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import admon.mediation.AdmonMediation;
import in.mellavo.crossword.go.DartSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdmonBridgeTest {

    @Test
    public void sessionInfoStartsTheAdsAndConsentFromDartReachesThem() {
        DartSide dart = DartSide.start().ready();

        assertEquals(true, dart.call("adsManager", "action", "updateSessionInfo",
                "d", "{\"hasConsent\":false,\"syncId\":\"s1\",\"installTimestamp\":1700000000}"));
        DartSide.waitFor(() -> AdmonMediation.getInstance().isInitialized());
        assertTrue(AdmonBridge.initialized);
        assertTrue(AdmonMediation.getInstance().isInitialized());

        assertEquals(true, dart.call("updateConsentFromDart", "optedOut", false, "optOutReason", "settings"));
        assertEquals(true, dart.call("getCurrentMediationConsentStatus"));
        assertEquals(true, dart.call("adsManager", "action", "updateConsentFromDart", "optedOut", true, "optOutReason", "settings"));
        assertEquals(false, dart.call("adsManager", "action", "getCurrentMediationConsentStatus"));
    }
}
