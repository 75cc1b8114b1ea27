package app.tracking

import admon.mediation.AdmonTestApp
import app.net2.FileAccess
import `in`.mellavo.admon.util.tracking.TrackingManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The ad SDK's own tracking (experiment "admon_tracking_infra" on): events are kept in its store
 * ("tracking_data.bin") and sent in batches to the tracking server, at the start and on each pause.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["admontest.tracking"])
class TrackingSyncTest {
    private val app = AdmonTestApp

    @Test
    fun eventsAreSentInBatchesAndWhatTheServerTookIsNotSentAgain() {
        app.variants["admon_tracking_infra"] = 1
        app.start()
        // The start's routine sync may already send what it has; let its answer land.
        app.waitFor(1500) { false }
        var next = 1
        syncs().lastOrNull()?.let { next = acknowledged(it) }

        app.mediation.onAppPause(true)
        assertTrue(app.waitFor { syncs().any { trackId(it) == next } })
        val batch = syncs().first { trackId(it) == next }
        assertTrue(batch, batch.contains("\"c\":\"track\"") && batch.contains("\"a\":\"sync\"") && batch.contains("\"gid\":\"39\""))
        assertTrue(syncs().joinToString(), syncs().any { it.contains(":hard_launch:") })
        // With the store in use, nothing goes through the game's own counters.
        assertFalse(app.has("trackCounter"))
        next = acknowledged(batch)

        // A feature's next event is queued, then the next pause sends it after what the server took.
        TrackingManager.instance.track("ad_tracking_max", "daily", "reminder_view", "", "", "", "")
        assertTrue(app.waitFor { FileAccess.readFile("tracking_data.bin").contains("reminder_view") })
        app.mediation.onAppPause(true)
        assertTrue(app.waitFor { syncs().any { trackId(it) >= next && it.contains(":reminder_view:") } })
    }

    /** Waits until the server's answer to a batch is in the store; returns the next track id. */
    private fun acknowledged(batch: String): Int {
        val next = trackId(batch) + batch.count { it == '^' }
        assertTrue(app.waitFor { FileAccess.readFile("tracking_data.bin").contains("\"lastSync\":$next") })
        return next
    }

    private fun trackId(sync: String): Int = Regex("\"tid\":\"(\\d+)\"").find(sync)!!.groupValues[1].toInt()

    private fun syncs(): List<String> =
        synchronized(app.requests) { app.requests.filter { it.startsWith("POST /tracking/rest") } }
}
