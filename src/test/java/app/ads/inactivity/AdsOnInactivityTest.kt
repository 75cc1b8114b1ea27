package app.ads.inactivity

import `in`.mellavo.crossword.go.AdSwitches
import `in`.mellavo.crossword.go.DartSide
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import `in`.mellavo.crossword.go.DartSide.gameFile
import `in`.mellavo.crossword.go.DartSide.waitFor

/**
 * Ads on inactivity, from the app's start (switched on: this game's settings leave it off), with the
 * game's runtime and the user's variant as Dart saved them: after the inactivity time the SDK tracks
 * the idle player and asks for its toaster, then shows the eligible interstitial as the inactivity
 * ad (MAX slot 10). Dart hears it as the inactivity ad's tracking and as its revenue (the bridge
 * relays no inactivity callbacks). The SDK is process-wide: this class runs in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["admontest.inactivity"])
class AdsOnInactivityTest {

    @Test
    fun anIdlePlayerGetsTheToasterThenAnAd() {
        // What Dart saved for the game: 1 s of inactivity, a 1 s toaster, the interstitial as the
        // eligible unit (set 1), and the user's variant 1.
        gameFile("39-prod-PSRuntime.json", JSONObject().put("r",
            "admon_ad_on_inactivity_set1,1:1:2:0:0:5:30_2@60_-1:0_0:1.0:1.0:1.0:INTERSTITIAL::15_15_15;" +
            "admon_ad_on_inactivity_set2,5:1:1:0:0:5:30_2@60_-1:0_0:1.0:1.0:1.0:INTERSTITIAL::15_15_15").toString())
        gameFile("39-prod-PSUserExperiment.json",
            """{"arr":[{"expName":"admon_ad_on_inactivity","chosenVariant":"1"}]}""")
        AdSwitches.turnOn(AdSwitches.ADS_ON_INACTIVITY)

        val dart = DartSide.startAds()

        fun heard(tracking: String) =
            dart.messages("psUtil", "tracking").any { it.optString("data").startsWith(tracking) }
        assertTrue(waitFor { heard("ad_tracking_admon:ad_on_inactivity:toaster_view:") })
        assertTrue(waitFor { heard("ad_tracking_max:inactivity:view:") })
        assertTrue(waitFor {
            dart.messages("mediation", "calculateAndUpdateAdRevenueFromImpressionMax").any { it.optString("placement") == "INTERSTITIAL" }
        })
    }
}
