package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import resources.ListUtils

// Serialized names keep the keys of already stored data
@Keep
@Serializable
data class SessionState(
    @SerialName("a") var timestamp: Long = System.currentTimeMillis(),
    @SerialName("b") var entries: MutableList<AdUnitConfig> = ListUtils.synchronizedArrayList(),
    @SerialName("c") var name: String = "",
    @SerialName("d") val sessionId: String = AdDefaults.generateRandomId()
)
