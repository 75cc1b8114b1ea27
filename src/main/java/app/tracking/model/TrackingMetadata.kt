/*
 * Pairs a serializable event with an integer track id under a fixed serial name.
 */
package app.tracking.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("in.mellavo.admon.util.tracking.model.TrackingMetadata")
data class TrackingMetadata(
    val trackingEvent: TrackingEvent,
    val trackId: Int
)
