package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.util.Collections

/**
 * Serialized keys are the single letters, so Kotlin names can be renamed freely but a changed
 * letter stops matching existing data. Missing keys take these defaults; for example, uploadInterval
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
    @SerialName("e") val uploadInterval: Long = 86400000L,
    @SerialName("f") val defaultNormalCall: Boolean = false,
    @SerialName("g") val strict: Boolean = false,
    @SerialName("h") val defaultDiscount: Double = 0.5,
    @SerialName("i") val refreshHours: Int = 5,
    @SerialName("j") val version: String = "0",
    @SerialName("k") val maxCount: Int = -1,
    @SerialName("l") val minCount: Int = -1,
    @SerialName("m") val errorLoggingEnabled: Boolean = false,
    @SerialName("n") val batchSize: Int = 5,
    @SerialName("o") val deviceHashEnabled: Boolean = false,
    @SerialName("p") val label: String = "",
    @SerialName("q") val initTime: Long = 0L,
    @SerialName("r") val userId: String = "",
    @SerialName("s") val exchangeInfo: String = "",
    @SerialName("t") val coCount: Int = 0,
    @SerialName("u") val weight: Double = 1.0,
    @SerialName("v") val priorityIds: List<String> = Collections.synchronizedList(ArrayList()),
    @SerialName("w") val sspViewEnabled: Boolean = false,
    @SerialName("x") val proxy: Long = 0L,
)
