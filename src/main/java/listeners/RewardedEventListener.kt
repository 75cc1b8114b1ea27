package listeners

/**
 * Rewarded events of the external custom adapter, as the mediator's bridge receives them.
 */
interface RewardedEventListener {
    fun onRewardedAdLoaded(extraInfo: Map<String, String>?)
    fun onRewardedAdLoadFailed(errorCode: Int)
    fun onRewardedAdDisplayed(extraInfo: Map<String, String>?)
    fun onRewardedAdDisplayFailed(errorCode: Int)
    fun onRewardedAdClicked()
    fun onRewardedAdHidden()
    fun onRewardedAdVideoStarted()
    fun onRewardedAdVideoCompleted()
    fun onUserRewarded(amount: Int?)
}
