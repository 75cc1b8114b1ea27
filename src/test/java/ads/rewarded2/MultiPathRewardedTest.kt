package ads.rewarded2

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
 * The multi-mediation ("BelvaVo") rewarded video from the app's start, with MAX leading the user's
 * mediation list: the host's switch (off for this game), the experiment and its runtime that Dart
 * saved, and what the previous session left (the user found eligible, the ad units downloaded).
 * Dart's "showRewardedVideo" goes through the decision maker's rewarded controller to the MAX unit
 * (MaxMediator's rewarded ad): Dart hears it open and close, MAX's reward reaches the SDK, and the
 * revenue comes with MAX (1) as its source. The SDK is process-wide: this class runs in a sandbox
 * of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["adjobsbtest.multirv"])
class MultiPathRewardedTest {
    @Test
    fun theRewardedVideoIsServedThroughMaxWhenMaxLeadsTheMediations() {
        gameFile("39-prod-PSRuntime.json", JSONObject().put("r", "admon_multimed_var1,MX:").toString())
        gameFile("39-prod-PSUserExperiment.json",
            """{"arr":[{"expName":"admon_multi_mediation_v2","chosenVariant":"1"}]}""")
        DartSide.multiMediationSession(
            """{"rv":[{"d":{"ver":0,"v":{"MXRV0":{"d":"max-rv-0","fl":[]}}}}]}""")
        AdSwitches.turnOn(AdSwitches.MULTI_MEDIATION)
        val dart = DartSide.startAds()
        assertTrue(AdmonMediation.getInstance().mediation.isBelvaVoEnabled)
        // Asked only once the unit has loaded: the decision maker makes its models lazily, on no lock.
        assertTrue(waitFor { dart.messages("psUtil", "tracking").any { it.optString("data").contains(":w2e:load:") } })
        assertTrue(waitFor { dart.call("adsManager", "action", "isRewardedVideoAvailable", "isUserTriggered", true) == true })

        assertEquals(true, dart.call("adsManager", "action", "showRewardedVideo"))

        // Dart hears the video open and close; MAX's reward reaches the SDK as an approved grant.
        assertTrue(waitFor { dart.messages("mediation", "rewardedVideoClosed").isNotEmpty() })
        assertTrue(dart.messages("mediation", "rewardedVideoAdView").isNotEmpty())
        assertTrue(dart.messages("psUtil", "tracking").any {
            it.optString("data").startsWith("ad_tracking_admon_max:videos:grant_approved:") })
        // The revenue is reported to Dart with MAX (1) as its source.
        assertTrue(dart.messages("mediation", "calculateAndUpdateAdRevenueFromImpressionMax").any {
            it.optString("adUnitId") == "max-rv-0" && it.optString("mediationSource") == "1" })
    }
}
