/*
 * Reads and sets the music stream volume, expressing levels as a fraction of the stream maximum.
 */
package com.evtavio.sdk.services

import android.media.AudioManager
import com.evtavio.sdk.interfaces.utility.IAMDebug
import kotlin.math.ceil

class VolumeService(
    private val audioManager: AudioManager,
    private val amDebug: IAMDebug
) {
    private val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

    val currentVolume: Float
        get(){
            val current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
            // Guards against a zero maximum; for example, 7 of 15 gives about 0.467.
            return if (maxVolume > 0) current / maxVolume else 0f
        }

    fun setMinVolume(volumeThreshold: Float) {
        try {
            // Rounds up to the next whole step: 0.3 × 15 = 4.5 becomes 5. The level is set even
            // when it is lower than the current one; flags 0 shows no system UI, and failures are
            // only logged.
            val targetVolume = ceil((volumeThreshold * maxVolume).toDouble()).toFloat()
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume.toInt(), 0)
        } catch (ex: Exception) {
            amDebug.log("An error occurred while setting min device volume.")
        }
    }
}
