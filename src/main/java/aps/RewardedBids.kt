/*
 * Requests an APS video bid for a MAX rewarded ad only the first time each ad unit loads, using
 * its own map and slot ID. getAmazonRewardedVideoBids hops to the UI thread, and
 * loadRewardedWithAps decides between a bid and a direct load. RewardedCallback2 loads the ad once
 * the bid returns. With no activity, the ad is not loaded at all.
 */
package aps

import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.ads.MaxRewardedAd

import admon.mediation.AdmonMediation
import admon.mediation.ActivityHolder

import app.net2.GameConfig
import app.net2.Logger2

class RewardedBids {
    // Track loaded ad units to prevent duplicate APS calls within same session
    private val loadedAdUnits = LinkedHashMap<String, Boolean>()

    fun getAmazonRewardedVideoBids(maxRewardedAd: MaxRewardedAd) {
        val activity = ActivityHolder.getInstance().activity
        if (activity == null) {
            Logger2.d("BelvaVo:", "maxAPS: Android context is null, cannot initialize APS")
            return
        }
        // Passes this instance so the companion's loader can reach its map.
        activity.runOnUiThread { loadRewardedWithAps(maxRewardedAd, this) }
    }

    companion object {
        private var singleton: RewardedBids? = null
        val instance: RewardedBids
            get() {
                if (singleton == null) {
                    singleton = RewardedBids()
                }
                return singleton!!
            }

        /**
         * Calls ad.loadAd() directly on every path that sends no bid request: APS not initialized,
         * unit already used, empty slot ID, or a thrown exception.
         */
        private fun loadRewardedWithAps(ad: MaxRewardedAd, bids: RewardedBids) {
            // Skip APS if not initialized
            if (!ApsManager.instance.initDone) {
                Logger2.d("BelvaVo:", "maxAPS: Rewarded - APS not initialized yet, loading without APS")
                ad.loadAd()
                return
            }

            // Check if this adUnit already used APS
            val adUnitId = ad.adUnitId
            if (bids.loadedAdUnits[adUnitId] != true) {
                // Set before the slot check, so an empty slot ID or a failed request still marks
                // the unit, and its later loads go straight to loadAd.
                bids.loadedAdUnits[adUnitId] = true

                val gameId: Int = AdmonMediation.getInstance().admonConfig.gameId()
                val slotId = GameConfig.maxApsRewardedVideoSlotId()
                if (slotId.isEmpty()) {
                    Logger2.d("BelvaVo:", "maxAPS: rewarded video slot ID is null for gameId: $gameId, loading without APS")
                    ad.loadAd()
                    return
                }

                try {
                    // Create DTB ad request for video rewarded video
                    val adRequest = DTBAdRequest(DTBAdNetworkInfo(DTBAdNetwork.MAX))
                    adRequest.setSizes(DTBAdSize.DTBVideo(320, 480, slotId))

                    Logger2.d(
                        "BelvaVo:",
                        "maxAPS: Rewarded - requesting bids with slotId: $slotId, gameId: $gameId, adUnitId: $adUnitId"
                    )
                    // RewardedCallback2 calls loadAd on both outcomes, so no load happens here.
                    adRequest.loadAd(RewardedCallback2(ad))

                } catch (e: Exception) {
                    AdmonMediation.getInstance().admonConfig.logException(e)
                    ad.loadAd()
                }
            } else {
                // Already loaded with APS this session, just load directly
                ad.loadAd()
            }
        }
    }
}
