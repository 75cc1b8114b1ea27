package app.forceclose

import admon.mediation.AdmonMediation
import admon.model.AdUnitData
import android.app.Application
import android.content.Intent
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import networks.NetworksTestSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class ForceCloseTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val cdn = HttpServer.create(InetSocketAddress("localhost", 0), 0)

    // Interstitials on, payers and non-payers, one cohort closing after 1 s, networks from the CDN list.
    private val settings = NetworksTestSettings(
        runtimes = mapOf(
            "admon_force_close_inter_set1" to "1:1_1:0:1:network:0:1",
            "admon_force_close_inter_set2" to "1:1_1:0:2:network:0:2",
        ),
        variants = mapOf("admon_inter_force_close" to 1),
        features = setOf("forceClose"),
    )

    @Before
    fun startCdn() {
        cdn.createContext("/") { exchange ->
            val body = if (exchange.requestURI.path.endsWith("/force_close_network_names.json")) {
                """{"interstitials": {"set_1": {"applovin": 1, "unity": 0}}}"""
            } else "{}"
            exchange.sendResponseHeaders(200, body.length.toLong())
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        cdn.start()
        System.setProperty("cdn.server", "http://localhost:${cdn.address.port}")
    }

    @After
    fun stopCdn() {
        System.clearProperty("cdn.server")
        cdn.stop(0)
    }

    private fun interstitial(network: String) = object : AdUnitData("IT", 1, 1) {}.apply { loadedNetwork = network }

    private fun startForceClose(): app.admon.identity.FeatureController {
        NetworksTestSettings.install(settings)
        val features = AdmonMediation.instance.featureController
        runBlocking { features.initialize() }
        assertTrue(NetworksTestSettings.idleUntil { features.forceClose.isNetworkEnabled(1, "applovin") })
        // The hub lives for the whole process: the app is back from any earlier ad, then goes to the background.
        features.onAppResume(true)
        AdmonMediation.instance.applicationData.setAppPause(true)
        return features
    }

    @Test
    fun anInterstitialLeftOpenWhileTheAppIsPausedIsClosedAfterItsTime() {
        val features = startForceClose()

        features.onAdDisplayed(interstitial("applovin"))

        assertEquals(1, features.forceClose.forceCloseTime)
        assertTrue(NetworksTestSettings.idleUntil(60_000) { features.forceClose.didForceCloseAd() })
        val relaunch = shadowOf(app).nextStartedActivity
        assertTrue(relaunch.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
    }

    @Test
    fun aClickedAdAndANetworkOffTheListStayOpen() {
        val features = startForceClose()
        assertFalse(features.forceClose.isNetworkEnabled(1, "unity"))

        features.onAdDisplayed(interstitial("applovin"))
        features.onAdClicked(interstitial("applovin"), 0)

        Thread.sleep(1_500)
        NetworksTestSettings.idleUntil(500) { false }
        assertFalse(features.forceClose.didForceCloseAd())
    }
}
