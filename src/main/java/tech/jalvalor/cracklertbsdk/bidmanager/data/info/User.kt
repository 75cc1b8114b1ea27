package tech.jalvalor.cracklertbsdk.bidmanager.data.info

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * The session's user: its id and the IAB TCF consent string.
 */
@Keep
@Serializable
data class User(
    val id: String,
    val consent: String
)
