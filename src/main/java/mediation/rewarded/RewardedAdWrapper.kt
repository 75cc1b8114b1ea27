/*
 * Owns at most one MaxRewardedAd for a named ad unit and drives its load, show and teardown on the
 * UI thread of the activity that ActivityHolder holds. The ad and revenue listeners are created
 * once per wrapper and attached again to each new ad instance. Each load first releases the
 * previous ad, so an old instance doesn't keep calling back. Public methods catch exceptions and
 * turn them into a false result or a log line.
 */
package mediation.rewarded

import android.app.Activity
import admon.mediation.ActivityHolder
import admon.model.AdUnitData
import aps.ApsManager
import aps.RewardedBids
import app.net2.Logger2
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import mediation.max2.MaxMediationManager
import mediation.max2.MaxMediator

class RewardedAdWrapper(private val rewardedController: RewardedController, private val maxAds: MaxMediator, private val adUnitName: String) {

    /**
     * Replaced on each load and set to null by releaseAd. isRewardedAdLoaded and showRewardedAd
     * read it to decide whether a show is possible.
     */
    private var rewardedAd: MaxRewardedAd? = null
    private var adListener: MaxRewardedAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null

    init {
        adListener = MaxMediationManager.getRewardedAdListener(rewardedController)
        revenueListener = MaxMediationManager.getRevenueListener(maxAds)
    }

    /**
     * Detaches both listeners before destroy, so the discarded instance no longer reports to the
     * controller or the mediator.
     */
    private fun releaseAd() {
        rewardedAd?.let { ad ->
            ad.setListener(null)
            ad.setRevenueListener(null)
            ad.destroy()
        }
        rewardedAd = null
    }

    private fun loadAdUnit(adUnit: AdUnitData) {
        try {
            // Runs on the UI thread, posted by loadRewardedAd. An exception here is only logged
            // and leaves rewardedAd in whatever state the steps before it reached.
            rewardedAd = MaxRewardedAd.getInstance(adUnit.adUnitId, ActivityHolder.getInstance().activity)
            rewardedAd?.setListener(adListener)

            // The floor is sent only when its text differs from "0.0".
            if (adUnit.cpmFloor != "0.0") {
                Logger2.d("BelvaVo:", "max: loadRewardedAd: assigningFloorValue: ${adUnit.cpmFloor}")
                rewardedAd?.setExtraParameter("jC7Fp", adUnit.cpmFloor)
            }

            rewardedAd?.setRevenueListener(revenueListener)

            // With APS enabled, the ad is handed to RewardedBids and loadAd isn't called here.
            if (ApsManager.instance.isAmazonRVAdsEnabled() && rewardedAd != null) {
                Logger2.d("BelvaVo:", "max: rewarded: APS enabled, loading APS bids: $adUnitName")
                RewardedBids.instance.getAmazonRewardedVideoBids(rewardedAd!!)
            } else {
                rewardedAd?.loadAd()
            }
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

    private fun showAdOnActivity(activity: Activity) {
        try {
            Logger2.d("BelvaVo:", "max: rewarded: showing rewarded ad")
            rewardedAd?.showAd(adUnitName, activity)
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

    fun destroyRewardedAd() {
        Logger2.d("BelvaVo:", "max: rewarded: destroyRewardedAd")
        try {
            // A null activity throws here. The catch block then does the same cleanup directly on
            // the calling thread instead of the UI thread.
            val currentActivity = ActivityHolder.getInstance().activity!!
            currentActivity.runOnUiThread {
                releaseAd()
            }
        } catch (e: Exception) {
            // Handle any errors during destroy but ensure cleanup still happens
            Logger2.d("BelvaVo:", "max: rewarded: Error during destroy, forcing cleanup: ${e.message}")
            // We still want to try to clean up even if an exception occurred
            try {
                rewardedAd?.let { ad ->
                    ad.setListener(null)
                    ad.setRevenueListener(null)
                    ad.destroy()
                }
                rewardedAd = null
            } catch (cleanupException: Exception) {
                Logger2.d("BelvaVo:", "max: rewarded: Critical cleanup error: ${cleanupException.message}")
                rewardedAd = null
            }
        }
    }

    fun isRewardedAdLoaded(): Boolean {
        return rewardedAd?.isReady() ?: false
    }

    fun loadRewardedAd(adUnit: AdUnitData): Boolean {
        try {
            // runOnUiThread runs inline when already on the UI thread and otherwise queues in
            // order. So the release posted by destroyRewardedAd runs before the load posted below.
            destroyRewardedAd() // even before calling load
            val currentActivity = ActivityHolder.getInstance().activity!!
            currentActivity.runOnUiThread {
                loadAdUnit(adUnit = adUnit)
            }
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
            return false
        }
        // true means only that the load was scheduled, not that an ad loaded.
        return true
    }

    fun showRewardedAd(): Boolean {
        Logger2.d("BelvaVo:", "max: rewarded: gotShowCall to rewarded: $adUnitName")
        // This check runs on the calling thread while the show itself is posted. So true means the
        // show was scheduled, and any failure inside showAdOnActivity is only logged.
        if (rewardedAd == null || rewardedAd?.isReady() == false) return false

        try {
            val activity = ActivityHolder.getInstance().activity ?: return false

            activity.runOnUiThread {
                showAdOnActivity(activity)
            }
            return true
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
        return false
    }
}
