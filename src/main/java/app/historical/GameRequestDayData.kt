/*
 * Serializable wrapper around a mutable map from Int keys to AdInfo values, which can be edited in
 * place.
 */
package app.historical

import kotlinx.serialization.Serializable

@Serializable
data class GameRequestDayData(val dayDataMap: MutableMap<Int, AdInfo>)
