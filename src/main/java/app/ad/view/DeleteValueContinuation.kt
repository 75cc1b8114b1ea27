/*
 * Sends key as title2 to the controller's deleteValue on the main dispatcher.
 */
package app.ad.view

import app.offer.BaseViewController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ScopedAdPresenter.deleteValue(key: String) {
    // A null reference returns early; a non-null presenter of another type throws
    // ClassCastException.
    val baseViewController = presenterRef.get() as BaseViewController? ?: return
    withContext(Dispatchers.Main) {
        baseViewController.deleteValue(title2 = key)
    }
}
