package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Running latency figures in milliseconds: sum, number of samples, largest and smallest.
 */
@Keep
@Serializable
data class Placement(
    @SerialName("a") var total: Long = 0L,
    @SerialName("b") var count: Long = 0L,
    @SerialName("c") var max: Long = 0L,
    @SerialName("d") var min: Long = Long.MAX_VALUE
)
