/*
 * Serializable holder for a mutable request counter that starts at zero.
 */
package app.historical

import kotlinx.serialization.Serializable

@Serializable
data class AdInfo(
    var requestCount : Int = 0
)
