/*
 * Fetches and unwraps the VAST at vastUrl, stores the result on the direct ad, and reports load
 * success or failure to its listener, firing the VAST error URL when no media is usable.
 */
package app.interstitial

import tech.jalvalor.cracklertbsdk.ads.CrackleRtbRewardedDirect
import tech.jalvalor.cracklertbsdk.error.AdError
import app.tracking.events.TrackingUrlSender
import app.tracking.events.VastParser

internal class RewardedDirectVastLoader(
    private val direct: CrackleRtbRewardedDirect,
    private val vastUrl: String,
) {
    suspend fun load() {
        try {
            val vastParser = VastParser(30, vastUrl)
            val parsed = vastParser.fetchWrappedAd()
            direct.vastAd = parsed
            val linear = parsed?.linear
            // Passes when a linear exists and mediaFiles is null or non-empty, since isEmpty() !=
            // true holds for null; an empty list fails with 401.
            if (linear != null && linear.mediaFiles?.isEmpty() != true) {
                direct.listener?.onAdLoadSucceeded()
            } else {
                direct.listener?.onAdLoadFailed(
                    AdError(401, "No media file")
                )
                parsed?.errorUrl?.let { url ->
                    TrackingUrlSender.fireUrlsWithErrorCode(url, 401)
                }
            }
        } catch (e: Throwable) {
            direct.listener?.onAdLoadFailed(
                AdError(100, "Vast parsing failed.")
            )
        }
    }
}
