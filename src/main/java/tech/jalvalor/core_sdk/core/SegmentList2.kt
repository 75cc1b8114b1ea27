/*
 * Wraps a mutable list of Counter items for serialization under the key "a".
 */
package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.util.Collections

/**
 * Iterating the default synchronized list still requires holding its lock.
 */
@Keep
@Serializable
data class SegmentList2(
    @SerialName("a")
    var items: MutableList<Counter> = Collections.synchronizedList(ArrayList())
)
