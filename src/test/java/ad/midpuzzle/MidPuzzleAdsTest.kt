package ad.midpuzzle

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
 * The mid-puzzle ad controller (MidPuzzleAdController) on the multi-mediation ("BelvaVo") path:
 * the app and its ads start as Dart starts them, then the game's SDK call for a mid-puzzle ad,
 * AdmonMediation's showMidPuzzleAds(), shows the loaded interstitial in the mid-puzzle slot (5)
 * and Dart hears its view and revenue under the "mid_puzzle_inter" placement. The app itself
 * routes no Dart action to showMidPuzzleAds(): the test makes the game's call.
 * The SDK is process-wide: this class runs in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["admontest.midpuzzle"])
class MidPuzzleAdsTest {
    @Test
    fun theMidPuzzleAdShowsTheLoadedInterstitialInTheMidPuzzleSlot() {
        // What Dart saved for the game: the multi-mediation runtime (MAX only) and the user's variant.
        gameFile("39-prod-PSRuntime.json", JSONObject().put("r", "admon_multimed_var1,MX:").toString())
        gameFile("39-prod-PSUserExperiment.json",
            """{"arr":[{"expName":"admon_multi_mediation_v2","chosenVariant":"1"}]}""")
        // The previous session found the user eligible and downloaded the ad units.
        DartSide.multiMediationSession(
            """{"it":[{"d":{"ver":0,"v":{"MXIT0":{"d":"max-it-0","fl":[]}}}}]}""")
        AdSwitches.turnOn(AdSwitches.MULTI_MEDIATION)

        val dart = DartSide.startAds()
        val mediation = AdmonMediation.getInstance().mediation
        assertTrue(mediation.isBelvaVoEnabled)
        assertTrue(waitFor { tracked(dart, "ad_tracking_admon_max:interstitial:load:") })

        // The game's call for a mid-puzzle ad.
        assertEquals(true, mediation.showMidPuzzleAds())

        assertTrue(dart.texts.toString(), waitFor { tracked(dart, "ad_tracking_admon_max:mid_puzzle_inter:view:") })
        val revenue = dart.messages("mediation", "calculateAndUpdateAdRevenueFromImpressionMax")
        assertTrue(dart.texts.toString(), revenue.any { it.optString("adUnitId") == "max-it-0" && it.optString("mediationSource") == "1" })
        // A mid-puzzle ad is not the game's interstitial: Dart's interstitial view is not told.
        assertTrue(dart.messages("mediation", "interstitialAdView").isEmpty())
    }

    private fun tracked(dart: DartSide, prefix: String) =
        dart.messages("psUtil", "tracking").any { it.optString("data").startsWith(prefix) && "max-it-0" in it.optString("data") }
}
