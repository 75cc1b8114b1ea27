package com.evtavio.sdk.interfaces.managers

import android.media.AudioManager

/**
 * Interface for handling device-related interactions such as audio focus and volume.
 * Defines methods and properties for managing audio focus and responding to changes in audio focus.
 *
 * Responsibilities:
 * - Centralize common audio interactions.
 * - Manage audio focus lifecycle: request, abandon, and respond to focus changes.
 * - Provide updates to the current media volume via listeners.
 */
internal interface IDeviceManager {
    /**
     * Callbacks receive the current media volume as a Float. The list is a var, so assigning a new
     * one discards every listener registered before; append instead.
     */
    var onCurrentVolumeUpdated: MutableList<(Float) -> Unit>

    /**
     * Updates the current media volume parameters.
     */
    fun updateVolumeParameters()

    /**
     * Requests audio focus using the provided [changeListener].
     */
    fun requestAudioFocus(changeListener: AudioManager.OnAudioFocusChangeListener?)

    /**
     * Abandons previously held audio focus.
     */

    fun abandonAudioFocus(changeListener: AudioManager.OnAudioFocusChangeListener?)

    /**
     * Handles changes in audio focus.
     */
    fun onAudioFocusChange(focusChange: Int)
}
