package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One in-house ad of the server config: its ad unit, the six ids handed to the in-house SSP, its
 * frequency cap (frequencyLimit shows per timeoutSeconds), its time window, floor price and weight.
 */
@Keep
@Serializable
data class AdLoadConfig(
    @SerialName("a") val id: String = "",
    @SerialName("c") val adUnitId: String = "",
    @SerialName("d") val firstId: String = "",
    @SerialName("e") val secondId: String = "",
    @SerialName("f") val thirdId: String = "",
    @SerialName("g") val frequencyLimit: Int = -1,
    @SerialName("h") val timeoutSeconds: Int = 0,
    @SerialName("i") val startTime: Long = 0L,
    @SerialName("j") val endTime: Long = 0L,
    @SerialName("k") val price: Double = 0.0,
    @SerialName("l") val fourthId: String = "",
    @SerialName("m") val fifthId: String = "",
    @SerialName("n") val sixthId: String = "",
    @SerialName("o") val weight: Int = 0
)
