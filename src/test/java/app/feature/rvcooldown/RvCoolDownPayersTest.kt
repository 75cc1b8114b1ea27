package app.feature.rvcooldown

import admon.mediation.AdmonMediation
import `in`.mellavo.crossword.go.AdSwitches
import `in`.mellavo.crossword.go.DartSide
import org.json.JSONObject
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
 * RV cool-down for payers from the app's start, switched on in the game's ad settings (off for this
 * game): a player who bought something yesterday gets the rewarded-video caps of the first
 * purchase-age bucket (base 3, plus 1 additional), tracked to the game.
 * The SDK is process-wide: this class runs in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["admon2test.rvcooldown"])
class RvCoolDownPayersTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aRecentPayerGetsTheBaseAndAdditionalRewardedVideoCaps() {
        // From day 0, model off, additional caps on; purchase ages 0-7 / older: base caps 3 / 2.
        val cooldown = "0:0:1:0_7:3_2:5_4:0.5_0.5:1_1:10_10:1"
        gameFile("39-prod-PSRuntime.json", JSONObject().put("r",
            "admon_payer_rv_cooldown_var1,$cooldown;admon_payer_rv_cooldown_var2,$cooldown").toString())
        gameFile("39-prod-PSUserExperiment.json", """{"arr":[{"expName":"admon_payer_rv_cooldown","chosenVariant":"1"}]}""")
        AdSwitches.turnOn(AdSwitches.RV_COOLDOWN_PAYERS)

        val dart = DartSide.start().ready()
        dart.call("adsManager", "action", "updateSessionInfo", "d", JSONObject().put("hasConsent", true)
            .put("syncId", "sync-1").put("purchaseTimestamp", System.currentTimeMillis() / 1000 - 86400).toString())
        assertTrue(waitFor { AdmonMediation.getInstance().isInitialized })

        // Tracked: no model prediction, caps "videoLimit@3@1" (base 3 for a 1-day-old purchase, 1 more).
        assertTrue(dart.texts.toString(), waitFor {
            dart.messages("psUtil", "tracking").any {
                it.optString("data").startsWith("ad_tracking_max:admon_payer_RV_cooldown:-1.0@-1.0@0:") && it.optString("data").contains("@3@1:")
            }
        })
    }
}
