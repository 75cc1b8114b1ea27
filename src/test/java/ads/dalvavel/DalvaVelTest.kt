package ads.dalvavel

import admon.mediation.AdmonMediation
import admon.mediation.MediationDatabase
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import `in`.mellavo.crossword.go.AdSwitches
import `in`.mellavo.crossword.go.DartSide
import org.json.JSONObject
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
 * Job 16, from the app's start: with post-bid on in a build of game 31 (the word game 39 has no
 * post-bid placements; post-bid runs on the multi-mediation path, switched on too), the user's
 * variants and runtimes, and a history of interstitial impressions from earlier sessions, the ad
 * SDK that Dart starts starts post-bid: BidMachine gets a request floored at the history's
 * average, its bid makes the post-bid interstitial available, and Dart's showInterstitial shows it
 * through post-bid as the best loaded unit (the interstitial caching runtime lists it beside the
 * AdMob unit). Post-bid checks the history once, when the SDK starts, so the impressions come
 * from earlier sessions: the history database is written before the app starts.
 * The SDK is process-wide: this class runs in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["networkstest.dalvavel"])
class DalvaVelTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun postBidInterstitialLoadsAndShows() {
        // What Dart saved, with the user's variants: multi-mediation (AdMob, then MAX), its interstitial
        // caching (the AdMob unit and the post-bid unit, one bucket, no reloads) and post-bid (day 0,
        // BidMachine, average over the last 25 imps, 15 s interval, all countries, multipliers, no delay).
        gameFile("39-prod-PSRuntime.json", JSONObject().put("r", listOf(
            "admon_multimed_var1,AM_MX:",
            "admon_multi_inter_set1,1:0_0:AMIT0_PBIT0:1:0:1.0_1.0:1.0:0.6:5:0:0:0.6:1:::::1.0",
            "admon_pb_it_var1,0_0:bd:25:15:-1:1.1:1.0_1.05:0.9_0.95:0",
        ).joinToString(";")).toString())
        gameFile("39-prod-PSUserExperiment.json", JSONObject().put("arr", org.json.JSONArray(
            listOf("admon_multi_mediation_v2", "admon_multi_mediation_inter_psg", "admon_dalvavel").map {
                JSONObject().put("expName", it).put("chosenVariant", "1") })).toString())
        // What earlier sessions left: the multi-mediation flag, the ad units, and six interstitial
        // impressions in the history (post-bid needs at least five), through the SDK's own schema and query.
        DartSide.multiMediationSession(
            """{"it":[{"d":{"ver":0,"v":{"AMIT0":{"d":"ca-app-pub-1/it0","fl":[]}}}}],
               "bn":[{"d":{"ver":0,"v":{"AMBN0":{"d":"ca-app-pub-1/bn0","fl":[]}}}}]}""")
        val driver = AndroidSqliteDriver(MediationDatabase.Schema, app, "admonData.db")
        val now = System.currentTimeMillis() / 1000
        for (i in 1..6L) {
            MediationDatabase(driver).impressionLevelDataQueries.insert(
                adType = 1, gamePlacement = 1, mediationSource = 1, revenue = 0.05, timeStamp = now - 3600 + i, multiplier = 1.0)
        }
        driver.close()
        AdSwitches.turnOn(AdSwitches.MULTI_MEDIATION, AdSwitches.POST_BID, otherGame = 31)

        val dart = DartSide.startAds()
        val postBid = AdmonMediation.getInstance().mediation.dalvaVelAds
        assertTrue(waitFor { postBid.isItEnabledForUser() })

        // BidMachine's bid on the floor from the history makes the post-bid unit available.
        assertTrue(dart.texts.toString(), waitFor { postBid.isAnyAdUnitAvailable("PBIT0") })
        assertTrue(waitFor { dart.call("adsManager", "action", "isInterstitialAvailable") == true })
        assertEquals(true, dart.call("adsManager", "action", "showInterstitial"))
        assertTrue(waitFor { dart.messages("mediation", "interstitialAdDismiss").isNotEmpty() })
        assertTrue(dart.messages("mediation", "interstitialAdView").isNotEmpty())
        // Revenue is reported with the post-bid unit's name and post-bid as its source (3).
        val revenue = dart.messages("mediation", "calculateAndUpdateAdRevenueFromImpressionMax")
        assertTrue(dart.texts.toString(), revenue.any { it.optString("placement") == "PBIT0" && it.optString("mediationSource") == "3" })
    }
}
