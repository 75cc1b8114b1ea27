package app.mediation.selectiveinit

import admon.mediation.AdmonMediation
import com.applovin.sdk.AppLovinSdk
import `in`.mellavo.crossword.go.DartSide
import org.json.JSONObject
import org.junit.Assert.assertEquals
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
 * Job 10 (selective init, on in the game's settings), from the app's start: with the user's
 * experiment on, MAX is started with only this session's ad unit ids, gathered from the mediation
 * config, and those units still load. The SDK is process-wide: this class runs in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["networkstest.selectiveinit"])
class SelectiveInitTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun maxStartsWithTheSessionsAdUnitsOnly() {
        // What Dart saved for the game: the user's variant of the experiment.
        gameFile("39-prod-PSUserExperiment.json",
            """{"arr":[{"expName":"admon_selective_init","chosenVariant":"1"}]}""")

        val dart = DartSide.start().ready()
        dart.call("adsManager", "action", "updateSessionInfo", "d",
            JSONObject().put("hasConsent", true).put("syncId", "sync-1").toString())
        val mediation = AdmonMediation.getInstance()
        assertTrue(waitFor { mediation.isInitialized })

        val sdk = AppLovinSdk.getInstance(dart.controller.get())
        assertTrue(waitFor { sdk.isInitialized })
        val ids = sdk.initializationConfiguration.adUnitIds
        assertTrue(ids.toString(), ids.isNotEmpty())
        // Each id once per format it is listed under, none blank.
        assertTrue(ids.none { it.isBlank() })
        assertTrue(waitFor { dart.call("adsManager", "action", "isInterstitialAvailable") == true })
        val selectiveInit = mediation.mediation.singleMediationDecisionMaker!!.maxController!!
            .maxFeatureControllerInstance.selectiveInit
        assertTrue(selectiveInit.isFeatureEnabled())
        assertTrue(ids.all { selectiveInit.checkAndVerifyAdUnit(it) })
        assertEquals(false, selectiveInit.checkAndVerifyAdUnit("not-a-session-unit"))
    }
}
