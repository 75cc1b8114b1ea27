/*
 * Requests Amazon header bids for MAX banner, interstitial and rewarded ads, then starts the MAX
 * ad load whether or not a bid arrives. Each bid method builds a DTBAdRequest for the MAX network
 * with one size and slot id. Its callback passes either the bid response or the error to the MAX
 * ad as a local extra parameter, then calls loadAd. Interstitial and rewarded requests are gated
 * by the ad unit's apsBidsSet flag, while banners request a bid on every call. initializeAmazon
 * registers the SDK with the current activity and sets MRAID and test options.
 */
package ads.amazon

import admon.mediation.ActivityHolder
import admon.mediation.AdmonMediation
import admon.model.AdUnitInfo
import admon.model.AdUnitRv
import app.net2.DeviceInfo
import app.net2.GameConfig
import app.net2.Logger2
import com.amazon.device.ads.AdError
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.MRAIDPolicy
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd

object AmazonBids {
    /**
     * Phones use the phone slot at 320x50, and tablets switch to the tablet slot at 728x90. There
     * is no apsBidsSet check here, so each call sends a fresh bid request before the banner loads.
     */
    fun getAmazonBannerBids(maxAdView: MaxAdView) {
        Logger2.d("Mediation: Max:", "MaxBanners: Amazon: Requesting banner bids")
        var slotId: String? = GameConfig.maxApsBannerPhoneSlotId()
        val width: Int
        val height: Int

        if (DeviceInfo.isTablet()) {
            slotId = GameConfig.maxApsBannerTabletSlotId()
            width = 728
            height = 90
        } else {
            width = 320
            height = 50
        }

        val request = DTBAdRequest(DTBAdNetworkInfo(DTBAdNetwork.MAX))
        request.setSizes(DTBAdSize(width, height, slotId))

        try {
            request.loadAd(object : DTBAdCallback {
                // Success stores the bid under amazon_ad_response, and failure stores the error
                // under amazon_ad_error. Both callbacks then call loadAd, so one bid request leads
                // to exactly one banner load.
                override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                    Logger2.d("Mediation: Max:", "MaxBanners: Amazon: Banner bids success")
                    maxAdView.setLocalExtraParameter("amazon_ad_response", dtbAdResponse)
                    maxAdView.loadAd()
                }

                override fun onFailure(adError: AdError) {
                    Logger2.w(
                        "Mediation: Max:",
                        "MaxBanners: Amazon: Banner bids failed. error - " + adError.message
                    )
                    maxAdView.setLocalExtraParameter("amazon_ad_error", adError)
                    maxAdView.loadAd()
                }
            })
        } catch (e: Exception) {
            // If loadAd throws, neither callback runs, so the banner is loaded here without a bid.
            Logger2.e("Mediation: Max:", "MaxBanners: Error in getting amazon banner bids", e)
            maxAdView.loadAd()
        }
    }

    /**
     * Only the first call for an ad unit whose apsBidsSet is false sends a 320x480 video bid
     * request for the interstitial slot. Later calls go straight to loadAd.
     */
    fun getAmazonInterstitialBids(
        maxVideoInterstitialAd: MaxInterstitialAd,
        adUnit: AdUnitInfo
    ) {
        if (!adUnit.apsBidsSet) {
            Logger2.d("Mediation: Max:", "MaxInterstitial: Amazon: Requesting interstitial bids")
            val request = DTBAdRequest(DTBAdNetworkInfo(DTBAdNetwork.MAX))
            request.setSizes(
                DTBAdSize.DTBVideo(
                    320,
                    480,
                    GameConfig.maxApsVideoInterstitialSlotId()
                )
            )

            try {
                request.loadAd(object : DTBAdCallback {
                    override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                        Logger2.d(
                            "Mediation: Max:",
                            "MaxInterstitial: Amazon: Interstitial bids success"
                        )
                        maxVideoInterstitialAd.setLocalExtraParameter(
                            "amazon_ad_response", dtbAdResponse
                        )
                        maxVideoInterstitialAd.loadAd()
                    }

                    override fun onFailure(adError: AdError) {
                        Logger2.w(
                            "Mediation: Max:",
                            "MaxInterstitial: Amazon: Interstitial bids failed. error - " + adError.message
                        )
                        maxVideoInterstitialAd.setLocalExtraParameter(
                            "amazon_ad_error",
                            adError
                        )
                        maxVideoInterstitialAd.loadAd()
                    }
                })
                // This is set as soon as loadAd returns without throwing, whichever callback runs
                // afterwards. From then on, calls with the same adUnit take the else branch and
                // load with no new bid.
                adUnit.apsBidsSet = true
            } catch (e: Exception) {
                // This path loads the ad without a bid and does not mark bids as set.
                Logger2.e(
                    "Mediation: Max:",
                    "MaxInterstitial: Error in getting amazon interstitial bids"
                )
                maxVideoInterstitialAd.loadAd()
            }
        } else {
            maxVideoInterstitialAd.loadAd()
        }
    }

    /**
     * Follows the same flow as the interstitial method, but uses the rewarded video slot and the
     * AdUnitRv's own apsBidsSet flag.
     */
    fun getAmazonRewardedVideoBids(maxRewardedAd: MaxRewardedAd, adUnit: AdUnitRv) {
        if (!adUnit.apsBidsSet) {
            Logger2.d(
                "Mediation: Max:",
                "MaxRewardedVideos: Amazon: Requesting rewarded videos bids"
            )
            val request = DTBAdRequest(DTBAdNetworkInfo(DTBAdNetwork.MAX))
            request.setSizes(
                DTBAdSize.DTBVideo(
                    320,
                    480,
                    GameConfig.maxApsRewardedVideoSlotId()
                )
            )

            try {
                request.loadAd(object : DTBAdCallback {
                    override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                        Logger2.d(
                            "Mediation: Max:",
                            "MaxRewardedVideos: Amazon: Rewarded Video bids success"
                        )
                        maxRewardedAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse)
                        maxRewardedAd.loadAd()
                    }

                    override fun onFailure(adError: AdError) {
                        Logger2.w(
                            "Mediation: Max:",
                            "MaxRewardedVideos: Amazon: Rewarded Video bids failed. error - " + adError.message
                        )
                        maxRewardedAd.setLocalExtraParameter("amazon_ad_error", adError)
                        maxRewardedAd.loadAd()
                    }
                })
                adUnit.apsBidsSet = true
            } catch (e: Exception) {
                // As in the interstitial path, a throwing loadAd leaves apsBidsSet false, so the
                // next call for this ad unit requests a bid again.
                Logger2.e(
                    "Mediation: Max:",
                    "MaxRewardedVideos: Amazon: Error in getting amazon rewarded video bids"
                )
                maxRewardedAd.loadAd()
            }
        } else {
            maxRewardedAd.loadAd()
        }
    }

    fun initializeAmazon(appId: String) {
        // The !! throws NullPointerException if ActivityHolder holds no activity yet, so
        // registration needs an existing activity.
        AdRegistration.getInstance(appId, ActivityHolder.getInstance().activity!!)
        // Declares support for MRAID versions 1.0, 2.0 and 3.0 and selects the CUSTOM MRAID
        // policy.
        AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
        // Only when mediation runs in test mode does the Amazon SDK switch to test ads and verbose
        // logging.
        if (AdmonMediation.getInstance().admonConfig.testMode()) {
            AdRegistration.enableTesting(true)
            AdRegistration.enableLogging(true)
        }
    }
}
