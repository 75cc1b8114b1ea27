package app.uid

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

/**
 * UID2 from the app's start: with the player's email (the game's native data) and consent, the
 * start of the ad SDK makes a UID2 identity and the ad networks' requests carry its token.
 * The SDK is process-wide: this class runs in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["admontest.uid"])
class UidIntegrationTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theTokenOfThePlayersEmailGoesToMax() {
        // What Dart saved for the game: the player's email, the UID2 runtimes and the user's variant.
        gameFile("cg_native_data.json", """{"userEmail":"Player.One@example.com"}""")
        gameFile("39-prod-PSRuntime.json", JSONObject().put("r",
            "admon_uid_integration_var1,al|im:1;admon_uid_integration_var2,al:0").toString())
        gameFile("39-prod-PSUserExperiment.json",
            """{"arr":[{"expName":"admon_uid_integration","chosenVariant":"1"}]}""")

        val dart = DartSide.start().ready()
        // The game's daily alarms give its native data their context.
        assertEquals("true", dart.call("gameSpecific", "a", "setupDailyAlarm"))
        dart.call("adsManager", "action", "updateSessionInfo", "d",
            JSONObject().put("hasConsent", true).put("syncId", "sync-1").toString())
        assertTrue(waitFor { AdmonMediation.getInstance().isInitialized })

        val settings = AppLovinSdk.getInstance(dart.controller.get()).settings
        assertTrue(waitFor { !settings.extraParameters["uid2_token"].isNullOrEmpty() })
        assertTrue(AdmonMediation.getInstance().featureController.uidIntegration.getUidToken("al").isNotEmpty())
    }

    private fun gameFile(name: String, content: String) {
        val file = File(app.filesDir.parentFile, "app_flutter/flutter-$name")
        file.parentFile!!.mkdirs()
        file.writeText(content)
    }

    private fun waitFor(cond: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 60000 // a loaded machine is slow
        while (System.currentTimeMillis() < deadline) {
            if (cond()) return true
            DartSide.settle()
        }
        return cond()
    }
}
