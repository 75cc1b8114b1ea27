package ads.decision

import admon.mediation.AdmonMediation
import com.sun.net.httpserver.HttpServer
import `in`.mellavo.crossword.go.AdSwitches
import `in`.mellavo.crossword.go.DartSide
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.InetSocketAddress
import java.util.Collections
import `in`.mellavo.crossword.go.DartSide.gameFile
import `in`.mellavo.crossword.go.DartSide.waitFor

/**
 * Multi-mediation ("BelvaVo") from the app's start, switched on (this game's settings leave it off)
 * with the user's experiment and its runtime (AdMob first, then MAX): the decision maker shows the
 * best interstitial it has, here AdMob's, and the session fetches the ad units for the next one.
 * The SDK is process-wide: this class runs in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["admontest.multi"])
class DecisionMakerTest {
    private val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            requests.add(ex.requestMethod + " " + ex.requestURI)
            ex.sendResponseHeaders(200, 0)
            ex.responseBody.close()
        }
        start()
    }

    @After
    fun stop() {
        System.clearProperty("admon.adunits.server")
        server.stop(0)
    }

    @Test
    fun theInterstitialIsShownThroughTheFirstEligibleMediation() {
        // What Dart saved for the game: the multi-mediation runtime (AdMob, then MAX) and the user's variant.
        gameFile("39-prod-PSRuntime.json", JSONObject().put("r", "admon_multimed_var1,AM_MX:").toString())
        gameFile("39-prod-PSUserExperiment.json",
            """{"arr":[{"expName":"admon_multi_mediation_v2","chosenVariant":"1"}]}""")
        // The previous session found the user eligible and downloaded the ad units.
        DartSide.multiMediationSession(
            """{"it":[{"d":{"ver":0,"v":{"AMIT0":{"d":"ca-app-pub-1/it0","fl":["ca-app-pub-1/it1:0.05"]}}}}],
               "bn":[{"d":{"ver":0,"v":{"AMBN0":{"d":"ca-app-pub-1/bn0","fl":[]}}}}]}""")
        AdSwitches.turnOn(AdSwitches.MULTI_MEDIATION)

        val dart = DartSide.start().ready()
        // The ad units' server is a setting (DartSide.start() clears it, as a new process has none).
        System.setProperty("admon.adunits.server", "http://127.0.0.1:${server.address.port}")
        dart.call("adsManager", "action", "updateSessionInfo", "d",
            JSONObject().put("hasConsent", true).put("syncId", "sync-1").toString())
        assertTrue(waitFor { AdmonMediation.getInstance().isInitialized })
        assertTrue(AdmonMediation.getInstance().mediation.isBelvaVoEnabled)
        // This session fetches the ad units for the next one.
        assertTrue(waitFor { requests.any { it.startsWith("GET /core_web/runtime/39/prod/runtime.json") } })

        // Asked only once the unit has loaded (Dart hears it through its tracking): the decision
        // maker makes its models lazily, on no lock.
        assertTrue(dart.texts.toString(), waitFor { dart.messages("psUtil", "tracking").any {
            it.optString("data").contains("interstitial:load:") && "ca-app-pub-1/it0" in it.optString("data") } })
        assertTrue(waitFor { dart.call("adsManager", "action", "isInterstitialAvailable") == true })
        assertEquals(true, dart.call("adsManager", "action", "showInterstitial"))

        assertTrue(waitFor { dart.messages("mediation", "interstitialAdDismiss").isNotEmpty() })
        assertTrue(dart.messages("mediation", "interstitialAdView").isNotEmpty())
        // Revenue is reported with the unit's name and AdMob as its source (5).
        val revenue = dart.messages("mediation", "calculateAndUpdateAdRevenueFromImpressionMax")
        assertTrue(dart.texts.toString(), revenue.any {
            it.optString("placement") == "AMIT0" && it.optString("adUnitId") == "ca-app-pub-1/it0" && it.optString("mediationSource") == "5" })
    }
}
