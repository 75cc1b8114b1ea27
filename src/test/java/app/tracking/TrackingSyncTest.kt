package app.tracking

import admon.mediation.AdmonMediation
import app.net2.FileAccess
import com.sun.net.httpserver.HttpServer
import `in`.mellavo.admon.util.tracking.TrackingManager
import `in`.mellavo.crossword.go.DartSide
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections
import `in`.mellavo.crossword.go.DartSide.gameFile
import `in`.mellavo.crossword.go.DartSide.waitFor

/**
 * The ad SDK's own tracking from the app's start (experiment "admon_tracking_infra" on): events are
 * kept in its store ("tracking_data.bin") and sent in batches to the tracking server (here a local
 * one), at the start and each time the game is paused. The SDK is process-wide: this class runs in
 * a sandbox of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["admontest.tracking"])
class TrackingSyncTest {
    private val app = RuntimeEnvironment.getApplication()
    private val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            val body = URLDecoder.decode(ex.requestBody.readBytes().toString(Charsets.UTF_8), "UTF-8")
            requests.add(ex.requestMethod + " " + ex.requestURI + " " + body)
            val reply = if (ex.requestURI.path.endsWith("/tracking/rest")) {
                val tr = Regex("\"tr\":\"([^\"]*)\"").find(body)?.groupValues?.get(1) ?: ""
                val id = Regex("\"tid\":\"([^\"]*)\"").find(body)?.groupValues?.get(1) ?: "0"
                val count = tr.count { it == '^' }
                // lastSync: the server's mark of what it has, here the next track id it expects.
                """{"s":"true","a":"sync","d":{"savedCount":$count,"trackId":$id,"lastSync":${id.toInt() + count}}}"""
            } else ""
            val bytes = reply.toByteArray()
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        start()
    }
    private lateinit var dart: DartSide

    @After
    fun stop() {
        System.clearProperty("admon.tracking.server")
        server.stop(0)
    }

    @Test
    fun eventsAreSentInBatchesAndWhatTheServerTookIsNotSentAgain() {
        // What Dart saved for the game: the user's variant of the experiment.
        gameFile("39-prod-PSUserExperiment.json",
            """{"arr":[{"expName":"admon_tracking_infra","chosenVariant":"1"}]}""")
        dart = DartSide.start().ready()
        // The tracking server is a setting (DartSide.start() clears it, as a new process has none).
        System.setProperty("admon.tracking.server", "http://127.0.0.1:${server.address.port}")
        // An event tracked before the SDK starts waits in a queue and is stored once it has started.
        TrackingManager.instance.track("ad_tracking_max", "level:12", "hint_view", "", "", "", "")
        dart.call("adsManager", "action", "updateSessionInfo", "d",
            JSONObject().put("hasConsent", true).put("syncId", "sync-1").toString())
        assertTrue(waitFor { AdmonMediation.getInstance().isInitialized })
        // The start's routine sync may already send what it has; let its answer land.
        val settled = System.currentTimeMillis() + 1500
        waitFor { System.currentTimeMillis() > settled }
        var next = 1
        syncs().lastOrNull()?.let { next = acknowledged(it) }

        dart.controller.pause()
        assertTrue(waitFor { syncs().any { trackId(it) == next } })
        val batch = syncs().first { trackId(it) == next }
        assertTrue(batch, batch.contains("\"c\":\"track\"") && batch.contains("\"a\":\"sync\"") && batch.contains("\"gid\":\"39\""))
        assertTrue(syncs().joinToString(), syncs().any { it.contains(":hard_launch:") })
        // Its fields keep their places (':' becomes '-' as in any event).
        assertTrue(syncs().joinToString(), syncs().any { it.contains(":ad_tracking_max:level-12:hint_view:") })
        // With the store in use, the SDK's events don't go through the game's own tracking.
        assertFalse(dart.messages("psUtil", "tracking").any { it.optString("data").contains("hard_launch") })
        next = acknowledged(batch)

        // A feature's next event is queued, then the next pause sends it after what the server took.
        dart.controller.resume()
        TrackingManager.instance.track("ad_tracking_max", "daily", "reminder_view", "", "", "", "")
        assertTrue(waitFor { FileAccess.readFile("tracking_data.bin").contains("reminder_view") })
        dart.controller.pause()
        assertTrue(waitFor { syncs().any { trackId(it) >= next && it.contains(":reminder_view:") } })
    }

    /** Waits until the server's answer to a batch is in the store; returns the next track id. */
    private fun acknowledged(batch: String): Int {
        val next = trackId(batch) + batch.count { it == '^' }
        assertTrue(waitFor { FileAccess.readFile("tracking_data.bin").contains("\"lastSync\":$next") })
        return next
    }

    private fun trackId(sync: String): Int = Regex("\"tid\":\"(\\d+)\"").find(sync)!!.groupValues[1].toInt()

    private fun syncs(): List<String> =
        synchronized(requests) { requests.filter { it.startsWith("POST /tracking/rest") } }
}
