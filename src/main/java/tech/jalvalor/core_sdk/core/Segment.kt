/*
 * Serializable record pairing a name with a list of Long ids.
 */
package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import java.util.Collections
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the default ids list is synchronized; a list passed in is kept as given.
 */
@Keep
@Serializable
data class Segment(
    @SerialName("a")
    val name: String,
    @SerialName("b")
    val ids: MutableList<Long> = Collections.synchronizedList(ArrayList())
)
