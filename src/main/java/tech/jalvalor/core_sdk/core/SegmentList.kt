/*
 * Serializable wrapper holding a mutable list of Segment entries under key a.
 */
package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import java.util.Collections
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Iterating the default synchronized list still needs manual locking on the list.
 */
@Keep
@Serializable
data class SegmentList(
    @SerialName("a")
    val segments: MutableList<Segment> = Collections.synchronizedList(ArrayList())
)
