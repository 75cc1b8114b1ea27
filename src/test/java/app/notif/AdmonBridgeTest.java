package app.notif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import admon.mediation.AdmonMediation;
import in.mellavo.crossword.go.DartSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The ad SDK is a process-wide singleton that starts once: this class runs in a Robolectric
 * sandbox of its own (a distinct instrumentedPackages), as a new process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ashelltest.ads")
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
