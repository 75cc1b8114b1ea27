/*
 * Bridges playback callbacks for a rewarded ad to its listener and to tracking URLs. Each callback
 * looks up URLs, either on the ad's bid response or in the VAST linear tracking-events map by
 * event name, and hands them to TrackingUrlSender. Impression, click, display, reward, dismissal
 * and display failure are also forwarded to ad.listener. onClose and onError reset the ad's shared
 * show state (isShowing, showRef), and onError also clears ShowRewarded.listener. Every callback
 * swallows any Throwable, so tracking or listener errors never reach the caller.
 */
package app.interstitial

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbRewardedAd
import tech.jalvalor.cracklertbsdk.data.CrackleReward
import tech.jalvalor.cracklertbsdk.vast.ShowRewarded
import app.tracking.events.TrackingUrlSender
import app.tracking.events.VastEventCallback

class RewardedAdEventTracker(@JvmField val ad: CrackleRtbRewardedAd) : VastEventCallback {
    override fun onAdImpression() {
        try {
            // The bid-response impression tracker is pinged on a new IO-dispatcher coroutine so
            // the network call does not block the callback thread; that scope is not tied to the
            // ad, so the ping runs on its own.
            ad.bidResponse?.impressionTracker.also { url ->
                CoroutineScope(Dispatchers.IO).launch {
                    pingUrl(url)
                }
            }
            ad.listener?.onAdImpression()
            // VAST impression URLs fire in addition to the bid-response tracker, so one impression
            // can ping both sources.
            ad.vastAd?.let { vastAd -> TrackingUrlSender.fireImpressions(vastAd.impressions) }
        } catch (_: Throwable) {
        }
    }

    override fun onAdClicked() {
        try {
            // Same order as onAdImpression: bid click tracker on IO, then the listener, then the
            // VAST click-tracking URLs.
            ad.bidResponse?.clickTracker.also { url ->
                CoroutineScope(Dispatchers.IO).launch {
                    pingUrl(url)
                }
            }
            ad.listener?.onAdClicked()
            ad.vastAd?.let { vastAd -> TrackingUrlSender.fireUrls(vastAd.clickTrackingUrls) }
        } catch (_: Throwable) {
        }
    }

    override fun onComplete() {
        try {
            // The reward is granted with a fixed amount of 1 and type "crackle-reward" before the
            // complete URLs fire, so a failure while collecting tracking events does not withhold
            // the reward.
            ad.listener?.onUserRewarded(CrackleReward(1, "crackle-reward"))
            ad.vastAd?.linear?.trackingEvents?.let { trackingEvents ->
                val urls = arrayListOf<String>()
                // Keeps only the entry whose key equals the event name and gathers its URLs; e.g.
                // {"complete": [a, b], "start": [c]} yields [a, b], and a missing key yields an
                // empty list that is still passed to fireUrls. The progress callbacks below repeat
                // this with their own key.
                trackingEvents
                    .filterKeys { key -> key == "complete" }
                    .forEach { entry ->
                        urls.addAll(entry.value)
                    }
                TrackingUrlSender.fireUrls(urls)
            }
        } catch (_: Throwable) {
        }
    }

    override fun onClose() {
        try {
            ad.listener?.onAdDismissed()
            ad.vastAd?.linear?.trackingEvents?.let { trackingEvents ->
                val urls = arrayListOf<String>()
                trackingEvents
                    .filterKeys { key -> key == "closeLinear" }
                    .forEach { entry ->
                        urls.addAll(entry.value)
                    }
                TrackingUrlSender.fireUrls(urls)
            }
            // Show state is reset only after the listener and close tracking run; an exception in
            // either skips this reset because it shares the same try block.
            ad.isShowing = false
            // The reference is cleared and then dropped so the ad keeps no link to the finished
            // show.
            ad.showRef?.clear()
            ad.showRef = null
        } catch (_: Throwable) {
        }
    }

    override fun onAdDisplayed() {
        try {
            ad.listener?.onAdDisplayed()
            ad.vastAd?.linear?.trackingEvents?.let { trackingEvents ->
                val urls = arrayListOf<String>()
                trackingEvents
                    .filterKeys { key -> key == "start" }
                    .forEach { entry ->
                        urls.addAll(entry.value)
                    }
                TrackingUrlSender.fireUrls(urls)
            }
        } catch (_: Throwable) {
        }
    }

    override fun onMidpoint() {
        try {
            ad.vastAd?.linear?.trackingEvents?.let { trackingEvents ->
                val urls = arrayListOf<String>()
                trackingEvents
                    .filterKeys { key -> key == "midpoint" }
                    .forEach { entry ->
                        urls.addAll(entry.value)
                    }
                TrackingUrlSender.fireUrls(urls)
            }
        } catch (_: Throwable) {
        }
    }

    override fun onFirstQuartile() {
        try {
            ad.vastAd?.linear?.trackingEvents?.let { trackingEvents ->
                val urls = arrayListOf<String>()
                trackingEvents
                    .filterKeys { key -> key == "firstQuartile" }
                    .forEach { entry ->
                        urls.addAll(entry.value)
                    }
                TrackingUrlSender.fireUrls(urls)
            }
        } catch (_: Throwable) {
        }
    }

    override fun onThirdQuartile() {
        try {
            ad.vastAd?.linear?.trackingEvents?.let { trackingEvents ->
                val urls = arrayListOf<String>()
                trackingEvents
                    .filterKeys { key -> key == "thirdQuartile" }
                    .forEach { entry ->
                        urls.addAll(entry.value)
                    }
                TrackingUrlSender.fireUrls(urls)
            }
        } catch (_: Throwable) {
        }
    }

    override fun onSkip() {
        try {
            ad.vastAd?.linear?.trackingEvents?.let { trackingEvents ->
                val urls = arrayListOf<String>()
                trackingEvents
                    .filterKeys { key -> key == "skip" }
                    .forEach { entry ->
                        urls.addAll(entry.value)
                    }
                TrackingUrlSender.fireUrls(urls)
            }
        } catch (_: Throwable) {
        }
    }

    override fun onMute() {
        try {
            ad.vastAd?.linear?.trackingEvents?.let { trackingEvents ->
                val urls = arrayListOf<String>()
                trackingEvents
                    .filterKeys { key -> key == "mute" }
                    .forEach { entry ->
                        urls.addAll(entry.value)
                    }
                TrackingUrlSender.fireUrls(urls)
            }
        } catch (_: Throwable) {
        }
    }

    override fun onUnmute() {
        try {
            ad.vastAd?.linear?.trackingEvents?.let { trackingEvents ->
                val urls = arrayListOf<String>()
                trackingEvents
                    .filterKeys { key -> key == "unmute" }
                    .forEach { entry ->
                        urls.addAll(entry.value)
                    }
                TrackingUrlSender.fireUrls(urls)
            }
        } catch (_: Throwable) {
        }
    }

    override fun onPause() {
        try {
            ad.vastAd?.linear?.trackingEvents?.let { trackingEvents ->
                val urls = arrayListOf<String>()
                trackingEvents
                    .filterKeys { key -> key == "pause" }
                    .forEach { entry ->
                        urls.addAll(entry.value)
                    }
                TrackingUrlSender.fireUrls(urls)
            }
        } catch (_: Throwable) {
        }
    }

    override fun onResume() {
        try {
            ad.vastAd?.linear?.trackingEvents?.let { trackingEvents ->
                val urls = arrayListOf<String>()
                trackingEvents
                    .filterKeys { key -> key == "resume" }
                    .forEach { entry ->
                        urls.addAll(entry.value)
                    }
                TrackingUrlSender.fireUrls(urls)
            }
        } catch (_: Throwable) {
        }
    }

    override fun onError(errorCode: Int) {
        try {
            // The error URL is fired with the numeric errorCode before branching, so it is
            // reported for every code.
            ad.vastAd?.errorUrl?.let { url ->
                TrackingUrlSender.fireUrlsWithErrorCode(url, errorCode)
            }
            // Code 1 only detaches showRef and the shared ShowRewarded.listener; it neither
            // notifies the listener nor resets isShowing.
            if (errorCode == 1) {
                ad.showRef?.clear()
                ad.showRef = null
                ShowRewarded.listener = null
            } else {
                // Any other code, e.g. onError(2), reports onAdFailedToDisplay and fully resets
                // show state, including isShowing = false.
                ad.listener?.onAdFailedToDisplay()
                ad.isShowing = false
                ad.showRef?.clear()
                ad.showRef = null
                ShowRewarded.listener = null
            }
        } catch (_: Throwable) {
        }
    }
}
