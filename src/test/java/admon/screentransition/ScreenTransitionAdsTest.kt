package admon.screentransition

import admon.mediation.AdmonTestApp
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Screen-transition ads, switched on by the host's setting (off for this game), the experiment
 * and its runtime: the game reports a move between two screens that allow an ad, and the best
 * loaded full-screen ad is shown as a screen-transition ad.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["admontest.sta"])
class ScreenTransitionAdsTest {

    @After
    fun bidsAsBefore() {
        System.clearProperty("applovin.bid.cpm")
    }

    @Test
    fun aMoveBetweenScreensThatAllowAnAdShowsOne() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        val app = AdmonTestApp
        app.screenTransition = true
        app.variants["admon_screen_transition_ads"] = 1
        // From day 0 and puzzle 0, an ad every transition, no cooldowns, at most 5 ads a puzzle;
        // "home" and "settings" allow an ad on entry and exit; interstitials may stand in for it.
        app.runtimes["admon_sta_set1"] = "0_0:0:0:-1_-1_-1_-1_-1_-1:0:5:-1:1_1:home@2^settings@2:0_0:1.0_1.0::0:0.0:0:0:0:0"
        // MAX's demand bids 2.0 CPM.
        System.setProperty("applovin.bid.cpm", "2.0")
        app.start()
        assertTrue(app.waitFor { app.mediation.mediation.isInterstitialAvailable(false) })

        app.mediation.onAction("""{"action":"onScreenChange","currScreen":"home","isPopup":false}""")
        assertTrue(app.waitFor { app.mediation.applicationData.screen == "home" })
        app.mediation.onAction("""{"action":"onScreenChange","currScreen":"settings","isPopup":false}""")

        assertTrue(app.waitFor { app.has("onScreenTransitionAdHidden") })
        assertTrue(app.has("onScreenTransitionAdDisplayed"))
    }
}
