/*
 * Serializable wrapper around a mutable map from Int keys to AdInfo counters.
 */
package app.historical

import kotlinx.serialization.Serializable

@Serializable
data class AdTypeDayRequest(
    val dayDataMap : MutableMap<Int,AdInfo>
)
