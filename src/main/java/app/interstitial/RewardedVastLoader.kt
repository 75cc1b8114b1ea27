/*
 * Parses a bid's ad markup into a VAST ad and marks the rewarded ad loaded when a usable linear
 * creative is present. The parsed ad is stored on ad.vastAd before the media check, so it stays
 * there even when loading fails.
 */
package app.interstitial

import app.tracking.events.TrackingUrlSender
import app.tracking.events.VastParser
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbRewardedAd
import tech.jalvalor.cracklertbsdk.bidmanager.data.response.BidResponse
import tech.jalvalor.cracklertbsdk.data.AdDataRewarded
import tech.jalvalor.cracklertbsdk.error.AdError

class RewardedVastLoader(
    private val ad: CrackleRtbRewardedAd,
    private val response: BidResponse
) {

    suspend fun load() {
        try {

            val vastAd = VastParser(30, response.adm).fetchWrappedAd()

            ad.vastAd = vastAd

            val linear = vastAd?.linear

            // A linear creative is required; an explicitly empty media file list counts as no media
            val hasMedia =
                linear != null && (linear.mediaFiles == null || linear.mediaFiles.isNotEmpty())

            if (hasMedia) {

                ad.bidResponse = response
                ad.isLoaded = true
                ad.listener?.onAdLoadSucceeded(
                    AdDataRewarded(response.price, response.cur)
                )
                // loadTime is set only after the success callback has returned.
                ad.loadTime = System.currentTimeMillis()
            } else {
                // The listener hears the failure before the error URLs are sent with code 401.
                ad.listener?.onAdLoadFailed(AdError(401, "No media file"))

                vastAd?.errorUrl?.let { errUrl ->
                    TrackingUrlSender.fireUrlsWithErrorCode(
                        rawUrls = errUrl,
                        errorCode = 401
                    )
                }
            }
        } catch (e: Throwable) {
            // Exceptions from parsing and from either listener callback all end up here as code
            // 100.
            ad.listener?.onAdLoadFailed(AdError(100, "Vast parsing failed."))
        }

    }
}
