package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All thirteen fields are non-null with no defaults, so decoding fails if any key "a" through "m"
 * is missing or null.
 */
@Serializable
@Keep
internal data class ConfigRecord(
    @SerialName("a") val segmentA: String,
    @SerialName("b") val segmentB: String,
    @SerialName("c") val segmentC: String,
    @SerialName("d") val segmentD: String,
    @SerialName("e") val segmentE: String,
    @SerialName("f") val segmentF: String,
    @SerialName("g") val segmentG: String,
    @SerialName("h") val segmentH: String,
    @SerialName("i") val segmentI: String,
    @SerialName("j") val segmentJ: String,
    @SerialName("k") val segmentK: String,
    @SerialName("l") val segmentL: String,
    @SerialName("m") val segmentM: String
)
