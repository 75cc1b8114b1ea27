package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import java.util.Collections
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The in-house server config: its ads and the two times after which the counters are synced again.
 */
@Keep
@Serializable
data class SessionInfo(
    @SerialName("a") val refreshAt: Long = 0L,
    @SerialName("b") val adLoadConfigs: List<AdLoadConfig> = Collections.synchronizedList(ArrayList()),
    @SerialName("c") val forcedRefreshAt: Long = 0L
)
