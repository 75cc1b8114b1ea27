package belvavo.admob

import admon.mediation.AdmonMediation
import `in`.mellavo.crossword.go.AdSwitches
import `in`.mellavo.crossword.go.DartSide
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import `in`.mellavo.crossword.go.DartSide.gameFile
import `in`.mellavo.crossword.go.DartSide.waitFor

/**
 * AdMob rewarded video on the multi-mediation path, from the app's start: the host's switch (off
 * for this game), the experiment and its runtime (AdMob first, then MAX) that Dart saved, and what
 * the previous session left (the user found eligible, the ad units downloaded). Dart's
 * "showRewardedVideo" is served by AdMob's rewarded ad: Dart hears it open and close, AdMob's
 * reward reaches the SDK, and the revenue comes with AdMob as its source. The SDK is process-wide: this class runs in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["adjobsbtest.admobrv"])
class AdmobRewardedTest {
    @Test
    fun theRewardedVideoIsServedByAdmob() {
        gameFile("39-prod-PSRuntime.json", JSONObject().put("r", "admon_multimed_var1,AM_MX:").toString())
        gameFile("39-prod-PSUserExperiment.json",
            """{"arr":[{"expName":"admon_multi_mediation_v2","chosenVariant":"1"}]}""")
        DartSide.multiMediationSession(
            """{"rv":[{"d":{"ver":0,"v":{"AMRV0":{"d":"ca-app-pub-1/rv0","fl":[]}}}}]}""")
        AdSwitches.turnOn(AdSwitches.MULTI_MEDIATION)
        val dart = DartSide.startAds()
        assertTrue(AdmonMediation.getInstance().mediation.isBelvaVoEnabled)
        // Asked only once the unit has loaded: the decision maker makes its models lazily, on no lock.
        assertTrue(waitFor { dart.messages("psUtil", "tracking").any { it.optString("data").contains(":w2e:load:") } })
        assertTrue(waitFor { dart.call("adsManager", "action", "isRewardedVideoAvailable", "isUserTriggered", true) == true })

        assertEquals(true, dart.call("adsManager", "action", "showRewardedVideo"))

        // Dart hears the video open and close; AdMob's reward reaches the SDK as an approved grant.
        assertTrue(waitFor { dart.messages("mediation", "rewardedVideoClosed").isNotEmpty() })
        assertTrue(dart.messages("mediation", "rewardedVideoAdView").isNotEmpty())
        assertTrue(dart.messages("psUtil", "tracking").any {
            it.optString("data").startsWith("ad_tracking_admon_admob:videos:grant_approved:") })
        // The revenue is reported to Dart with AdMob (5) as its source.
        assertTrue(dart.messages("mediation", "calculateAndUpdateAdRevenueFromImpressionMax").any {
            it.optString("adUnitId") == "ca-app-pub-1/rv0" && it.optString("mediationSource") == "5" })
    }
}
