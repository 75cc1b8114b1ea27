/*
 * Queues tracking events for later sending, gives each a rolling track id and persists the whole
 * store as JSON in one file. addTracking drops an event equal to the one just before it, otherwise
 * queues it, records it in a 500-entry history and sets the dirty flag. A consumer reads a batch
 * with getPendingTracking and then calls removeTracking with the batch's first track id, which
 * only deletes if the queue head still matches. saveData writes only when dirty, snapshotting
 * state under trackingMutex. loadData replaces state from disk and falls back to an empty store.
 */
package app.tracking

import app.net2.FileAccess
import app.net2.Logger2
import app.tracking.model.TrackingDataStore
import app.tracking.model.TrackingEvent
import app.tracking.model.TrackingMetadata
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.json.Json

class TrackingDataManager {
    val saveMutex: Mutex = Mutex()
    val trackingMutex: Mutex = Mutex()

    @Volatile var dirty: Boolean = false
    var state: TrackingDataStore = TrackingDataStore()

    // Track ids wrap around after 10,000,000.
    fun nextTrackId(): Int {
        // 100 * 100 * 1000 is 10,000,000, so after index 9,999,999 the next id is 0.
        val id = (state.trackingIndex + 1) % (100 * 100 * 1000)
        state = state.copy(trackingIndex = id)
        return id
    }

    fun markDirty() {
        dirty = true
    }

    // Keeps the last 500 events as a ring buffer indexed by the running count.
    fun recordLastTracking(event: TrackingEvent) {
        val queue: MutableList<TrackingEvent> = state.lastNTracking
        var count: Int = state.lastNTrackingCount
        // An oversized list is reset to this one event with the count restarted at 0.
        if (queue.size > 500) {
            queue.clear()
            queue.add(event)
            count = 0
        } else if (queue.size == 500) {
            // Once full, the count picks the slot: at count 500 the index is 0, overwriting the
            // oldest entry.
            val idx: Int = count % 500
            queue[idx] = event
            count++
        } else {
            queue.add(event)
            count++
        }
        // The same list object is mutated in place and then stored back through the copy.
        state = state.copy(lastNTracking = queue, lastNTrackingCount = count)
    }

    suspend fun addTracking(tracking: TrackingEvent): Boolean {
        var added = false
        trackingMutex.lock()
        try {
            val comparisonString = tracking.toComparisonString()
            // Only the single most recent key is compared, so A, B, A queues all three events.
            val isDuplicate = recentKeys.isNotEmpty() && recentKeys.last() == comparisonString
            if (isDuplicate) {
                // Duplicates are counted per key and in total but never queued, and the method
                // returns false.
                duplicateCounts[tracking.k] = (duplicateCounts[tracking.k] ?: 0) + 1
                duplicateCount++
                Logger2.d("Util:", "Tracking: TrackingDataManager: Duplicate tracking detected: ${tracking.k}")
            } else {
                recentKeys.add(comparisonString)
                // Keeps at most 100 keys by dropping the oldest.
                if (recentKeys.size > 100) {
                    recentKeys.removeAt(0)
                }
                val trackId = nextTrackId()
                val meta = TrackingMetadata(tracking, trackId)
                state.pendingTracking.add(meta)
                recordLastTracking(tracking)
                markDirty()
                added = true
            }
        } finally {
            trackingMutex.unlock()
        }
        return added
    }

    val pendingCount: Int get() = state.pendingTracking.size

    fun getPendingTracking(limit: Int): List<TrackingMetadata> {
        // Reads without taking trackingMutex and returns at most limit events from the head of the
        // queue.
        val actualLimit = minOf(limit, state.pendingTracking.size)
        return state.pendingTracking.take(actualLimit)
    }

    suspend fun removeTracking(count: Int, trackId: Int) {
        trackingMutex.lock()
        try {
            if (state.pendingTracking.isEmpty()) return
            val firstTrackId = state.pendingTracking[0].trackId
            // A head that differs from the caller's id means the queue changed since the batch was
            // read, so nothing is removed.
            if (firstTrackId != trackId) {
                Logger2.w("Util:", "Tracking: TrackingDataManager: TrackId mismatch. Expected $trackId, got $firstTrackId")
                return
            }
            val actualCount = minOf(count, state.pendingTracking.size)
            repeat(actualCount) {
                if (state.pendingTracking.isNotEmpty()) state.pendingTracking.removeAt(0)
            }
            markDirty()
            Logger2.d("Util:", "Tracking: TrackingDataManager: Removed $actualCount tracking events. ${state.pendingTracking.size} remaining")
        } finally {
            trackingMutex.unlock()
        }
    }

    fun loadData(): Boolean {
        return try {
            val data: String = FileAccess.readFile("tracking_data.bin")
            // Missing or empty data resets to a fresh store and reports false, as a parse failure
            // does.
            if (data.isEmpty()) {
                Logger2.d("Util:", "Tracking: TrackingDataManager: No persisted tracking data found")
                state = TrackingDataStore()
                return false
            }
            val json: Json = Json.Default
            val loaded: TrackingDataStore = json.decodeFromString<TrackingDataStore>(TrackingDataStore.serializer(), data)
            state = loaded
            Logger2.d("Util:", "Tracking: TrackingDataManager: Loaded ${loaded.pendingTracking.size} pending tracking events")
            true
        } catch (e: Exception) {
            Logger2.e("Util:", "Tracking: TrackingDataManager: Failed to load tracking data", e)
            state = TrackingDataStore()
            false
        }
    }

    suspend fun saveData() {
        saveMutex.lock()
        try {
            // Skips all work when nothing has changed since the last successful save.
            if (!dirty) return
            try {
                var snapshot: TrackingDataStore
                trackingMutex.lock()
                try {
                    // Cleared under trackingMutex before copying, so an event added after the
                    // snapshot sets the flag again and is saved next time.
                    dirty = false
                    // Copying the lists lets encoding and file writing run without holding
                    // trackingMutex.
                    snapshot = state.copy(
                        pendingTracking = state.pendingTracking.toMutableList(),
                        lastNTracking = state.lastNTracking.toMutableList()
                    )
                } finally {
                    trackingMutex.unlock()
                }
                val json: Json = Json.Default
                val data: String = json.encodeToString(TrackingDataStore.serializer(), snapshot)
                FileAccess.writeFile("tracking_data.bin", data)
                Logger2.d("Util:", "Tracking: TrackingDataManager: Saved ${snapshot.pendingTracking.size} pending tracking events")
            } catch (e: Exception) {
                Logger2.e("Util:", "Tracking: TrackingDataManager: Failed to save tracking data", e)
                // Restores the flag so a later saveData retries the write.
                dirty = true
            }
        } finally {
            saveMutex.unlock()
        }
    }

    val lastSync: Long get() = state.lastSync
    val localLastSync: Long get() = state.localLastSync

    fun updateLastSync(lastSync: Long, localLastSync: Long) {
        // Does not set dirty, so these values reach disk only when another change triggers a save.
        state = state.copy(lastSync = lastSync, localLastSync = localLastSync)
    }

    /**
     * Duplicate-detection keys and counters live only in memory and are not part of the persisted
     * store.
     */
    val recentKeys: MutableList<String> = mutableListOf()
    var duplicateCount: Int = 0
    val duplicateCounts: MutableMap<String, Int> = mutableMapOf()
}
