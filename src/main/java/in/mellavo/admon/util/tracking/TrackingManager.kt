/*
 * Records ad tracking events, holding them as encoded strings until initialize has run and then
 * sending each one either to the mediation config's counter or, when the tracking experiment is
 * on, into a TrackingDataManager as a sanitized TrackingEvent saved on a background task.
 * initialize builds the data and sync managers, loads stored data, reads the build number and the
 * experiment variant, replays the queued events, and then syncs once or schedules a repeating
 * sync. syncManager and forceSyncToServer depend on initialize, and the companion hands out one
 * lazily created shared instance.
 */
package `in`.mellavo.admon.util.tracking

import admon.mediation.AdmonMediation
import app.net2.AdUtils
import app.net2.Logger2
import app.net2.TaskScheduler
import app.tracking.SyncManager
import app.tracking.TrackingDataManager
import app.tracking.model.TrackingEvent
import java.net.URLDecoder
import java.net.URLEncoder

public class TrackingManager private constructor() {
    /**
     * Each entry holds the nine track arguments, each URL-encoded and joined by ':'. Encoding
     * turns ':' into %3A, so a field such as "a:b" is stored as "a%3Ab" and splitting recovers
     * exactly nine parts.
     */
    private val pendingCriticalEvents: MutableList<String> = mutableListOf()

    private lateinit var trackingDataManager: TrackingDataManager

    private lateinit var trackingSyncManager: SyncManager

    private var isInitialized: Boolean = false

    private var buildNumber: String = "0"

    private var useInfraSync: Boolean = false

    /**
     * Reading this before initialize throws, because the lateinit field is still unset.
     */
    public val syncManager: SyncManager
        get() = trackingSyncManager

    /**
     * Replaces every character outside letters, digits and _ . @ ~ # with '-', so "home page/v2"
     * becomes "home-page-v2".
     */
    private fun sanitize(input: String): String {
        return input.replace(Regex("[^a-zA-Z0-9_.@~#]"), "-")
    }

    private fun buildRecord(
        key: String, page: String, category: String,
        origin: String, flow: String, group: String, source: String,
        bucket: String, requestId: String
    ): TrackingEvent {
        val ts = AdUtils.getCurrentTimestamp()
        val admonConfig = AdmonMediation.getInstance().admonConfig
        val accountId = admonConfig.trackingId()

        // A stored "0" means the build number has not been read yet, so it is fetched here as
        // well.
        if (this.buildNumber == "0") {
            this.buildNumber = AdmonMediation.getInstance().applicationData.buildNumber.toString()
        }

        return TrackingEvent(
            sanitize(key), sanitize(page), sanitize(category),
            sanitize(origin), sanitize(flow), sanitize(group), sanitize(source),
            buildNumber, ts, accountId, 0, sanitize(bucket), sanitize(requestId)
        )
    }

    private fun flushPendingEvents() {
        for (event in pendingCriticalEvents) {
            // Kotlin's split keeps trailing empty parts, so an entry queued with empty co and oid,
            // which ends in "::", still yields nine parts.
            val parts = event.split(":").map { URLDecoder.decode(it, "UTF-8") }
            if (parts.size >= 9) {
                track(parts[0], parts[1], parts[2], parts[3], parts[4], parts[5], parts[6], parts[7], parts[8])
            } else {
                Logger2.w("Util:", "Tracking: Invalid critical tracking format: $event")
            }
        }
        pendingCriticalEvents.clear()
    }

    private fun encodeField(value: String): String = URLEncoder.encode(value, "UTF-8")

    public suspend fun forceSyncToServer() {
        if (!this.isInitialized) {
            Logger2.w("Util:", "Tracking: Cannot force sync - not initialized")
            return
        }
        Logger2.d("Util:", "Tracking: Force sync triggered")
        trackingSyncManager.forceSyncToServer()
    }

    private fun scheduleRoutineSync() {
        TaskScheduler.scheduleRoutineTask(
            { trackingSyncManager.syncPendingTracking() },
            30000,
            { error -> logScheduledSyncFailure(error) }
        )
    }

    public suspend fun initialize() {
        if (this.isInitialized) {
            Logger2.d("Util:", "Tracking: Already initialized")
            return
        }

        Logger2.d("Util:", "Tracking: Initializing")

        trackingDataManager = TrackingDataManager()
        trackingSyncManager = SyncManager(trackingDataManager)

        trackingDataManager.loadData()
        buildNumber = AdmonMediation.getInstance().applicationData.buildNumber.toString()

        useInfraSync = AdmonMediation.getInstance()
            .admonConfig.getExperimentVariant("admon_tracking_infra") != 0

        // Set before the flush so the replayed track calls take the live path instead of appending
        // to the list being iterated.
        isInitialized = true

        flushPendingEvents()

        // Without infra sync the stored data is synced once here; with it the repeating task takes
        // over.
        if (!useInfraSync) {
            trackingSyncManager.syncPendingTracking()
        } else {
            scheduleRoutineSync()
        }

        Logger2.d("Util:", "Tracking: Initialization complete")
    }

    public fun track(k: String, p: String, c: String,
                     o: String, f: String, g: String, s: String,
                     co: String = "", oid: String = "") {
        if (!this.isInitialized) {
            pendingCriticalEvents.add(listOf(k, p, c, o, f, g, s, co, oid).joinToString(":") { encodeField(it) })
            Logger2.d("Util:", "Tracking: Queuing tracking event (not initialized): $k")
            return
        }

        // Variant 0 sends the fields straight to trackCounter; any other variant stores a local
        // record instead.
        if (!useInfraSync) {
            AdmonMediation.getInstance().admonConfig.trackCounter(k, p, c, o, f, g, s, co, oid)
        } else {
            Logger2.d(
                "Util:", "Tracking: Sending tracking: k=$k p=$p c=$c o=$o f=$f g=$g s=$s"
            )
            val event = buildRecord(k, p, c, o, f, g, s, co, oid)
            TaskScheduler.launchDefault(
                {
                    // Saves only when addTracking reports that the event was added; failures from
                    // either call go to logSaveFailure.
                    if (trackingDataManager.addTracking(event)) {
                        trackingDataManager.saveData()
                    }
                },
                { error -> logSaveFailure(error) }
            )
        }
    }

    public companion object {
        private val instanceLazy = lazy { TrackingManager() }

        /**
         * Renames the property getter on the JVM, because its default name getInstance would clash
         * with the function below.
         */
        @get:JvmName("instanceValue")
        public val instance: TrackingManager
            get() = instanceLazy.value

        // Callers use both TrackingManager.instance and TrackingManager.getInstance().
        @JvmStatic
        public fun getInstance(): TrackingManager = instance

        private fun logScheduledSyncFailure(error: Exception) {
            Logger2.e("Util:", "Tracking: Scheduled sync failed", error)
        }

        private fun logSaveFailure(error: Exception) {
            Logger2.e("Util:", "Tracking: Failed to save tracking data", error)
        }
    }
}
