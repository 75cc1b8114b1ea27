package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Impression and click counts of one in-house ad, sent to the server config sync.
 */
@Keep
@Serializable
data class Counter(
    @SerialName("a") val name: String = "",
    @SerialName("b") var impressions: Int = 0,
    @SerialName("c") var clicks: Int = 0
)
