package admon.screentransition

import `in`.mellavo.crossword.go.AdSwitches
import `in`.mellavo.crossword.go.DartSide
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import `in`.mellavo.crossword.go.DartSide.gameFile
import `in`.mellavo.crossword.go.DartSide.waitFor

/**
 * Screen-transition ads from the app's start, switched on by the host's setting (off for this
 * game), the experiment and its runtime that Dart saved: the game reports a move between two
 * screens that allow an ad, and the best loaded full-screen ad is shown as a screen-transition ad.
 * The SDK is process-wide: this class runs in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["admontest.sta"])
class ScreenTransitionAdsTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun bidsAsBefore() {
        System.clearProperty("applovin.bid.cpm")
    }

    @Test
    fun aMoveBetweenScreensThatAllowAnAdShowsOne() {
        // From day 0 and puzzle 0, an ad every transition, no cooldowns, at most 5 ads a puzzle;
        // "home" and "settings" allow an ad on entry and exit; interstitials may stand in for it.
        gameFile("39-prod-PSRuntime.json", JSONObject().put("r",
            "admon_sta_set1,0_0:0:0:-1_-1_-1_-1_-1_-1:0:5:-1:1_1:home@2^settings@2:0_0:1.0_1.0::0:0.0:0:0:0:0").toString())
        gameFile("39-prod-PSUserExperiment.json",
            """{"arr":[{"expName":"admon_screen_transition_ads","chosenVariant":"1"}]}""")
        // MAX's demand bids 2.0 CPM.
        System.setProperty("applovin.bid.cpm", "2.0")
        AdSwitches.turnOn(AdSwitches.SCREEN_TRANSITION)
        val dart = DartSide.startAds()
        assertTrue(waitFor { dart.call("adsManager", "action", "isInterstitialAvailable") == true })

        dart.call("adsManager", "action", "onScreenChange", "d", """{"action":"onScreenChange","currScreen":"home","isPopup":false}""")
        dart.call("adsManager", "action", "onScreenChange", "d", """{"action":"onScreenChange","currScreen":"settings","isPopup":false}""")

        // The ad is shown and closed as a screen-transition ad, on the screen the player went to;
        // the game hears of it through its tracking.
        assertTrue(waitFor { tracked(dart, "ad_tracking_max:screen_transition:close:settings:") })
        assertTrue(tracked(dart, "ad_tracking_max:screen_transition:view:settings:"))
    }

    private fun tracked(dart: DartSide, prefix: String) =
        dart.messages("psUtil", "tracking").any { it.optString("data").startsWith(prefix) }
}
