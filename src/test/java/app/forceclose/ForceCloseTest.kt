package app.forceclose

import ad.manager.InterstitialAdManager
import admon.mediation.AdmonMediation
import admon.mediation.max.MaxAdapterListener
import android.content.Intent
import android.os.Looper
import com.applovin.adview.AppLovinFullscreenActivity
import com.applovin.mediation.MaxAd
import com.sun.net.httpserver.HttpServer
import `in`.mellavo.crossword.go.DartSide
import `in`.mellavo.crossword.go.DartSide.gameFile
import `in`.mellavo.crossword.go.DartSide.waitFor
import `in`.mellavo.crossword.go.MainActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.net.InetSocketAddress

/**
 * Force close (on in the game's settings), from the app's start: with the user's variant of the
 * interstitial force close on (runtimes and experiment from the files Dart saved), an interstitial
 * that Dart showed and that stays open while the game is in the background is closed after the
 * cohort's time, by bringing the game's screen back over it; a clicked ad stays open, and a network
 * that the CDN's list leaves out is not one it closes. The list comes from the CDN, here a local
 * one. One test: the force close state lives in the process-wide SDK, which this class starts once
 * in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["networkstest.forceclose"])
class ForceCloseTest {
    private val app = RuntimeEnvironment.getApplication()
    private val cdn = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val body = (if (exchange.requestURI.path.endsWith("/force_close_network_names.json"))
                """{"interstitials": {"set_1": {"AppLovin": 1, "unity": 0}}}""" else "{}").toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    @After
    fun stop() {
        System.clearProperty("cdn.server")
        System.clearProperty("applovin.fullscreen.seconds")
        cdn.stop(0)
    }

    @Test
    fun anInterstitialLeftOpenIsClosedAfterItsTimeButAClickedOneStaysOpen() {
        // What Dart saved for the game: interstitials on for payers and non-payers, one cohort
        // closing after 3 s, networks from the CDN's list; the user's variant 1.
        gameFile("39-prod-PSRuntime.json", JSONObject().put("r",
            "admon_force_close_inter_set1,1:1_1:0:3:network:0:3;admon_force_close_inter_set2,1:1_1:0:3:network:0:3").toString())
        gameFile("39-prod-PSUserExperiment.json",
            """{"arr":[{"expName":"admon_inter_force_close","chosenVariant":"1"}]}""")
        // An ad that plays on until it is closed.
        System.setProperty("applovin.fullscreen.seconds", "86400")

        val dart = DartSide.start().ready()
        System.setProperty("cdn.server", "http://127.0.0.1:${cdn.address.port}")
        ads(dart, "updateSessionInfo", "d", JSONObject().put("hasConsent", true).put("syncId", "sync-1").toString())
        assertTrue(waitFor { AdmonMediation.getInstance().isInitialized })
        val forceClose = AdmonMediation.getInstance().featureController.forceClose
        assertTrue(waitFor { forceClose.isNetworkEnabled(1, "AppLovin") })
        assertFalse(forceClose.isNetworkEnabled(1, "unity"))

        // Clicked: the player leaves for the ad's page, and the ad stays open past its time.
        val clicked = show(dart)
        MaxAdapterListener.onAdClicked(clicked.first)
        dart.controller.pause()
        assertEquals(3, forceClose.forceCloseTime)
        Thread.sleep(4_000)
        DartSide.settle()
        assertFalse(forceClose.didForceCloseAd())
        // The player closes it and is back in the game; the SDK hears the game's return.
        clicked.second.pause().stop().destroy()
        dart.controller.resume()
        assertTrue(waitFor { dart.messages("psUtil", "tracking").any { it.optString("data").contains(":soft_launch:") } })

        // Left open while the game is in the background (its screen under the ad's): closed after
        // its time, by the game's screen brought back over it.
        val left = show(dart)
        dart.controller.pause()
        assertTrue(waitFor { forceClose.didForceCloseAd() })
        val relaunch = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, relaunch.component?.className)
        assertTrue(relaunch.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        // Android clears the ad's screen, above the game's in its task, and resumes the game.
        left.second.pause().stop().destroy()
        dart.controller.newIntent(relaunch).resume()
        assertTrue(waitFor { dart.messages("mediation", "interstitialAdDismiss").size == 2 })
    }

    /** Dart shows the interstitial: MAX's ad that goes on screen, and its screen, up as Android starts it. */
    private fun show(dart: DartSide): Pair<MaxAd, ActivityController<AppLovinFullscreenActivity>> {
        assertTrue(waitFor { ads(dart, "isInterstitialAvailable", "isUserTriggered", false) == true })
        val objects = InterstitialAdManager.javaClass.getDeclaredField("adUnitIdToAdObjMap")
            .apply { isAccessible = true }.get(InterstitialAdManager) as Map<*, *>
        val loadedAd = Class.forName("com.applovin.mediation.ads.MaxAdObject").getDeclaredField("loadedAd")
            .apply { isAccessible = true }
        val ready = objects.values.associateWith { loadedAd.get(it) as MaxAd? }
        shadowOf(app).clearNextStartedActivities()
        dart.send("adsManager", "action", "showInterstitial")
        shadowOf(Looper.getMainLooper()).idle()
        val shown = ready.entries.first { it.value != null && loadedAd.get(it.key) == null }.value!!
        val screen = shadowOf(app).nextStartedActivity
        assertEquals(AppLovinFullscreenActivity::class.java.name, screen.component?.className)
        return shown to Robolectric.buildActivity(AppLovinFullscreenActivity::class.java, screen).setup()
    }

    private fun ads(dart: DartSide, action: String, vararg args: Any): Any? = dart.call("adsManager", "action", action, *args)
}
