package listeners

/**
 * Interstitial events of the external custom adapter, as the mediator's bridge receives them.
 */
interface InterstitialAdListener2 {
    fun onInterstitialAdLoaded(extraInfo: Map<String, String>?)
    fun onInterstitialAdLoadFailed(errorCode: Int)
    fun onInterstitialAdDisplayed(extraInfo: Map<String, String>?)
    fun onInterstitialAdDisplayFailed(errorCode: Int)
    fun onInterstitialAdClicked()
    fun onInterstitialAdHidden()
}
