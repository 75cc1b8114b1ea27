package mediation.max2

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
 * Multi-mediation ("BelvaVo") from the app's start, with MAX first in the user's mediation list:
 * the game's interstitial comes from the MAX unit the downloaded ad units name, through
 * MaxMediator, and Dart hears it open, close and pay with MAX (source 1) as its mediation.
 * The SDK is process-wide: this class runs in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["adjobsatest.belvavomax"])
class BelvaVoMaxTest {
    @Test
    fun theInterstitialIsShownThroughMaxWhenMaxLeadsTheMediations() {
        // What Dart saved for the game: the multi-mediation runtime (MAX only) and the user's variant.
        gameFile("39-prod-PSRuntime.json", JSONObject().put("r", "admon_multimed_var1,MX:").toString())
        gameFile("39-prod-PSUserExperiment.json",
            """{"arr":[{"expName":"admon_multi_mediation_v2","chosenVariant":"1"}]}""")
        // The previous session found the user eligible and downloaded the ad units.
        DartSide.multiMediationSession(
            """{"it":[{"d":{"ver":0,"v":{"MXIT0":{"d":"max-it-0","fl":[]}}}}]}""")
        AdSwitches.turnOn(AdSwitches.MULTI_MEDIATION)

        val dart = DartSide.startAds()
        assertTrue(AdmonMediation.getInstance().mediation.isBelvaVoEnabled)
        // The game hears of the MAX unit's load through its tracking.
        assertTrue(waitFor { tracked(dart, "ad_tracking_admon_max:interstitial:load:", "max-it-0") })
        assertEquals(true, dart.call("adsManager", "action", "isInterstitialAvailable"))

        assertEquals(true, dart.call("adsManager", "action", "showInterstitial"))

        assertTrue(waitFor { dart.messages("mediation", "interstitialAdDismiss").isNotEmpty() })
        assertTrue(dart.messages("mediation", "interstitialAdView").isNotEmpty())
        val revenue = dart.messages("mediation", "calculateAndUpdateAdRevenueFromImpressionMax")
        assertTrue(dart.texts.toString(), revenue.any { it.optString("adUnitId") == "max-it-0" && it.optString("mediationSource") == "1" })
    }

    private fun tracked(dart: DartSide, prefix: String, unit: String) =
        dart.messages("psUtil", "tracking").any { it.optString("data").startsWith(prefix) && unit in it.optString("data") }
}
