/*
 * Loads an interstitial from a bid by parsing its markup as VAST on the IO dispatcher; the ad is
 * marked loaded only when a linear creative with media files results. Success and failure are
 * reported to the listener from that background coroutine, not the main thread. Bid errors go
 * straight to the listener.
 */
package app.interstitial

import biderrors.BidError
import bidding.BidListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd
import tech.jalvalor.cracklertbsdk.bidmanager.data.response.BidResponse
import tech.jalvalor.cracklertbsdk.data.AdDataInterstitial
import tech.jalvalor.cracklertbsdk.error.AdError
import app.tracking.events.TrackingUrlSender
import app.tracking.events.VastParser

internal class InterstitialBidHandler(private val ad: CrackleRtbInterstitialAd) : BidListener {

    override fun onBid(response: BidResponse) {
        try {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    // The parsed ad is stored before validation, so it stays set even when the
                    // checks below reject it.
                    ad.vastAd = VastParser(5, response.adm).fetchWrappedAd()

                    // Rejects a missing linear creative or an empty media file list; a linear
                    // creative with a null list passes.
                    if (ad.vastAd?.linear == null ||
                        (ad.vastAd?.linear?.mediaFiles != null &&
                            ad.vastAd?.linear?.mediaFiles!!.isEmpty())
                    ) {
                        ad.listener?.onAdLoadFailed(
                            AdError(
                                401,
                                "No media file"
                            )
                        )
                        // The rejected ad's error URLs are fired with 401, the same code given to
                        // the listener.
                        ad.vastAd?.errorUrl?.let { TrackingUrlSender.fireUrlsWithErrorCode(it, 401) }
                        return@launch
                    }
                    // bidResponse and loaded are set before the success callback so the listener
                    // can use the ad at once; loadedAt, in epoch seconds, is set only after the
                    // callback returns.
                    ad.bidResponse = response
                    ad.loaded = true
                    ad.listener?.onAdLoadSucceeded(
                        AdDataInterstitial(
                            response.price,
                            response.cur
                        )
                    )
                    ad.loadedAt = System.currentTimeMillis() / 1000
                } catch (e: Throwable) {
                    // Exceptions from parsing, validation or the listener callbacks end here as
                    // code 100, and unlike the 401 path no error URLs are fired.
                    ad.listener?.onAdLoadFailed(
                        AdError(
                            100,
                            "Vast parsing failed ."
                        )
                    )
                }
            }
        } catch (e: Throwable) {
            ad.vastAd?.errorUrl?.let { TrackingUrlSender.fireUrlsWithErrorCode(it, 100) }
            ad.listener?.onAdLoadFailed(AdError(100, "Vast parsing failed ."))
        }
    }

    override fun onError(error: BidError) {
        ad.listener?.onAdLoadFailed(AdError(error.code, "Bid failed : ${error.message}"))
    }
}
