/*
 * Passes key as title2 to confirmDialog on the main dispatcher.
 */
package app.ad.view

import app.offer.BaseViewController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ScopedAdPresenter.removeValue(key: String) {
    val baseViewController = presenterRef.get() as BaseViewController? ?: return
    // The caller suspends until confirmDialog returns on Dispatchers.Main.
    withContext(Dispatchers.Main) {
        baseViewController.confirmDialog(title2 = key)
    }
}
