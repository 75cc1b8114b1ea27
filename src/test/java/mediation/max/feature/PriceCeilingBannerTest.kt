package mediation.max.feature

import app.net2.FileAccess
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
 * The MAX banner's feature modules from the app's start (both on in the game's settings; their
 * runtimes come from the game's PSRuntime): banner request tracking (fraction 1: every request is
 * tracked) and the price-ceiling banner: the user's banner impressions switch it on, the ceiling is
 * worked out from their CPM, tracked, and kept for the next session when the game is paused.
 * The SDK is process-wide: this class runs in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["admon2test.pcb"])
class PriceCeilingBannerTest {
    private val app = RuntimeEnvironment.getApplication()
    private var dartSide: DartSide? = null

    @After
    fun clear() {
        System.clearProperty("applovin.bid.cpm")
    }

    @Test
    fun bannerImpressionsSetThePriceCeilingAndEachRequestIsTracked() {
        // Price ceiling from day 0, one bucket, on after 1 impression; ceiling = max(1.5 x mean,
        // 1.2 x 88-90th percentile, 1.0). The control runtime names no variant of this user.
        val pcb = ":0:0:0^1:0^5:0=0.0^1.5_1.2:0=0.0^0.5_0.8:10:1.0:0.5"
        gameFile("39-prod-PSRuntime.json", JSONObject().put("r",
            "ampcb_control,99$pcb;ampcb_var,0$pcb;admon_banner_request_tracking_fraction,1").toString())
        // MAX's banner demand bids 2.0 CPM.
        System.setProperty("applovin.bid.cpm", "2.0")

        val dart = DartSide.startAds()
        dartSide = dart
        dart.call("adsManager", "action", "showBanner")

        // The request is tracked with its ceiling@floor (none yet).
        assertTrue(waitFor { tracked("ad_tracking_max:banner:request::1:0.0@0.0@") })
        // The first impression (CPM 2.0) switches the feature on: ceiling max(3.0, 2.4, 1.0).
        assertTrue(waitFor { tracked("ad_tracking_max:banner:price_ceiling_set:3.0:2.0:2.0:") })

        // Paused, the game keeps the feature's state for its next start.
        dart.controller.pause()
        assertTrue(waitFor {
            FileAccess.readFile("39-max_pcb.json").let { it.contains("\"hasFeatureStartedForPCBv2\":true") && it.contains("\"currentCPMCeil\":3.0") }
        })
    }

    private fun tracked(prefix: String) = dartSide!!.messages("psUtil", "tracking").any { it.optString("data").startsWith(prefix) }
}
