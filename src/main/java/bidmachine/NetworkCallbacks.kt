package bidmachine

/**
 * What a post-bid network reports back for its placements. A load carries the bid (cpm) and up to
 * two strings the network gives about the winning creative.
 */
interface NetworkCallbacks {
    fun onSdkInitialized(network: String)
    fun onAdLoaded(networkPlacementId: String, cpm: Double, networkKey: String, dspInfo: String?, dspExtraInfo: String? = null)
    fun onAdLoadFailed(networkPlacementId: String, networkKey: String, errorMessage: String, adReqHashCode: Int)
    fun onAdDisplayed(networkPlacementId: String, cpm: Double, network: String, adReqHashCode: Int)
    fun onAdDisplayFailed(networkPlacementId: String, adReqHashCode: Int, errorMessage: String)
    fun onAdHidden(networkPlacementId: String, hashCode: Int)
    fun onAdClicked(networkPlacementId: String, reqHashCode: Int)
    fun onUserRewarded(networkPlacementId: String, reqHashCode: Int)
}
