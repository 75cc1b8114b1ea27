/*
 * Hands value and flag to the controller's apply as locationUrl and fromOfferBanner.
 */
package app.ad.view

import app.offer.BaseViewController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ScopedAdPresenter.saveName(flag: Boolean, value: String) {
    val baseViewController = presenterRef.get() as BaseViewController? ?: return
    // Runs on Dispatchers.Main; a null reference returns before any dispatcher switch.
    withContext(Dispatchers.Main) {
        baseViewController.apply(locationUrl = value, fromOfferBanner = flag)
    }
}
