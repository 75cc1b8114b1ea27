package app.tracking

import admon.mediation.AdmonTestApp
import app.net2.FileAccess
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The ad SDK's own tracking (experiment "admon_tracking_infra" on): events are kept in its store
 * and sent in batches to the tracking server, here on each pause of the game.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["admontest.tracking"])
class TrackingSyncTest {

    @Test
    fun eventsAreStoredSentOnPauseAndNotSentAgainOnceTheServerHasThem() {
        val app = AdmonTestApp
        app.variants["admon_tracking_infra"] = 1
        app.start()

        app.mediation.onAppPause(true)
        assertTrue(app.waitFor { syncs().isNotEmpty() })
        val first = syncs().first()
        assertTrue(first, first.contains("\"c\":\"track\"") && first.contains("\"a\":\"sync\"") && first.contains("\"gid\":\"39\""))
        assertTrue(first, first.contains(":hard_launch:"))
        // With the store in use, nothing goes through the game's own counters.
        assertFalse(app.has("trackCounter"))

        // The queue is kept in the SDK's file; the server's answer (lastSync 1 here) lands there too.
        assertTrue(app.waitFor { FileAccess.readFile("tracking_data.bin").contains("\"lastSync\":1") })

        val sent = syncs().size
        app.mediation.onAppResume(true)
        app.mediation.onAppPause(true)
        assertTrue(app.waitFor { syncs().size > sent })
        // What the server took is not sent again: the next batch starts after it.
        assertTrue(trackId(syncs()[sent]) >= trackId(first) + first.count { it == '^' })
    }

    private fun trackId(sync: String): Int = Regex("\"tid\":\"(\\d+)\"").find(sync)!!.groupValues[1].toInt()

    private fun syncs(): List<String> =
        synchronized(AdmonTestApp.requests) { AdmonTestApp.requests.filter { it.startsWith("POST /tracking/rest") } }
}
