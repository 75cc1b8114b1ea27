package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * Body of getServerConfig: the app, its country, the SDK version and the in-house counters.
 */
@Keep
@Serializable
data class ConfigRequest(
    val packageName: String,
    val an: String,
    val sn: String,
    val drt: List<CounterPayload>
)

@Keep
@Serializable
data class CounterPayload(
    val key: String,
    val primaryCount: Int,
    val secondaryCount: Int
)
