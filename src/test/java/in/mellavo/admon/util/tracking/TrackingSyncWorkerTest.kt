package `in`.mellavo.admon.util.tracking

import admon.mediation.AdmonMediation
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.sun.net.httpserver.HttpServer
import `in`.mellavo.crossword.go.DartSide
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.net.InetSocketAddress
import java.util.Collections
import `in`.mellavo.crossword.go.DartSide.gameFile
import `in`.mellavo.crossword.go.DartSide.waitFor

/**
 * The ad SDK's tracking store (experiment "admon_tracking_infra" on) from the app's start: when the
 * game goes to the background and its pause sync can't find the tracking host, the sync is handed to
 * WorkManager ("tracking_dns_retry"); TrackingSyncWorker sends the batch once the host resolves.
 * The SDK is process-wide: this class runs in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["admon2test.worker"])
class TrackingSyncWorkerTest {
    private val app = RuntimeEnvironment.getApplication()
    /** Tracking syncs the local server got, each with whether the worker was running it. */
    private val syncs: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/tracking/rest") { ex ->
            val byWorker = TrackingManager.instance.syncManager.isWorkerExecuting
            syncs.add("worker=$byWorker " + java.net.URLDecoder.decode(ex.requestBody.readBytes().toString(Charsets.UTF_8), "UTF-8"))
            val reply = """{"s":"true","a":"sync","d":{"savedCount":0,"trackId":0,"lastSync":0}}""".toByteArray()
            ex.sendResponseHeaders(200, reply.size.toLong())
            ex.responseBody.use { it.write(reply) }
        }
        start()
    }

    @After
    fun stop() {
        System.clearProperty("admon.tracking.server")
        server.stop(0)
    }

    @Test
    fun aBackgroundSyncThatFindsNoHostIsSentByTheWorkerOnceTheHostResolves() {
        gameFile("39-prod-PSUserExperiment.json",
            """{"arr":[{"expName":"admon_tracking_infra","chosenVariant":"1"}]}""")
        val dart = DartSide.start().ready()
        dart.call("adsManager", "action", "updateSessionInfo", "d",
            JSONObject().put("hasConsent", true).put("syncId", "sync-1").put("trackingId", "tracking-1").toString())
        assertTrue(waitFor { AdmonMediation.getInstance().isInitialized })

        // The game goes to the background; its syncs find no tracking host (the placeholder).
        dart.controller.pause().stop()
        assertTrue(waitFor { AdmonMediation.getInstance().applicationData.appPause })
        // A failed background sync that names a DNS error hands the sync to WorkManager. (This JVM's
        // HTTP engine reports an unresolved host without a message, so the test reports it.)
        AdmonMediation.getInstance().utilPlatform.scheduleBackgroundSync()
        // The network comes back: the tracking host resolves, here to this machine.
        System.setProperty("admon.tracking.server", "http://127.0.0.1:${server.address.port}")
        val network = app.getSystemService(ConnectivityManager::class.java)
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, internet)

        assertTrue(waitFor { syncs.any { it.startsWith("worker=true") } })
        val batch = syncs.first { it.startsWith("worker=true") }
        assertTrue(batch, batch.contains("\"c\":\"track\"") && batch.contains("\"a\":\"sync\"") && batch.contains(":hard_launch:"))
    }
}
