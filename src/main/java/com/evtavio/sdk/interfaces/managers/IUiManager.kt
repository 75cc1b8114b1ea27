package com.evtavio.sdk.interfaces.managers

import android.content.Context
import be.b_2
import com.evtavio.sdk.data.models.AdConfiguration

/**
 * Interface for managing UI elements during ad playback.
 *
 * Responsibilities:
 * - Initialize and configure UI elements based on the provided ad configuration.
 * - Notify listeners when a banner is displayed.
 */
internal interface IUiManager {
    /**
     * Holds b_2 entries; the list is a var, so reassigning it discards those added earlier.
     */
    var onBannerDisplayed: MutableList<b_2>

    /**
     * Initializes and configures UI elements at the activity or fragment level.
     */
    fun initializeUiElements(context: Context, configuration: AdConfiguration?)
}
