package ads.appopen

import admon.mediation.AdmonMediation

/**
 * The app-open ads of the multi-mediation path: tells the game when one shows and closes.
 */
class AppOpenController {
    fun onAdDisplayed() {
        AdmonMediation.instance.mediationListeners?.onAppOpenAdDisplayed()
    }

    fun onAdHidden() {
        AdmonMediation.instance.mediationListeners?.onAppOpenAdHidden()
    }
}
