package app.config

import admon.mediation.AdmonMediation
import app.net2.FileAccess
import com.applovin.sdk.AppLovinSdk
import com.sun.net.httpserver.HttpServer
import `in`.mellavo.crossword.go.DartSide
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.InetSocketAddress
import java.util.Collections
import `in`.mellavo.crossword.go.DartSide.waitFor

/**
 * The ad SDK's start from the app's: it fetches the game's MAX config from the config server (here a
 * local one), keeps it for the next start, and starts MAX. The SDK is process-wide: this class runs
 * in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["admontest.config"])
class ConfigDownloadTest {
    private val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            requests.add(ex.requestMethod + " " + ex.requestURI)
            val reply = (if (ex.requestURI.path.endsWith("/config.json"))
                """{"maxAds":[{"interstitial":{},"video":{},"banner":{},"appOpen":{}}]}""" else "").toByteArray()
            ex.sendResponseHeaders(200, reply.size.toLong())
            ex.responseBody.use { it.write(reply) }
        }
        start()
    }

    @After
    fun stop() {
        System.clearProperty("admon.config.server")
        server.stop(0)
    }

    @Test
    fun startFetchesTheGamesConfigKeepsItForTheNextStartAndStartsMax() {
        val dart = DartSide.start().ready()
        // The config server is a setting (DartSide.start() clears it, as a new process has none).
        System.setProperty("admon.config.server", "http://127.0.0.1:${server.address.port}")
        dart.call("adsManager", "action", "updateSessionInfo", "d",
            JSONObject().put("hasConsent", true).put("syncId", "sync-1").toString())
        assertTrue(waitFor { AdmonMediation.getInstance().isInitialized })

        assertTrue(waitFor { requests.any { it.startsWith("GET /misc_web_server/configs/prod/admon/") && it.contains("/config.json") } })
        // It arrives after this start's choice: it is kept, per game and environment, for the next start.
        assertTrue(waitFor { FileAccess.readFile("39-prod-config.json").contains("maxAds") })
        assertTrue(waitFor { AppLovinSdk.getInstance(dart.controller.get()).isInitialized })
    }
}
