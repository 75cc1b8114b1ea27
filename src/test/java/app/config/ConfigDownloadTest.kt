package app.config

import admon.mediation.AdmonTestApp
import app.net2.FileAccess
import com.applovin.sdk.AppLovinSdk
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["admontest.config"])
class ConfigDownloadTest {

    @Test
    fun startFetchesTheGamesConfigKeepsItForTheNextStartAndStartsMax() {
        val app = AdmonTestApp.start()

        assertTrue(app.requests.any { it.startsWith("GET /misc_web_server/configs/prod/admon/") && it.contains("/config.json") })
        // It arrives after this start's choice: it is kept, per game and environment, for the next start.
        assertTrue(app.waitFor { FileAccess.readFile("39-prod-config.json").contains("maxAds") })
        assertTrue(AppLovinSdk.getInstance(app.activity).isInitialized)
    }
}
