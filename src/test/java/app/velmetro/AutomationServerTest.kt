package app.velmetro

import admon.mediation.AdmonTestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL

/**
 * The QA automation server: on a test build with automation on and an odd build number, the start
 * of the ad SDK opens it on loopback; its requests drive the SDK.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["admontest.automation"])
class AutomationServerTest {

    @Test
    fun aQaBuildTakesActionsOverLoopback() {
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty("admon.automation.port", port.toString())
        val app = AdmonTestApp
        app.automation = true
        app.testMode = true
        app.previousSession = {
            val context = RuntimeEnvironment.getApplication()
            shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionCode = 101
        }
        app.start()
        assertTrue(app.mediation.isAutomationRunning())

        assertTrue(app.waitFor { app.mediation.mediation.isInterstitialAvailable(false) })
        assertEquals("true", post(port, "/Actions", "showIT"))
        assertTrue(app.waitFor { app.has("onInterstitialAdDisplayed") })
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
