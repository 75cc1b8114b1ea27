/*
 * Turns creative visibility events into one display and one impression per applied bid. The
 * adDisplayed flag, cleared by BannerBidHandler when a new bid is applied, gates the first visible
 * event. onAdDisplayed is posted to the main handler, while onAdImpression and the impression
 * tracker fetch run in a coroutine on the IO dispatcher.
 */
package app.interstitial

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import events.MraidEventListener
import app.fetch.VastFetchCoroutine
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbBannerView

class BannerVisibilityHandler(val view: CrackleRtbBannerView) : MraidEventListener {

    override fun onVisibilityChanged(isVisible: Boolean) {
        try {
            // Later visible events are ignored until adDisplayed is reset, and invisible events
            // never change it.
            if (view.bidResponse != null && isVisible && !view.adDisplayed) {
                view.adDisplayed = true
                val bannerView = view
                view.mainHandler.post {
                    notifyAdDisplayed(bannerView)
                }
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        view.listener?.onAdImpression()
                        // bidResponse is read again here; if it was cleared meanwhile, the tracker
                        // is skipped though the impression was already reported.
                        val bid = view.bidResponse ?: return@launch
                        if (bid.impressionTracker.isNullOrEmpty()) return@launch

                        withContext(Dispatchers.IO, VastFetchCoroutine(bid.impressionTracker, Ref.BooleanRef(), 2, null))
                    } catch (e: Throwable) {
                    }
                }
            }
        } catch (e: Throwable) {
        }
    }

    private fun notifyAdDisplayed(view: CrackleRtbBannerView) {
        view.listener?.onAdDisplayed()
    }
}
