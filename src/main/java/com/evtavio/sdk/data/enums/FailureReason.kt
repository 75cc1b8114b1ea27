package com.evtavio.sdk.data.enums

/**
 * Represents the reason about something is failed
 */
enum class FailureReason {
    /**
     * Request Failed
     */
    REQUEST_FAILED,

    /**
     * Play Failed
     */
    PLAYBACK_FAILED
}
