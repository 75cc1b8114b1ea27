/*
 * Keeps one RewardedAdWrapper per ad unit name and routes load and show requests to it. The ad
 * callbacks it receives are forwarded to MaxMediator. Close, display-failure and load-failure
 * callbacks first destroy that unit's ad, so the unit must be loaded again before it can be shown.
 * Wrappers stay in the map after destroy and are reused by the next load under the same name.
 */
package mediation.rewarded

import adapter.inmobi.ExternalFlowHandler
import admon.model.AdUnitData
import app.net2.Logger2
import ads.data.AdData2
import mediation.max2.MaxMediator

class RewardedController constructor(private val maxAds: MaxMediator) {

    /**
     * Keyed by AdUnitData.name rather than adUnitId, so units sharing a name share one wrapper and
     * one ad.
     */
    private val rewardedControllers = mutableMapOf<String, RewardedAdWrapper>()

    private fun destroyAd(adUnitName: String) {
        try {
            rewardedControllers[adUnitName]?.destroyRewardedAd()
            Logger2.d("BelvaVo:", "max: rewardedController: destroyed rewarded ad: $adUnitName")
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "interstitial: max", e)
        }
    }

    fun loadRewardedAd(adUnit: AdUnitData): Boolean {
        try {
            Logger2.d("BelvaVo:", "max: rewarded: sending load call: ${adUnit.name}")
            // Reuses an existing wrapper so its listeners persist; loading again replaces that
            // wrapper's ad instead of adding a second one.
            var rewardedController = rewardedControllers[adUnit.name]
            if (rewardedController == null) {
                rewardedController = RewardedAdWrapper(rewardedController = this, maxAds = maxAds, adUnitName = adUnit.name)
            }
            rewardedControllers[adUnit.name] = rewardedController
            // Notifies ExternalFlowHandler before the wrapper schedules its load. The value
            // returned is the wrapper's, which only says whether the load was scheduled.
            ExternalFlowHandler.getInstance().processLoadAdEvent(adUnitId = adUnit.adUnitId, adType = 3)
            return rewardedController.loadRewardedAd(adUnit = adUnit)
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
        return false
    }

    fun onAdClicked(adUnitName: String) {
        maxAds.onAdClicked(adUnitName = adUnitName)
    }

    fun onAdClosed(adUnitName: String) {
        destroyAd(adUnitName)
        maxAds.onAdClosed(adUnitName = adUnitName)
    }

    fun onAdDisplayFailed(adUnitName: String, errorString: String) {
        destroyAd(adUnitName)
        maxAds.onAdDisplayFailed(adUnitName = adUnitName, errorString = errorString)
    }

    fun onAdFailedToLoad(adUnitName: String, errorString: String) {
        destroyAd(adUnitName)
        maxAds.onAdFailedToLoad(adUnitName = adUnitName, errorString = errorString)
    }

    fun onAdImpression(adUnitName: String, adData: AdData2, revenue: Double) {
        maxAds.onAdImpression(adUnitName = adUnitName, adData = adData, revenue = revenue)
    }

    fun onAdLoaded(adUnitName: String, adData: AdData2, revenue: Double) {
        Logger2.d("BelvaVo:", "maxRewardedController: rewarded: onAdLoaded")
        maxAds.onAdLoaded(adUnitName, adData, revenue)
    }

    fun onUserEarnedReward(adUnitName: String) {
        maxAds.onUserEarnedReward(adUnitName = adUnitName)
    }

    fun showAd(adUnit: AdUnitData): Boolean {
        try {
            Logger2.d("BelvaVo:", "max: rewarded: showAd: ${adUnit.name}")
            // Returns false for a name that was never loaded. It also returns false when the
            // wrapper's ad isn't ready yet, including after a close or failure has destroyed it.
            val rewardedController = rewardedControllers[adUnit.name] ?: return false

            if (rewardedController.isRewardedAdLoaded()) {
                Logger2.d("BelvaVo:", "admob: rewardedController: sending show call to rewardedModel")
                val ret = rewardedController.showRewardedAd()
                Logger2.d("BelvaVo:", "admob: rewardedController: showAd: $ret, ${adUnit.name}")
                return ret
            }
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
        return false
    }
}
