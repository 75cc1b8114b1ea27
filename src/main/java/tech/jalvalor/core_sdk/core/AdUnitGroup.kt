package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import java.util.Collections
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The stats of one ad unit on one day, with one entry per SSP in sspConfigs.
 */
@Keep
@Serializable
data class AdUnitGroup(
    @SerialName("a") val adUnitId: String = "",
    @SerialName("b") val loadStats: Placement = Placement(),
    @SerialName("c") val requests: Bounds = Bounds(),
    @SerialName("d") val shows: Bounds = Bounds(),
    @SerialName("e") var revenue: Double = 0.0,
    @SerialName("f") var impressionCount: Long = 0L,
    @SerialName("g") val sspConfigs: MutableList<FrequencyConfig> = Collections.synchronizedList(ArrayList())
)
