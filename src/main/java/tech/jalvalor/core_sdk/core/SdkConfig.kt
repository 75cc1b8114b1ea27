package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.util.Collections

/**
 * Serialized keys are the single letters, so Kotlin names can be renamed freely but a changed
 * letter stops matching existing data. Missing keys take these defaults; for example, ttlMillis
 * 86400000 is 24 hours. Default lists are synchronized wrappers, so iterating them still requires
 * holding the list's lock.
 */
@Keep
@Serializable
data class SdkConfig(
    @SerialName("a") val enabled: Boolean = false,
    @SerialName("b") val segments: List<AdConfig2> =
        Collections.synchronizedList(ArrayList()),
    @SerialName("c") val lastSyncTime: Long = 0L,
    @SerialName("d") val allowedIds: List<String> = Collections.synchronizedList(
        mutableListOf("1", "3", "4", "5", "6", "7", "8", "9", "11", "12", "13", "15")
    ),
    @SerialName("e") val ttlMillis: Long = 86400000L,
    @SerialName("f") val paused: Boolean = false,
    @SerialName("g") val strict: Boolean = false,
    @SerialName("h") val sampleRate: Double = 0.5,
    @SerialName("i") val retryLimit: Int = 5,
    @SerialName("j") val version: String = "0",
    @SerialName("k") val maxCount: Int = -1,
    @SerialName("l") val minCount: Int = -1,
    @SerialName("m") val debugMode: Boolean = false,
    @SerialName("n") val batchSize: Int = 5,
    @SerialName("o") val verbose: Boolean = false,
    @SerialName("p") val label: String = "",
    @SerialName("r") val token: String = "",
    @SerialName("s") val endpoint: String = "",
    @SerialName("t") val priority: Int = 0,
    @SerialName("u") val weight: Double = 1.0,
    @SerialName("v") val tags: List<String> = Collections.synchronizedList(ArrayList()),
    @SerialName("w") val active: Boolean = false,
)
