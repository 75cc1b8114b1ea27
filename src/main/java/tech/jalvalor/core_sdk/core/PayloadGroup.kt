package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
internal data class PayloadGroup(
    @SerialName("a") val key: String,
    @SerialName("b") val entries: List<ConfigRecord>
)
