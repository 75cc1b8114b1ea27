package app.mediation.selectiveinit

import admon.mediation.AdmonTestApp
import com.applovin.sdk.AppLovinSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Job 10 (selective init, on in the game's settings): with the experiment on, MAX is started with
 * only this session's ad unit ids, gathered from the mediation config, and those units still load.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["networkstest.selectiveinit"])
class SelectiveInitTest {
    @Test
    fun maxStartsWithTheSessionsAdUnitsOnly() {
        val app = AdmonTestApp
        app.variants["admon_selective_init"] = 1
        app.start()

        val sdk = AppLovinSdk.getInstance(app.activity)
        assertTrue(app.waitFor { sdk.isInitialized })
        val ids = sdk.initializationConfiguration.adUnitIds
        assertTrue(ids.toString(), ids.isNotEmpty())
        // Each id once per format it is listed under, none blank.
        assertTrue(ids.none { it.isBlank() })
        assertTrue(app.waitFor { app.mediation.mediation.isInterstitialAvailable(false) })
        val selectiveInit = app.mediation.mediation.singleMediationDecisionMaker!!.maxController!!
            .maxFeatureControllerInstance.selectiveInit
        assertTrue(selectiveInit.isFeatureEnabled())
        assertTrue(ids.all { selectiveInit.checkAndVerifyAdUnit(it) })
        assertEquals(false, selectiveInit.checkAndVerifyAdUnit("not-a-session-unit"))
    }
}
