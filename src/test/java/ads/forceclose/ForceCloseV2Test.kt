package ads.forceclose

import admon.mediation.AdsResourceIds
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.applovin.adview.AppLovinFullscreenActivity
import `in`.mellavo.crossword.go.DartSide
import `in`.mellavo.crossword.go.MainActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import `in`.mellavo.crossword.go.DartSide.gameFile

/**
 * Force-close v2 from the app's start: the game's saved runtime gives interstitials an X button
 * after 1 s (a 2 s countdown) and a close after 4 s. An interstitial left on screen gets the
 * button on the ad's screen, then the game's screen is brought back over the ad, which closes it.
 * The SDK is process-wide: this class runs in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["admontest.forceclose"])
class ForceCloseV2Test {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun adsCloseAtOnceAgain() {
        System.clearProperty("applovin.fullscreen.seconds")
    }

    @Test
    fun anInterstitialLeftOnScreenGetsItsXButtonThenIsClosedAfterItsTime() {
        // What Dart saved for the game: the runtime ("key,value" pairs) and the user's variant.
        gameFile("39-prod-PSRuntime.json", JSONObject().put("r",
            "admon_force_close_v2_interstitials_var1,1:0:1_1:it@4:network:1:0:1_1:it@1^2:network:none:none").toString())
        gameFile("39-prod-PSUserExperiment.json",
            """{"arr":[{"expName":"admon_force_close_v2_interstitials","chosenVariant":"1"}]}""")
        // The player leaves the ad on screen.
        System.setProperty("applovin.fullscreen.seconds", "3600")
        val dart = DartSide.startAds()
        assertTrue(waitFor { dart.call("adsManager", "action", "isInterstitialAvailable") == true })
        while (shadowOf(app).nextStartedActivity != null) { /* what the start opened */ }

        assertEquals(true, dart.call("adsManager", "action", "showInterstitial"))

        // Android puts the ad's screen over the game's.
        assertTrue(waitFor { dart.messages("mediation", "interstitialAdView").isNotEmpty() })
        val adIntent = shadowOf(app).nextStartedActivity
        assertEquals(AppLovinFullscreenActivity::class.java.name, adIntent.component!!.className)
        dart.controller.pause()
        val adScreen = Robolectric.buildActivity(AppLovinFullscreenActivity::class.java, adIntent).setup()

        // The X button comes on the ad's screen and counts down to "x".
        assertTrue(waitFor { adScreen.get().findViewById<View>(AdsResourceIds.closeButtonId) != null })
        assertTrue(waitFor { adScreen.get().findViewById<TextView>(AdsResourceIds.xButtonContainerId).text == "x" })

        // After its time the game's screen is brought back over the ad's.
        var relaunch: Intent? = null
        assertTrue(waitFor { shadowOf(app).nextStartedActivity?.also { relaunch = it } != null })
        assertEquals(MainActivity::class.java.name, relaunch!!.component!!.className)
        val flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        assertEquals(flags, relaunch!!.flags and flags)
        // Android clears the ad's screen, above the game's in its task, and resumes the game.
        adScreen.pause().stop().destroy()
        dart.controller.newIntent(relaunch).resume()

        assertTrue(waitFor { dart.messages("mediation", "interstitialAdDismiss").isNotEmpty() })
    }

    private fun waitFor(cond: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 60000
        while (System.currentTimeMillis() < deadline) {
            if (cond()) return true
            DartSide.settle()
        }
        return cond()
    }
}
