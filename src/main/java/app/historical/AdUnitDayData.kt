/*
 * Serializable wrapper around a mutable map from String keys to AdInfo counters.
 */
package app.historical

import kotlinx.serialization.Serializable

@Serializable
data class AdUnitDayData(
    val dayDataMap : MutableMap<String,AdInfo>
)
