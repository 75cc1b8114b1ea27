package com.evtavio.sdk.managers

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.evtavio.sdk.data.enums.BehaviorEnum
import com.evtavio.sdk.data.enums.ImpressionTypeEnum
import com.evtavio.sdk.data.models.AudioErrorDetail
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.interfaces.managers.IPlaybackManager

/**
 * Plays one audio ad at a time through ExoPlayer. A player error pauses the ad with its detail;
 * a plain pause carries none.
 */
internal class PlaybackManager : IPlaybackManager {
    override var player: ExoPlayer? = null
    override var onAdPaused: MutableList<(AudioErrorDetail?) -> Unit> = mutableListOf()
    override var onAdResume: MutableList<() -> Unit> = mutableListOf()
    override var onAdPlaybackCompleted: MutableList<(ImpressionTypeEnum, String?) -> Unit> = mutableListOf()
    override var onAdReadyToPlay: MutableList<(BehaviorEnum) -> Unit> = mutableListOf()
    override var onAdPlaybackStarted: MutableList<(String) -> Unit> = mutableListOf()

    /** How the next ad behaves; set before playAd. */
    var behavior: BehaviorEnum = BehaviorEnum.NON_SKIPPABLE
    private var muted = false

    override fun playAd(context: Context, audioAd: InternalAudioAd) {
        stop()
        muted = false
        var started = false
        val exoPlayer = ExoPlayer.Builder(context).build()
        player = exoPlayer
        exoPlayer.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (player !== exoPlayer) return
                when (playbackState) {
                    Player.STATE_READY -> if (!started) {
                        started = true
                        onAdReadyToPlay.toList().forEach { it(behavior) }
                        onAdPlaybackStarted.toList().forEach { it(audioAd.id) }
                    }
                    Player.STATE_ENDED -> {
                        val type = if (muted || exoPlayer.volume == 0f) ImpressionTypeEnum.MUTED else ImpressionTypeEnum.AUDIBLE
                        onAdPlaybackCompleted.toList().forEach { it(type, audioAd.id) }
                    }
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                if (player !== exoPlayer) return
                val detail = AudioErrorDetail(error.errorCode, error.message)
                onAdPaused.toList().forEach { it(detail) }
            }
        })
        exoPlayer.setMediaItem(MediaItem.fromUri(audioAd.audioUrl))
        exoPlayer.prepare()
        exoPlayer.play()
    }

    fun pause() {
        val current = player ?: return
        current.pause()
        onAdPaused.toList().forEach { it(null) }
    }

    fun resume() {
        val current = player ?: return
        current.play()
        onAdResume.toList().forEach { it() }
    }

    fun stop() {
        val current = player ?: return
        player = null
        current.stop()
        current.release()
    }

    override fun muteAd() {
        muted = true
        player?.volume = 0f
    }
}
