package listeners

/**
 * What a mediator's custom adapter asks of the external custom adapter: start the networks, and
 * load and show each format for a backend config id and placement id.
 */
interface CustomAdapterContract {
    fun initialize(context: Any?): Boolean
    fun loadAdView(bannerListener: BannerEventListener?, backendConfigId: String?, ckvPsId: String?)
    fun loadInterstitialAd(interstitialListener: InterstitialAdListener2?, backendConfigId: String?, ckvPsId: String?)
    fun loadRewardedAd(rewardedListener: RewardedEventListener?, backendConfigId: String?, ckvPsId: String?)
    fun showInterstitialAd(interstitialListener: InterstitialAdListener2?, backendConfigId: String?, ckvPsId: String?)
    fun showRewardedAd(rewardedListener: RewardedEventListener?, backendConfigId: String?, ckvPsId: String?)
}
