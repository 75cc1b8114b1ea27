/*
 * Holds frequency settings for one placement as a serializable class with single-letter JSON
 * names. Every field has a default, so keys missing from the JSON still decode. bidFloor and
 * lastShownAt are var and can change after decoding.
 */
package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class FrequencyConfig(
    @SerialName("a") val placement: String = "",
    @SerialName("b") val impressionCap: Placement = Placement(),
    @SerialName("c") val clickCap: Placement = Placement(),
    @SerialName("d") val timeWindow: Bounds = Bounds(),
    @SerialName("e") val retryWindow: Bounds = Bounds(),
    @SerialName("f") var bidFloor: Double = 0.0,
    @SerialName("g") var lastShownAt: Long = 0L,
)
