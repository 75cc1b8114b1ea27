/*
 * Serializable settings record whose properties are encoded under short keys a to h.
 */
package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding an empty object gives sampleRate 0.01, ratio 0.2,
 * discount 0.5, enabled false and both limits -1.
 */
@Keep
@Serializable
data class Settings3(
    @SerialName("a")
    val label: String = "",
    @SerialName("b")
    val sampleRate: Double = 0.01,
    @SerialName("c")
    val ratio: Double = 0.2,
    @SerialName("d")
    val discount: Double = 0.5,
    @SerialName("e")
    val enabled: Boolean = false,
    @SerialName("f")
    val prefix: String = "",
    @SerialName("g")
    val limit: Int = -1,
    @SerialName("h")
    val maxCount: Int = -1
)
