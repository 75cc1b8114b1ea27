/*
 * Serializable tracking state: queued metadata, two sync timestamps, an index, and recent events
 * with a count.
 */
package app.tracking.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding accepts missing keys and construction needs no arguments.
 */
@Serializable
data class TrackingDataStore(
    val pendingTracking: MutableList<TrackingMetadata> = ArrayList(),
    val lastSync: Long = 0L,
    val localLastSync: Long = 0L,
    val trackingIndex: Int = 0,
    val lastNTracking: MutableList<TrackingEvent> = ArrayList(),
    val lastNTrackingCount: Int = 0
)
