/*
 * WorkManager job that checks that the tracking host resolves, then forces a sync and waits for
 * the SyncManager's workerSyncResult deferred, turning the outcome into success, retry or failure.
 * For the run it marks the SyncManager as worker-driven and installs a fresh deferred, clearing
 * both in the finally block.
 */
package `in`.mellavo.admon.util.tracking

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.net2.Logger2
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import java.net.InetAddress
import java.net.URI
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class TrackingSyncWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        Logger2.d("Util:", "Tracking: TrackingSyncWorker: Starting sync (attempt ${runAttemptCount + 1})")

        if (!isDnsResolvable()) {
            Logger2.w("Util:", "Tracking: TrackingSyncWorker: DNS not ready, retrying later")
            // runAttemptCount starts at 0, so attempts 0 to 2 retry and the fourth run gives up
            // with failure.
            return if (runAttemptCount < 3) Result.retry() else Result.failure()
        }

        val syncManager = TrackingManager.instance.syncManager
        // Cancels a deferred left by an earlier run before installing this run's own.
        syncManager.workerSyncResult?.cancel()
        val callback = CompletableDeferred<Boolean>()
        syncManager.workerSyncResult = callback
        syncManager.isWorkerExecuting = true

        return try {
            TrackingManager.instance.forceSyncToServer()
            // Waits at most 30000 ms; a timeout gives null, which counts as failure.
            val success = withTimeoutOrNull(30000) { callback.await() } ?: false
            if (success) {
                Logger2.d("Util:", "Tracking: TrackingSyncWorker: Sync completed successfully")
                Result.success()
            } else {
                Logger2.w("Util:", "Tracking: TrackingSyncWorker: Sync failed (via callback)")
                if (runAttemptCount < 3) Result.retry() else Result.failure()
            }
        } catch (e: Exception) {
            Logger2.e("Util:", "Tracking: TrackingSyncWorker: Sync exception ${e.message}")
            if (runAttemptCount < 3) Result.retry() else Result.failure()
        } finally {
            // Runs on every path, including timeouts and exceptions, so no stale flag or deferred
            // stays on the shared SyncManager.
            syncManager.isWorkerExecuting = false
            syncManager.workerSyncResult = null
        }
    }

    // Checks that the tracking host can be resolved before syncing.
    private suspend fun isDnsResolvable(): Boolean = withContext(Dispatchers.IO) {
        try {
            // The host of the tracking server SyncManager posts to. A lookup failure of any kind
            // returns false.
            InetAddress.getByName(URI(TrackingManager.instance.syncManager.trackingUrl).host)
            true
        } catch (_: Exception) {
            false
        }
    }
}
