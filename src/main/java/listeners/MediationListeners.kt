package listeners

/**
 * What the ad mediation SDK reports to its host (the game bridge): start, each ad format's
 * display, hide, failure and click, ad availability and impression revenue.
 */
interface MediationListeners {
    fun onInitialized(version: String)
    fun onInitializationFailed()

    fun onInterstitialAdDisplayed()
    fun onInterstitialAdHidden()
    fun onInterstitialAdDisplayFailed(error: String)
    fun onInterstitialAdClicked()

    fun onRewardedVideoAdDisplayed()
    fun onRewardedVideoAdHidden(rvSuccess: Boolean, shouldClaimReward: String)
    fun onRewardedVideoAdDisplayFailed(error: String)
    fun onRewardedVideoAdClicked()

    fun onBannerAdLoaded()
    fun onBannerAdDisplayFailed(error: String)
    fun onBannerAdCollapsed()
    fun onBannerAdExpanded()
    fun onBannerAdClicked()

    fun showCydaRaAd()

    fun onScreenTransitionAdDisplayed()
    fun onScreenTransitionAdHidden(firstImpressionRV: Int)
    fun onScreenTransitionAdDisplayFailed(error: String)
    fun onScreenTransitionAdClicked()

    fun onMidPuzzleAdDisplayed()
    fun onMidPuzzleAdHidden()
    fun onMidPuzzleAdDisplayFailed(error: String)
    fun onMidPuzzleAdClicked()

    fun onAppOpenAdDisplayed()
    fun onAppOpenAdHidden()
    fun onAppOpenAdDisplayFailed(error: String)
    fun onAppOpenAdClicked()

    fun onAdOnInactivityDisplayed()
    fun onAdOnInactivityHidden()
    fun onAdOnInactivityDisplayFailed(error: String)
    fun onAdOnInactivityClicked()

    fun onAdAvailabilityChanged(interstitialAvailable: Boolean, rewardedVideoAvailable: Boolean)

    fun onAdRevenuePaid(
        placement: String,
        adUnitId: String,
        adGroupName: String,
        networkPlacement: String,
        revenueDetails: String,
        adFormat: String,
        mediationSource: Int
    )
}
