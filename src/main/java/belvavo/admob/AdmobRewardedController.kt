/*
 * Keeps one rewarded-ad model per ad unit name and sends load and show requests to it, while each
 * model reports its ad events back through this class to the shared ads manager. A unit must be
 * loaded before it can be shown, because showAd only finds models that a load call created. Both
 * entry points log and swallow exceptions and return false instead of throwing.
 */
package belvavo.admob

import admob.AdmobAdsManager
import admon.model.AdUnitData
import app.net2.Logger2
import ads.data.AdData2

public class AdmobRewardedController(private val admobAds: AdmobAdsManager) {

    /**
     * Keyed by AdUnitData.name, so two units with the same name share one model and its loaded ad.
     */
    private val controllers: MutableMap<String, AdmobRewardedModel> = mutableMapOf()

    public fun loadRewardedAd(adUnit: AdUnitData): Boolean {
        Logger2.d("BelvaVo:", "admob: rewarded: sending load call: " + adUnit.name)
        try {
            // Reuses the existing model for this name, so a reload replaces that model's ad
            // instead of adding a second model.
            var model = controllers[adUnit.name]
            if (model == null) {
                model = AdmobRewardedModel(this, adUnit.name)
            }
            controllers[adUnit.name] = model
            // True only means the request was posted to the UI thread; the load result arrives
            // later through onAdLoaded or onAdFailedToLoad.
            return model.loadRewardedAd(adUnit)
        } catch (ex: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", ex)
        }
        return false
    }

    public fun showAd(adUnit: AdUnitData): Boolean {
        Logger2.d("BelvaVo:", "admob: rewardedController: showAd: " + adUnit.name)
        try {
            val model = controllers[adUnit.name]
            if (model == null) {
                return false
            }
            // A model that exists but has no loaded ad falls through to return false.
            if (model.isRewardedAdLoaded()) {
                Logger2.d("BelvaVo:", "admob: rewardedController: sending show call to rewardedModel")
                val shown = model.showRewardedAd()
                Logger2.d("BelvaVo:", "admob: rewardedController: showAd: $shown, ${adUnit.name}")
                return shown
            }
        } catch (ex: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", ex)
        }
        return false
    }

    fun onAdClosed(adUnitName: String) {
        admobAds.onAdClosed(adUnitName)
    }

    fun onAdOpened(adUnitName: String, adData: AdData2) {
        admobAds.onAdOpened(adUnitName, adData)
    }

    fun onAdClicked(adUnitName: String) {
        admobAds.onAdClicked(adUnitName)
    }

    fun onAdImpression(adUnitName: String, adData: AdData2) {
        admobAds.onAdImpression(adUnitName, adData)
    }

    fun onRevenuePaid(adUnitName: String, adValue: Double, adData: AdData2) {
        admobAds.onRevenuePaid(adUnitName, adValue, adData)
    }

    fun onAdLoaded(adUnitName: String, adData: AdData2) {
        Logger2.d("BelvaVo:", "admobRewardedController: rewarded: onAdLoaded")
        admobAds.onAdLoaded(adUnitName, adData)
    }

    fun onAdFailedToLoad(adUnitName: String, errorString: String) {
        admobAds.onAdFailedToLoad(adUnitName, errorString)
    }

    fun onAdDisplayFailed(adUnitName: String, errorString: String) {
        admobAds.onAdDisplayFailed(adUnitName, errorString)
    }

    /**
     * The reward amount arrives as an Int from the reward item and is widened to Double for the
     * manager.
     */
    fun onUserEarnedReward(adUnitName: String, int: Int, rewardType: String) {
        admobAds.onUserEarnedReward(adUnitName, int.toDouble(), rewardType)
    }
}
