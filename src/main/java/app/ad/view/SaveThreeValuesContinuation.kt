/*
 * Forwards three strings to showOfferCancelDialog.
 */
package app.ad.view

import app.offer.BaseViewController

internal suspend fun ScopedAdPresenter.saveThreeValues(value: String, locationUrl: String, method: String) {
    val baseViewController = presenterRef.get() as BaseViewController? ?: return
    // With no withContext here, this runs on whatever dispatcher the caller is using.
    baseViewController.showOfferCancelDialog(value = value, locationUrl = locationUrl, method = method)
}
