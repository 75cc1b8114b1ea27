package app.tracking.events

/**
 * What the rewarded video screen reports while it plays an ad. Error code 1 means the screen
 * could not start (no network); other codes are VAST error codes.
 */
interface VastEventCallback {
    fun onAdImpression()
    fun onAdDisplayed()
    fun onAdClicked()
    fun onFirstQuartile()
    fun onMidpoint()
    fun onThirdQuartile()
    fun onComplete()
    fun onSkip()
    fun onMute()
    fun onUnmute()
    fun onPause()
    fun onResume()
    fun onClose()
    fun onError(errorCode: Int)
}
