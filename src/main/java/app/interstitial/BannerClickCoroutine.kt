/*
 * Handles a banner click: the listener is told first, then, if the current bid has a non-empty
 * click tracker, VastFetchCoroutine runs for it on the IO dispatcher and the call suspends until
 * it finishes.
 */
package app.interstitial

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.fetch.VastFetchCoroutine
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbBannerView

internal class BannerClickCoroutine(private val view: CrackleRtbBannerView) {

    suspend fun run() {
        try {
            view.listener?.onAdClicked()
            val bid = view.bidResponse ?: return
            if (bid.clickTracker.isNullOrEmpty()) return
            withContext(Dispatchers.IO, VastFetchCoroutine(bid.clickTracker, Ref.BooleanRef(), 2, null))
        } catch (e: Throwable) {
        }
    }
}
