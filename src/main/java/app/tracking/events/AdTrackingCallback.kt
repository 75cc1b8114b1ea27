package app.tracking.events

/**
 * What the interstitial video screen reports while it plays an ad.
 */
interface AdTrackingCallback {
    fun onAdImpression()
    fun onAdDisplayed()
    fun onAdClicked()
    fun onAdClosed()
    fun onVastError(errorCode: Int)
    fun fireFirstQuartileTrackers()
    fun fireMidpointTrackers()
    fun fireThirdQuartileTrackers()
    fun fireCompleteTrackers()
    fun fireSkipTrackers()
    fun fireMuteTrackers()
    fun fireUnMuteTrackers()
    fun firePauseTrackers()
    fun fireResumeTrackers()
}
