/*
 * Serializable record pairing a fixed Long timestamp with a mutable crash count.
 */
package app.historical

import kotlinx.serialization.Serializable

@Serializable
data class CrashesData(
    val midNightTimeStamp : Long,
    var crashesCount : Int
)
