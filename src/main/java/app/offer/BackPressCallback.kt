/*
 * Handles a back press for the required-information activity: it sets the activity's backPressed
 * flag, tells its requiredInfoController, then finishes the activity.
 */
package app.offer

import androidx.activity.OnBackPressedCallback
import com.hyprmx.android.sdk.activity.HyprMXRequiredInformationActivity

internal class BackPressCallback(private val activity: HyprMXRequiredInformationActivity) :
    (OnBackPressedCallback) -> Unit {
    override fun invoke(toInvoke: OnBackPressedCallback) {
        activity.backPressed = true
        activity.apply {
            requiredInfoController.onBackPressed()
            finish()
        }
    }
}
