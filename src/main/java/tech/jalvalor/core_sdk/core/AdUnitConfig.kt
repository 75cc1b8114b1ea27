package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import java.util.Collections
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The stats of one UTC day ("dd-MM-yyyy"), one group per ad unit.
 */
@Keep
@Serializable
data class AdUnitConfig(
    @SerialName("a") val date: String = "",
    @SerialName("b") val groups: MutableList<AdUnitGroup> = Collections.synchronizedList(ArrayList())
)
