/*
 * Declares one suspending operation that requests an ad for a given ad unit id.
 */
package com.evtavio.sdk.interfaces.managers

import android.content.Context
import com.evtavio.sdk.data.models.Moment

/**
 * Interface for managing ad requests.
 */
internal interface IAdRequestManager {
    /**
     * Callers may omit moment, since it defaults to null.
     */
    suspend fun requestAd(
        context: Context,
        isTestAds: Boolean,
        isCached: Boolean,
        adUnitId: String,
        moment: Moment? = null
    )
}
