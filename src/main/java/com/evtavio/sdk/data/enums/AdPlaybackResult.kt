package com.evtavio.sdk.data.enums

/**
 * Ad Finish Reason. Represents the result of an ad playback
 */
enum class AdPlaybackResult {
    /**
     * Playing Ad is finished
     */
    FINISHED,

    /**
     * Playing Ad is finished but device volume was muted
     */
    FINISHED_MUTED,

    /**
     * The ad is stopped
     */
    STOPPED,

    /**
     * The ad is skipped
     */
    SKIPPED,

    /**
     * Something went wrong
     */
    FAILED,

    /**
     * Ad on the queue is canceled
     */
    CANCELED
}
