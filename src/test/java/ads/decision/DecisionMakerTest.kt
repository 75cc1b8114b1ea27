package ads.decision

import admon.mediation.AdmonTestApp
import app.admon.identity.AdmonStore
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Multi-mediation ("BelvaVo"), switched on by the host's setting, the experiment and its runtime
 * (AdMob first, then MAX): the decision maker shows the best interstitial it has, here AdMob's.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["admontest.multi"])
class DecisionMakerTest {

    @Test
    fun theInterstitialIsShownThroughTheFirstEligibleMediation() {
        val app = AdmonTestApp
        app.multiMediation = true
        app.variants["admon_multi_mediation_v2"] = 1
        app.runtimes["admon_multimed_var1"] = "AM_MX:"
        // The previous session found the user eligible and downloaded the ad units.
        app.previousSession = {
            RuntimeEnvironment.getApplication().getSharedPreferences("admon", 0).edit()
                .putString("multi_mediation_flag", "1").commit()
            AdmonStore.saveToFile(
                "AD_UNIT_JSON_STORE.json",
                """{"it":[{"d":{"ver":0,"v":{"AMIT0":{"d":"ca-app-pub-1/it0","fl":["ca-app-pub-1/it1:0.05"]}}}}],
                   "bn":[{"d":{"ver":0,"v":{"AMBN0":{"d":"ca-app-pub-1/bn0","fl":[]}}}}]}"""
            )
        }
        app.start()
        assertTrue(app.mediation.mediation.isBelvaVoEnabled)
        // This session fetches the ad units for the next one.
        assertTrue(app.waitFor { app.requests.any { it.startsWith("GET /core_web/runtime/39/prod/runtime.json") } })

        // Asked only once a unit has loaded: the decision maker makes its models lazily, on no lock.
        assertTrue(app.waitFor { app.has("onAdAvailabilityChanged[true") })
        assertTrue(app.waitFor { app.mediation.mediation.isInterstitialAvailable(false) })
        assertTrue(app.mediation.mediation.showInterstitial())

        assertTrue(app.waitFor { app.has("onInterstitialAdHidden") })
        assertTrue(app.has("onInterstitialAdDisplayed"))
        // Revenue is reported with the unit's name and AdMob as its source (5).
        assertTrue(app.events.toString(), app.has("onAdRevenuePaid[AMIT0, ca-app-pub-1/it0, ") && app.events.any { it.startsWith("onAdRevenuePaid[AMIT0") && it.endsWith(", 5]") })
    }
}
