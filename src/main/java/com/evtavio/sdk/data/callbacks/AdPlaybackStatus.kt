/*
 * Names eight states an ad's playback can be in or end with.
 */
package com.evtavio.sdk.data.callbacks

enum class AdPlaybackStatus {
    FAILED,
    STARTED,
    PAUSED,
    RESUMED,
    SKIPPED,
    STOPPED,
    CANCELED,
    FINISHED
}
