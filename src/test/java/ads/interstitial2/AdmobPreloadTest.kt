package ads.interstitial2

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
 * The AdMob preload interstitial on the multi-mediation path, from the app's start: the host's
 * switch (off for this game), the experiment and runtimes Dart saved (AdMob first; interstitial
 * caching with one preload unit), and what earlier sessions left (the user found eligible, the ad
 * units downloaded, six interstitial impressions at 2.0 CPM in the history). The preload unit asks
 * AdMob's preloader for its ads with a floor from that history, and Dart's "showInterstitial" is
 * served from the preloaded ads. The SDK is process-wide: this class runs in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["adjobsbtest.preload"])
class AdmobPreloadTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun thePreloadUnitIsFilledByAdmobsPreloaderAndShown() {
        // Caching set for every user (variant 0) from day 0: init AMITPRE0 at once; one loaded-count
        // bucket; preload floor = 1.0 x the historic CPM (0.5 x at least after retries), at most 2
        // ads preloaded.
        val caching = "0:0_0:AMITPRE0:1:0:1.0_1.0:1.0::3:::::1.0_0.5:2:0.8:5_0.05:1.0"
        gameFile("39-prod-PSRuntime.json", JSONObject().put("r",
            "admon_multimed_var1,AM_MX:;admon_multi_inter_set1,$caching").toString())
        gameFile("39-prod-PSUserExperiment.json",
            """{"arr":[{"expName":"admon_multi_mediation_v2","chosenVariant":"1"}]}""")
        DartSide.multiMediationSession(
            """{"it":[{"d":{"ver":0,"v":{"AMITPRE0":{"d":"ca-app-pub-1/itpre","fl":[]}}}}]}""")
        history(impressions = 6, revenue = 0.002)
        AdSwitches.turnOn(AdSwitches.MULTI_MEDIATION)
        val dart = DartSide.startAds()
        assertTrue(waitFor { dart.call("adsManager", "action", "isInterstitialAvailable") == true })
        // The preloader was started for the unit, with the floor the history gives (1.0 x 2.0 CPM).
        assertTrue(tracked(dart, "ad_tracking_ampreload:interstitial:preload_request_start:", "ca-app-pub-1/itpre.AMITPRE0"))
        assertTrue(tracked(dart, "ad_tracking_admon_admob:interstitial:request:", "initial_request@other_multiplier@fm1@1.0@2.0@"))

        assertEquals(true, dart.call("adsManager", "action", "showInterstitial"))

        assertTrue(waitFor { dart.messages("mediation", "interstitialAdDismiss").isNotEmpty() })
        assertTrue(dart.messages("mediation", "interstitialAdView").isNotEmpty())
        assertTrue(dart.messages("mediation", "calculateAndUpdateAdRevenueFromImpressionMax").any {
            it.optString("adUnitId") == "ca-app-pub-1/itpre" && it.optString("mediationSource") == "5" })
    }

    private fun tracked(dart: DartSide, prefix: String, part: String) = dart.messages("psUtil", "tracking").any {
        it.optString("data").startsWith(prefix) && it.optString("data").contains(part)
    }

    /** The interstitial impressions earlier sessions stored in the ad SDK's history. */
    private fun history(impressions: Int, revenue: Double) {
        val db = AndroidSqliteDriver(MediationDatabase.Schema, app, "admonData.db")
        val now = System.currentTimeMillis() / 1000
        for (i in 1..impressions) {
            db.execute(null, "INSERT INTO ImpressionLevelData (adType, gamePlacement, mediationSource, revenue, timeStamp)" +
                " VALUES (1, 1, 5, $revenue, ${now - 3600 + i})", 0)
        }
        db.close()
    }
}
