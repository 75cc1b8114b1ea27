package app.velmetro

import admon.mediation.AdmonMediation
import `in`.mellavo.crossword.go.AdSwitches
import `in`.mellavo.crossword.go.DartSide
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import `in`.mellavo.crossword.go.DartSide.gameFile
import `in`.mellavo.crossword.go.DartSide.waitFor

/**
 * The QA automation server from the app's start: on a test build (the game's staging environment)
 * with automation on (switched on: this game's settings leave it off) and an odd build number, the
 * start of the ad SDK opens it on loopback; its requests drive the SDK. The SDK is process-wide:
 * this class runs in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["admontest.automation"])
class AutomationServerTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun clear() {
        System.clearProperty("admon.automation.port")
    }

    @Test
    fun aQaBuildTakesActionsOverLoopback() {
        val port = ServerSocket(0).use { it.localPort }
        // What Dart saved for the game: its environment.
        gameFile("cg_native_data.json", """{"gameEnv":"staging"}""")
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 101
        AdSwitches.turnOn(AdSwitches.AUTOMATION)

        val dart = DartSide.start().ready()
        System.setProperty("admon.automation.port", port.toString())
        // The game's daily alarms give its native data their context.
        assertEquals("true", dart.call("gameSpecific", "a", "setupDailyAlarm"))
        dart.call("adsManager", "action", "updateSessionInfo", "d",
            JSONObject().put("hasConsent", true).put("syncId", "sync-1").toString())
        assertTrue(waitFor { AdmonMediation.getInstance().isInitialized })
        assertTrue(AdmonMediation.getInstance().isAutomationRunning())

        assertTrue(waitFor { dart.call("adsManager", "action", "isInterstitialAvailable") == true })
        assertEquals("true", post(port, "/Actions", "showIT"))
        assertTrue(waitFor { dart.messages("mediation", "interstitialAdView").isNotEmpty() })
        assertEquals("false", post(port, "/Actions", "dance"))
    }

    private fun post(port: Int, path: String, body: String): String {
        val connection = URL("http://127.0.0.1:$port$path").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "text/plain")
        connection.outputStream.use { it.write(body.toByteArray()) }
        return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }
}
