package app.belvavo

import ads.decision.DecisionMaker
import `in`.mellavo.crossword.go.AdSwitches
import `in`.mellavo.crossword.go.DartSide
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import `in`.mellavo.crossword.go.DartSide.gameFile
import `in`.mellavo.crossword.go.DartSide.waitFor

/**
 * Multi-mediation interstitial caching from the app's start: the caching runtime has the user keep
 * an AdMob and a MAX interstitial loaded at once; the game's interstitial is the loaded one that
 * pays most (MAX's, bidding 2.0 CPM), though AdMob leads the mediation list.
 * The SDK is process-wide: this class runs in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["adjobsatest.belvavocaching"])
class BelvaVoCachingTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun bidsAsBefore() {
        System.clearProperty("applovin.bid.cpm")
    }

    @Test
    fun bothUnitsAreKeptLoadedAndTheBestPayingOneIsShown() {
        // What Dart saved for the game: multi-mediation (AdMob, then MAX) and its interstitial
        // caching set for variant 1: any day, units AMIT0 and MAX's MXIT0 with no wait between
        // them, two load buckets, the AdMob-default show multiplier 1.
        gameFile("39-prod-PSRuntime.json", JSONObject().put("r",
            "admon_multimed_var1,AM_MX:;" +
            "admon_multi_inter_set1,1:0_0:AMIT0_MXIT0:0:0_1:1_1@1_1:1_1:1:3_3:1:0.5:0.6::::::1_1").toString())
        gameFile("39-prod-PSUserExperiment.json", """{"arr":[
            {"expName":"admon_multi_mediation_v2","chosenVariant":"1"},
            {"expName":"admon_multi_mediation_inter_psg","chosenVariant":"1"}]}""")
        // The previous session found the user eligible and downloaded the ad units.
        DartSide.multiMediationSession(
            """{"it":[{"d":{"ver":0,"v":{"AMIT0":{"d":"ca-app-pub-1/it0","fl":[]},"MXIT0":{"d":"max-it-0","fl":[]}}}}]}""")
        AdSwitches.turnOn(AdSwitches.MULTI_MEDIATION)
        // MAX's demand bids 2.0 CPM.
        System.setProperty("applovin.bid.cpm", "2.0")

        val dart = DartSide.startAds()
        // The game hears of both units' loads through its tracking.
        assertTrue(waitFor { tracked(dart, "ad_tracking_admon_max:interstitial:load:", "max-it-0") })
        assertTrue(waitFor { tracked(dart, "ad_tracking_admon_admob:interstitial:load:", "ca-app-pub-1/it0") })

        assertEquals(true, dart.call("adsManager", "action", "showInterstitial"))

        assertTrue(waitFor { dart.messages("mediation", "interstitialAdDismiss").isNotEmpty() })
        val revenue = dart.messages("mediation", "calculateAndUpdateAdRevenueFromImpressionMax")
        assertTrue(dart.texts.toString(), revenue.any { it.optString("adUnitId") == "max-it-0" && it.optString("mediationSource") == "1" })
        // AdMob's stays loaded for the next one.
        assertEquals(true, DecisionMaker.instance.interstitialModel.getAdUnitForName("AMIT0")?.loaded)
    }

    private fun tracked(dart: DartSide, prefix: String, unit: String) =
        dart.messages("psUtil", "tracking").any { it.optString("data").startsWith(prefix) && unit in it.optString("data") }
}
