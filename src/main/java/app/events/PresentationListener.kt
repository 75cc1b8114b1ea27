package app.events

import com.hyprmx.android.sdk.annotation.RetainMethodSignature

/**
 * What the core script tells the native side about presenting an ad; it finds the listener under
 * "HYPRPresentationListener" and calls these by name.
 */
interface PresentationListener {
    @RetainMethodSignature
    fun onDisplayAd(viewModelId: String, viewType: String, offerJson: String)

    @RetainMethodSignature
    fun showRequiredInfo(requiredInfoString: String, uiComponentsString: String)

    @RetainMethodSignature
    fun showNoAd(uiComponentsString: String)

    @RetainMethodSignature
    fun adStarted(placementName: String)

    @RetainMethodSignature
    fun adRewarded(placementName: String, rewardText: String, rewardAmount: Int)

    @RetainMethodSignature
    fun adFinished(placementName: String)

    @RetainMethodSignature
    fun adCanceled(placementName: String)

    @RetainMethodSignature
    fun adDisplayError(placementName: String, errorMsg: String)
}
