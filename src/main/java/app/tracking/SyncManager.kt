/*
 * Queues pending tracking entries for upload and sends them to the server in batches, subject to a
 * time-based throttle. syncPendingTracking decides whether to send and calls batchAndSendTracking,
 * which encodes up to 500 entries into one request. A success reply is parsed on a background task
 * that trims the local store and records the server's sync time. A failure while the app is paused
 * with a DNS-style message hands off to a platform background sync. skippedSyncCount,
 * lastSyncStartTime and the worker flags are shared between calls.
 */
package app.tracking

import admon.mediation.AdmonMediation
import app.net2.AdUtils
import app.net2.DeviceStats
import app.net2.Logger2
import app.net2.NetworkRequests
import app.net2.ResponseListener
import app.net2.TaskScheduler
import app.tracking.model.TrackingEvent
import app.tracking.model.TrackingMetadata
import kotlinx.coroutines.CompletableDeferred
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Manages tracking data synchronization to the server.
 */
class SyncManager(
    private val trackingDataManager: TrackingDataManager,
) {
    /**
     * Counts skipped calls in a row; once it exceeds 3, the next call with pending entries sends
     * even inside the throttle window.
     */
    private var skippedSyncCount = 0
    private var lastSyncStartTime = 0L

    /** True while a background worker is running a sync. */
    @Volatile var isWorkerExecuting = false

    /** Completed with the outcome of the next sync request, if someone is waiting for it. */
    @Volatile var workerSyncResult: CompletableDeferred<Boolean>? = null

    /**
     * Where syncs go; the system property "admon.tracking.server" (e.g. http://127.0.0.1:PORT)
     * points runs and tests at a local server.
     */
    val trackingUrl: String
        get() = System.getProperty("admon.tracking.server", "https://track.analytics.example") + "/tracking/rest"

    /**
     * Setting ignoreExternalTriggers bypasses both the trackingId/online check and the throttle;
     * urgent bypasses only the throttle.
     */
    suspend fun syncPendingTracking(urgent: Boolean = false, ignoreExternalTriggers: Boolean = false) {
        val trackingId = AdmonMediation.getInstance().admonConfig.trackingId()
        val isOnline = DeviceStats.instance.isOnline()

        // A skip here still raises skippedSyncCount, so repeated offline calls build up toward the
        // forced send.
        if ((trackingId.isEmpty() || !isOnline) && !ignoreExternalTriggers) {
            skippedSyncCount++
            Logger2.d("Util:", "Tracking: TrackingSyncManager: Sync skipped - trackingId=$trackingId, online=$isOnline")
            return
        }

        val currentTimestamp = AdUtils.currentTimestamp
        val timeSinceLastSync = currentTimestamp - trackingDataManager.lastSync
        val timeSinceLocalSync = currentTimestamp - trackingDataManager.localLastSync
        val timeSinceStartTime = currentTimestamp - lastSyncStartTime

        // Because && binds tighter than ||, this reads (both syncs recent and localLastSync not in
        // the future) || a send started recently. For example, with both syncs 10 units ago it
        // skips, and a send started 20 units ago also skips, but a localLastSync ahead of the
        // clock alone does not.
        val shouldSync = if (timeSinceLastSync <= 30L &&
            timeSinceLocalSync <= 30L &&
            trackingDataManager.localLastSync <= currentTimestamp ||
            timeSinceStartTime <= 30L) {
            false
        } else {
            true
        }

        val pendingCount = trackingDataManager.pendingCount
        // With no pending entries nothing is sent, whatever the flags.
        if (pendingCount > 0 && (shouldSync || urgent || ignoreExternalTriggers || skippedSyncCount > 3)) {
            Logger2.d("Util:", "Tracking: TrackingSyncManager: Starting sync. Pending count: $pendingCount")
            skippedSyncCount = 0
            // This is recorded before the request completes, so a failed send still blocks new
            // sends for the window.
            lastSyncStartTime = currentTimestamp

            batchAndSendTracking()
        } else {
            skippedSyncCount++
        }
    }

    private suspend fun batchAndSendTracking() {
        // Only the first 500 entries go in one request; any others wait for a later call.
        val pendingEntries = trackingDataManager.getPendingTracking(500)
        if (pendingEntries.isEmpty()) {
            Logger2.d("Util:", "Tracking: TrackingSyncManager: No pending tracking to sync")
            return
        }

        val trackingString = buildTrackingString(pendingEntries)
        // The head entry supplies both tid and the per-request parameters such as rid and b.
        val headTrackId = pendingEntries[0].trackId
        val params = buildRequestParams(trackingString, headTrackId, pendingEntries[0].trackingEvent)

        NetworkRequests.sendInsecureRequest(
            trackingUrl,
            "track",
            "sync",
            params.toMutableMap(),
            AdmonMediation.getInstance().admonConfig.userHashParams(),
            object : ResponseListener {
                override fun onSuccess(data: String) {
                    // The waiting worker is released before the response is parsed, so true means
                    // the request succeeded, not that the store was trimmed.
                    workerSyncResult?.complete(true)
                    TaskScheduler.launchDefault(
                        { processSyncResponse(data, headTrackId) },
                        { e -> Logger2.e("Util:", "Tracking: TrackingSyncManager: Failed to handle sync response", e) }
                    )
                }

                override fun onFailure(errorMessage: String?) {
                    val instance = AdmonMediation.getInstance()
                    val pauseTime = instance.applicationData.appPauseTime
                    val isPaused = instance.applicationData.appPause
                    // The pause duration is computed only when paused with a positive pause time,
                    // and is used only for the log.
                    val timeSincePause = if (isPaused && pauseTime > 0) {
                        AdUtils.currentTimestamp - pauseTime
                    } else 0L

                    Logger2.w(
                        "Util:",
                        "Tracking: TrackingSyncManager: Sync failed - $errorMessage | isPaused=$isPaused, timeSincePause=${timeSincePause}s"
                    )

                    // Unblock a waiting worker
                    workerSyncResult?.complete(false)

                    // If in background and DNS-related error, schedule WorkManager fallback
                    // Skip while a worker is already executing to prevent recursion
                    if (isPaused && isDnsError(errorMessage) && !isWorkerExecuting) {
                        Logger2.d("Util:", "Tracking: TrackingSyncManager: DNS error in background, scheduling WorkManager")
                        instance.utilPlatform.scheduleBackgroundSync()
                    }
                }
            }
        )
    }

    private suspend fun processSyncResponse(responseString: String, requestTrackId: Int) {
        try {
            val jsonElement = Json.parseToJsonElement(responseString)
            val jsonObject = jsonElement.jsonObject

            // A missing or non-"true" s value counts as a server failure.
            val success = jsonObject["s"]?.jsonPrimitive?.content?.toBoolean() ?: false
            val action = jsonObject["a"]?.jsonPrimitive?.content ?: ""

            if (action.isNotEmpty() && action != "sync") {
                Logger2.d("Util:", "Tracking: TrackingSyncManager: Response action: $action")
            }

            val dataObject = jsonObject["d"]?.jsonObject
            if (dataObject == null) {
                Logger2.w("Util:", "Tracking: TrackingSyncManager: No data in response")
                // Without a d object, lastSync is not updated and no entries are removed.
                return
            }

            // A non-numeric value throws here, and the catch below leaves the store untouched.
            val savedCount = dataObject["savedCount"]?.jsonPrimitive?.content?.toInt() ?: 0
            val responseTrackId = dataObject["trackId"]?.jsonPrimitive?.content?.toInt() ?: 0
            val lastSync = dataObject["lastSync"]?.jsonPrimitive?.content?.toLong() ?: 0L

            Logger2.d(
                "Util:",
                "Tracking: TrackingSyncManager: Sync response - success=$success, savedCount=$savedCount, trackId=$responseTrackId"
            )

            val currentTimestamp = AdUtils.currentTimestamp
            trackingDataManager.updateLastSync(lastSync, currentTimestamp)

            if (success) {
                trackingDataManager.removeTracking(savedCount, responseTrackId)
            } else {
                Logger2.w("Util:", "Tracking: TrackingSyncManager: Server reported failure, removing 1 entry")
                // On a reported failure, one entry is dropped from responseTrackId so that a
                // single bad entry does not block the queue.
                trackingDataManager.removeTracking(1, responseTrackId)
            }

            // Persists the removals and the new sync times together after both have been applied.
            trackingDataManager.saveData()
        } catch (e: Exception) {
            Logger2.e("Util:", "Tracking: TrackingSyncManager: Failed to parse sync response", e)
        }
    }

    private fun isDnsError(message: String?): Boolean {
        if (message == null) return false
        val dnsKeywords = listOf("hostname", "UnknownHostException", "DNS", "Unable to resolve host", "getaddrinfo")
        // Case-insensitive substring match, so any message containing "dns" in any case counts.
        return dnsKeywords.any { message.contains(it, ignoreCase = true) }
    }

    private fun buildTrackingString(entries: List<TrackingMetadata>): String {
        val sb = StringBuilder()
        entries.forEach { entry ->
            val event = entry.trackingEvent
            // An empty rid falls back to the configured trackingId, as in buildRequestParams.
            var rid = event.rid
            if (rid.isEmpty()) {
                rid = AdmonMediation.getInstance().admonConfig.trackingId()
            }
            // Each entry becomes twelve colon-terminated fields followed by "^". For example, rid
            // r1 followed by eleven fields each equal to x gives "r1:x:x:x:x:x:x:x:x:x:x:x:^".
            sb.append(rid).append(":")
                .append(event.k).append(":")
                .append(event.p).append(":")
                .append(event.c).append(":")
                .append(event.o).append(":")
                .append(event.f).append(":")
                .append(event.g).append(":")
                .append(event.s).append(":")
                .append(event.b).append(":")
                .append(event.cc).append(":")
                .append(event.oid).append(":")
                .append(event.co).append(":")
                .append("^")
        }
        var trackString = sb.toString()
        trackString = sanitizeForTransport(trackString)
        return trackString
    }

    private fun sanitizeForTransport(input: String): String {
        // Every character outside letters, digits and _:^.~@# becomes "-", so "a b/c" turns into
        // "a-b-c".
        return input.replace(Regex("[^a-zA-Z0-9_:^.~@#]"), "-")
    }

    private fun buildRequestParams(
        trackingString: String,
        trackId: Int,
        event: TrackingEvent
    ): Map<String, String> {
        val map = mutableMapOf<String, String>()
        val rid = event.rid.ifEmpty { AdmonMediation.getInstance().admonConfig.trackingId() }
        map["rid"] = rid
        map["gps"] = AdmonMediation.getInstance().admonConfig.syncId()
        map["gid"] = AdmonMediation.getInstance().admonConfig.gameId().toString()
        map["cli"] = AdUtils.getTrackingClient().toString()
        // The or parameter is always sent as "0".
        map["or"] = "0"
        map["b"] = event.b
        map["cc_tz"] = AdUtils.getTimezoneOffset().toString()
        map["tr"] = trackingString
        map["tid"] = trackId.toString()
        return map
    }

    suspend fun forceSyncToServer() {
        Logger2.d("Util:", "Tracking: TrackingSyncManager: Force sync triggered")
        // Still sends nothing when the pending count is zero.
        syncPendingTracking(ignoreExternalTriggers = true)
    }
}
