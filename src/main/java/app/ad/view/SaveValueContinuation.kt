/*
 * Shows a dialog titled with value, switching to Dispatchers.Main for the call.
 */
package app.ad.view

import app.offer.BaseViewController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ScopedAdPresenter.saveValue(value: String) {
    // A null reference ends the call without switching dispatchers.
    val baseViewController = presenterRef.get() as BaseViewController? ?: return
    withContext(Dispatchers.Main) {
        baseViewController.showDialog(title2 = value)
    }
}
