package com.evtavio.sdk.interfaces.managers

import android.content.Context
import com.evtavio.sdk.data.models.AdConfiguration
import com.evtavio.sdk.services.BannerLoadResult

/**
 * Interface for managing UI elements during ad playback.
 *
 * Responsibilities:
 * - Initialize and configure UI elements based on the provided ad configuration.
 * - Notify listeners when a banner is displayed.
 */
internal interface IUiManager {
    /**
     * Holds the banner-shown listeners; the list is a var, so reassigning it discards those added earlier.
     */
    var onBannerDisplayed: MutableList<(BannerLoadResult) -> Unit>

    /**
     * Initializes and configures UI elements at the activity or fragment level.
     */
    fun initializeUiElements(context: Context, configuration: AdConfiguration?)
}
