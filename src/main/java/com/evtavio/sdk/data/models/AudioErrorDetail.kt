package com.evtavio.sdk.data.models

/**
 * Why playback stopped short: the player's error code and message.
 */
data class AudioErrorDetail(
    val code: Int,
    val message: String?
)
