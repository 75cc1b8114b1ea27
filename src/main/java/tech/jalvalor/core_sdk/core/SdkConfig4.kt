package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep

/**
 * What the host hands to the SSPs at start: its app version and user id, whether the user is a
 * child (verbose), the personalised-ads consent (enabled, null when unknown), the app volume (0 mutes
 * video ads), and an app id for SSPs that take one.
 */
@Keep
data class SdkConfig4(
    val version: String = "",
    val userId: String = "",
    val verbose: Boolean = false,
    val enabled: Boolean? = null,
    val appVolume: Double = 1.0,
    val appId: String = ""
)
