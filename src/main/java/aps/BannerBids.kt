/*
 * Fetches an APS banner bid before a MAX banner loads. getAmazonBannerBids moves the work to the
 * UI thread. loadBannerWithAps then either loads the banner directly or sends a DTB request, and
 * BannerCallback2 finishes the load when the bid returns. Each path that reaches loadBannerWithAps
 * ends in one loadAd call, made either here or in the callback. A bid is requested on every load
 * of the same view.
 */
package aps

import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.ads.MaxAdView

import admon.mediation.AdmonMediation
import admon.mediation.ActivityHolder

import app.net2.DeviceInfo
import app.net2.GameConfig
import app.net2.Logger2

class BannerBids {
    fun getAmazonBannerBids(maxAdView: MaxAdView) {
        val activity = ActivityHolder.getInstance().activity
        // With no activity, the banner is neither bid for nor loaded.
        if (activity == null) {
            Logger2.d("BelvaVo:", "maxAPS: Android context is null, cannot initialize APS")
            return
        }
        activity.runOnUiThread { loadBannerWithAps(maxAdView) }
    }

    companion object {
        private var singleton: BannerBids? = null
        val instance: BannerBids
            get() {
                if (singleton == null) {
                    singleton = BannerBids()
                }
                return singleton!!
            }

        /**
         * Falls back to a plain ad.loadAd() when APS is not initialized, the slot ID is empty or
         * building the request throws, so the banner still loads without a bid.
         */
        private fun loadBannerWithAps(ad: MaxAdView) {
            // Skip APS if not initialized
            if (!ApsManager.instance.initDone) {
                Logger2.d("BelvaVo:", "maxAPS: Banner - APS not initialized yet, loading without APS")
                ad.loadAd()
                return
            }

            val gameId: Int = AdmonMediation.getInstance().admonConfig.gameId()
            val isTablet = DeviceInfo.isTablet()

            // Get slot ID from GameConfig based on device type
            val slotId = if (isTablet) GameConfig.maxApsBannerTabletSlotId() else GameConfig.maxApsBannerPhoneSlotId()
            if (slotId.isEmpty()) {
                Logger2.d("BelvaVo:", "maxAPS: banner slot ID is null for gameId: $gameId, loading without APS")
                ad.loadAd()
                return
            }

            // Determine banner size based on device type
            val width = if (isTablet) 728 else 320
            val height = if (isTablet) 90 else 50

            try {
                // Create DTB ad request with banner size
                val adRequest = DTBAdRequest(DTBAdNetworkInfo(DTBAdNetwork.MAX))
                adRequest.setSizes(DTBAdSize(width, height, slotId))

                Logger2.d(
                    "BelvaVo:",
                    "maxAPS: Banner - requesting bids with slotId: $slotId, size: ${width}x${height}, gameId: $gameId"
                )
                // Does not call ad.loadAd() itself, because BannerCallback2 does so on both
                // success and failure.
                adRequest.loadAd(BannerCallback2(ad))

            } catch (e: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(e)
                ad.loadAd()
            }
        }
    }
}
