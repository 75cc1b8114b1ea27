package app.interstitial

import app.tracking.events.VastParser
import app.tracking.events.TrackingUrlSender.fireUrlsWithErrorCode
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialDirect
import tech.jalvalor.cracklertbsdk.error.AdError
import kotlin.coroutines.cancellation.CancellationException

/**
 * Loads ad information from a VAST tag
 * @param directAd The ad that receives the parsed VAST ad and the load callbacks
 * @param vastUrl The VAST tag to load
 */
internal suspend fun loadVast(directAd: CrackleRtbInterstitialDirect, vastUrl: String) {
    try {
        val loader = VastParser(5, vastUrl)
        val remoteVastAd = loader.fetchWrappedAd()
        directAd.vastAd = remoteVastAd
        // Fails when the linear part is missing or its media file list is present but empty; a
        // null media file list counts as loaded.
        if (remoteVastAd?.linear == null || remoteVastAd.linear!!.mediaFiles != null && remoteVastAd.linear!!.mediaFiles!!.isEmpty()) {
            directAd.listener?.onAdLoadFailed(AdError(401, "No media file"))
            val errorUrls = remoteVastAd?.errorUrl
            if (errorUrls != null) {
                fireUrlsWithErrorCode(
                    errorUrls,
                    401
                )
            }
        } else {
            directAd.listener?.onAdLoadSucceeded()
        }
    } catch (e: CancellationException) {
        throw e
    } catch (_: Throwable) {
        // Any other exception here, including one thrown by a listener, is reported as code 100.
        directAd.listener?.onAdLoadFailed(AdError(100, "Vast parsing failed ."))
    }
}
