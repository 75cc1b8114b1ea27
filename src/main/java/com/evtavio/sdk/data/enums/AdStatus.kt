package com.evtavio.sdk.data.enums

/**
 * Ad status
 */
enum class AdStatus {
    /**
     * An ad is not playing
     */
    IDLE,

    /**
     * An ad is playing
     */
    PLAYING,

    /**
     * Playing ad is paused
     */
    PAUSED
}
