/*
 * Forwards VAST player events for an interstitial to tracking URLs and to the ad's listener. Each
 * playback event such as mute, a quartile or skip looks up the entries of the linear creative's
 * tracking-event map whose key exactly equals the event name, flattens their URL lists and sends
 * them through TrackingUrlSender. Close, and any error code other than 1, notify the ad listener,
 * fire their URLs and then release adRef and ShowRewarded.listener, which ends the showing. Every
 * handler swallows any Throwable, so a tracking or listener failure never reaches the player that
 * raised the event.
 */
package app.interstitial

import app.tracking.events.VastEventCallback
import app.tracking.events.TrackingUrlSender
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialDirect
import tech.jalvalor.cracklertbsdk.vast.ShowRewarded

/**
 * Keeps no state of its own; everything it reads or clears lives on the wrapped ad and on
 * ShowRewarded.
 */
class InterstitialTrackingListener(
    private val ad: CrackleRtbInterstitialDirect
) : VastEventCallback {

    override fun onError(code: Int) {
        try {
            // Code 1 only releases the ad, without error tracking or a failure callback
            if (code == 1) {
                ad.adRef?.clear()
                ad.adRef = null
                ShowRewarded.listener = null
            } else {
                // fireUrlsWithErrorCode attaches the numeric code to the error URLs. If vastAd or
                // errorUrl is null, no error tracking is sent, but the failure callback below
                // still runs.
                ad.vastAd?.errorUrl?.let { urls ->
                    TrackingUrlSender.fireUrlsWithErrorCode(
                        rawUrls = urls,
                        errorCode = code
                    )
                }

                ad.adListener?.onAdFailedToDisplay()

                // Clearing adRef and ShowRewarded.listener ends this showing; it runs last,
                // after the listener and tracking calls.
                ad.adRef?.clear()
                ad.adRef = null
                ShowRewarded.listener = null
            }
        } catch (e: Throwable) {

        }
    }

    override fun onMute() {
        try {
            // filterKeys keeps only the "mute" entry and flatten joins its URL lists into one
            // list. A missing key still calls fireUrls, with an empty list; a null vastAd, linear
            // or map skips the call.
            ad.vastAd?.linear?.trackingEvents
                ?.filterKeys { it == "mute" }
                ?.values?.flatten()
                ?.let { TrackingUrlSender.fireUrls(it) }
        } catch (e: Throwable) {

        }
    }

    override fun onResume() {
        try {
            ad.vastAd?.linear?.trackingEvents
                ?.filterKeys { it == "resume" }
                ?.values?.flatten()
                ?.let { TrackingUrlSender.fireUrls(it) }
        } catch (e: Throwable) {

        }
    }

    override fun onClose() {
        try {
            // The listener hears the dismissal before the closeLinear URLs fire, and the
            // references are released only after both have run.
            ad.adListener?.onAdDismissed()

            ad.vastAd?.linear?.trackingEvents
                ?.filterKeys { it == "closeLinear" }
                ?.values?.flatten()
                ?.let { TrackingUrlSender.fireUrls(it) }

            ad.adRef?.clear()
            ad.adRef = null
            ShowRewarded.listener = null
        } catch (e: Throwable) {

        }
    }

    override fun onMidpoint() {
        try {
            ad.vastAd?.linear?.trackingEvents
                ?.filterKeys { it == "midpoint" }
                ?.values?.flatten()
                ?.let { TrackingUrlSender.fireUrls(it) }
        } catch (e: Throwable) {

        }
    }

    override fun onComplete() {
        try {
            ad.vastAd?.linear?.trackingEvents
                ?.filterKeys { it == "complete" }
                ?.values?.flatten()
                ?.let { TrackingUrlSender.fireUrls(it) }
        } catch (e: Throwable) {

        }
    }

    override fun onFirstQuartile() {
        try {
            ad.vastAd?.linear?.trackingEvents
                ?.filterKeys { it == "firstQuartile" }
                ?.values?.flatten()
                ?.let { TrackingUrlSender.fireUrls(it) }
        } catch (e: Throwable) {

        }
    }

    override fun onThirdQuartile() {
        try {
            ad.vastAd?.linear?.trackingEvents
                ?.filterKeys { it == "thirdQuartile" }
                ?.values?.flatten()
                ?.let { TrackingUrlSender.fireUrls(it) }
        } catch (e: Throwable) {

        }
    }

    override fun onUnmute() {
        try {
            // Keys are compared exactly, so only an "unmute" entry fires here; "unMute" would not
            // match.
            ad.vastAd?.linear?.trackingEvents
                ?.filterKeys { it == "unmute" }
                ?.values?.flatten()
                ?.let { TrackingUrlSender.fireUrls(it) }
        } catch (e: Throwable) {

        }
    }

    override fun onSkip() {
        try {
            ad.vastAd?.linear?.trackingEvents
                ?.filterKeys { it == "skip" }
                ?.values?.flatten()
                ?.let { TrackingUrlSender.fireUrls(it) }
        } catch (e: Throwable) {

        }
    }

    override fun onPause() {
        try {
            ad.vastAd?.linear?.trackingEvents
                ?.filterKeys { it == "pause" }
                ?.values?.flatten()
                ?.let { TrackingUrlSender.fireUrls(it) }
        } catch (e: Throwable) {

        }
    }

    override fun onAdClicked() {
        try {
            // The app's click callback runs before click tracking. These URLs come from
            // clickTrackingUrls on the VAST ad, not from the tracking-event map.
            ad.adListener?.onAdClicked()

            ad.vastAd?.let { TrackingUrlSender.fireUrls(it.clickTrackingUrls) }
        } catch (e: Throwable) {

        }
    }

    override fun onAdDisplayed() {
        try {
            ad.adListener?.onAdDisplayed()

            // Display is reported to trackers as the VAST "start" event.
            ad.vastAd?.linear?.trackingEvents
                ?.filterKeys { it == "start" }
                ?.values?.flatten()
                ?.let { TrackingUrlSender.fireUrls(it) }
        } catch (e: Throwable) {

        }
    }

    override fun onAdImpression() {
        try {
            ad.adListener?.onAdImpression()

            // Impression URLs go through fireImpressions instead of fireUrls.
            ad.vastAd?.let { TrackingUrlSender.fireImpressions(it.impressions) }
        } catch (e: Throwable) {

        }
    }
}
