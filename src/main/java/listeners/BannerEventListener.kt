package listeners

/**
 * Banner events of the external custom adapter, as the mediator's bridge receives them. Failures
 * carry a numeric code.
 */
interface BannerEventListener {
    fun onAdViewAdLoaded(banner: Any?, params: Map<String, String>?)
    fun onAdViewAdLoadFailed(errorCode: Int)
    fun onAdViewAdDisplayed()
    fun onAdViewAdDisplayFailed(errorCode: Int)
    fun onAdViewAdClicked()
    fun onAdViewAdHidden()
}
