package app.ads.inactivity

import admon.mediation.AdmonTestApp
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Ads on inactivity, switched on by the game's settings and its runtime: after the inactivity time
 * the game is asked to show its toaster, then an ad (MAX slot 10) is shown.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["admontest.inactivity"])
class AdsOnInactivityTest {

    @Test
    fun anIdlePlayerGetsTheToasterThenAnAd() {
        val app = AdmonTestApp
        app.adsOnInactivity = true
        app.variants["admon_ad_on_inactivity"] = 1
        // 1 s of inactivity, a 1 s toaster with ui switch 2, the interstitial as the eligible unit.
        app.runtimes["admon_ad_on_inactivity_set1"] = "1:1:2:0:0:5:30_2@60_-1:0_0:1.0:1.0:1.0:INTERSTITIAL::15_15_15"
        app.runtimes["admon_ad_on_inactivity_set2"] = "5:1:1:0:0:5:30_2@60_-1:0_0:1.0:1.0:1.0:INTERSTITIAL::15_15_15"
        app.start()

        assertTrue(app.waitFor(60000) { app.has("showAdOnInactivityToaster[1, 2]") })
        assertTrue(app.waitFor(60000) { app.has("onAdOnInactivityDisplayed") })
    }
}
