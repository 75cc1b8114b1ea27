package com.evtavio.sdk.interfaces.managers

import android.content.Context
import androidx.media3.exoplayer.ExoPlayer
import com.evtavio.sdk.data.enums.BehaviorEnum
import com.evtavio.sdk.data.enums.ImpressionTypeEnum
import com.evtavio.sdk.data.models.AudioErrorDetail
import com.evtavio.sdk.data.models.InternalAudioAd

/**
 * Interface for managing audio ad playback lifecycle.
 *
 * Responsibilities:
 * - Hold the underlying `ExoPlayer`.
 * - Play audio ads.
 * - Manage playback-related operations such as muting.
 * - Notify listeners of key playback events.
 */
internal interface IPlaybackManager {
    /**
     * Nullable, so callers must handle the case where no ExoPlayer is held.
     */
    var player: ExoPlayer?
    var onAdPaused: MutableList<(AudioErrorDetail?) -> Unit>
    var onAdResume: MutableList<() -> Unit>
    /**
     * Callbacks receive the impression type and a String that may be null.
     */
    var onAdPlaybackCompleted: MutableList<(ImpressionTypeEnum, String?) -> Unit>
    /**
     * Callbacks receive the BehaviorEnum the ad is ready to play with.
     */
    var onAdReadyToPlay: MutableList<(BehaviorEnum) -> Unit>
    /**
     * Callbacks receive a String when playback starts.
     */
    var onAdPlaybackStarted: MutableList<(String) -> Unit>

    /**
     * Plays the provided audio ad.
     */
    fun playAd(context: Context, audioAd: InternalAudioAd)
    /**
     * Mutes the currently active ad playback.
     */
    fun muteAd()
}
