package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request counters: requests made, loads that succeeded and impressions shown.
 */
@Keep
@Serializable
data class Bounds(
    @SerialName("a") var total: Long = 0L,
    @SerialName("b") var success: Long = 0L,
    @SerialName("c") var impressions: Long = 0L
)
