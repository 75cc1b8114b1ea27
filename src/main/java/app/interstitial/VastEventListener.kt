/*
 * Turns playback callbacks from an interstitial VAST player into calls on the held ad's listener
 * and into tracker requests. Impression and click trackers from the bid response are sent through
 * pingUrl in a new IO coroutine scope. VAST trackers are read from the ad's vastAd and passed to
 * TrackingUrlSender. Every callback wraps its body in a try/catch on Throwable, so a failure in a
 * listener or a tracker call is dropped and never reaches the player. onAdClosed and onVastError
 * also reset display state that lives on the ad and in ShowInterstitial.activeAd.
 */
package app.interstitial

import app.tracking.events.AdTrackingCallback
import app.tracking.events.TrackingUrlSender.fireImpressions
import app.tracking.events.TrackingUrlSender.fireUrls
import app.tracking.events.TrackingUrlSender.fireUrlsWithErrorCode
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd
import tech.jalvalor.cracklertbsdk.vast.ShowInterstitial

/**
 * VastEventListener forwards interstitial playback events to the ad's listener
 * and fires the matching VAST trackers
 */
class VastEventListener(val ad: CrackleRtbInterstitialAd) :
    AdTrackingCallback {
    override fun onAdImpression() {
        try {
            // Fire the appropriate ad trackers
            val showTracker: String? = ad.bidResponse?.impressionTracker
            // A new scope is created for each call and not kept. The ping is launched without
            // waiting, and pingUrl swallows its own failures, so this call only schedules the
            // request.
            CoroutineScope(Dispatchers.IO).launch {
                pingUrl(showTracker)
            }
            // Because the ping is only launched, the listener may be notified before the ping
            // completes. If the listener throws, the catch below also skips the VAST impression
            // trackers.
            ad.listener?.onAdImpression()
            val vastAd = ad.vastAd
            if (vastAd != null) {
                fireImpressions(vastAd.impressions)
            }
        } catch (e: Throwable) {
        }
    }

    override fun onAdDisplayed() {
        try {
            // Fire the appropriate ad trackers
            ad.listener?.onAdDisplayed()

            val vastAd = ad.vastAd
            // Trackers come only from the linear creative. With no vastAd, or a vastAd without a
            // linear part, nothing is fired but the listener has already been told.
            if (vastAd != null && vastAd.linear != null) {
                val trackingEvents: Map<String, List<String>>? =
                    vastAd.linear!!.trackingEvents
                if (trackingEvents != null) {
                    // filterKeys with an equality test keeps at most one entry, the list under the
                    // exact, case-sensitive key "start". The loop copies it into a new list, so
                    // {start=[a,b], pause=[c]} yields [a,b].
                    val startTrackers = trackingEvents
                        .filterKeys { it == "start" }
                    val startEventUrls: MutableList<String> = ArrayList()
                    for ((_, value) in startTrackers) {
                        startEventUrls.addAll(value)
                    }
                    // When no "start" key exists, an empty list is passed.
                    fireUrls(startEventUrls)
                }
            }
        } catch (e: Throwable) {
        }
    }

    override fun onAdClicked() {
        try {
            // Fire the appropriate ad trackers
            val clickTracker: String? = ad.bidResponse?.clickTracker
            // The click ping follows the same launch-and-continue pattern as the impression ping,
            // so the listener call below does not wait for it.
            CoroutineScope(Dispatchers.IO).launch {
                pingUrl(clickTracker)
            }
            ad.listener?.onAdClicked()
            val vastAd = ad.vastAd
            if (vastAd != null) {
                // The VAST click trackers fire only after the listener returns. A throw in
                // onAdClicked skips them.
                fireUrls(vastAd.clickTrackingUrls)
            }
        } catch (e: Throwable) {
        }
    }

    override fun onAdClosed() {
        try {
            // The listener hears onAdDismissed first, then the closeLinear trackers fire, then the
            // display state is reset. If any earlier step throws, the reset at the end is skipped.
            ad.listener?.onAdDismissed()

            val vastAd = ad.vastAd
            if (vastAd != null && vastAd.linear != null) {
                val trackingEvents: Map<String, List<String>>? =
                    vastAd.linear!!.trackingEvents
                if (trackingEvents != null) {
                    val closeLinearTrackers = trackingEvents
                        .filterKeys { it == "closeLinear" }
                    val closeLinearEventUrls: MutableList<String> = ArrayList()
                    for ((_, value) in closeLinearTrackers) {
                        closeLinearEventUrls.addAll(value)
                    }
                    fireUrls(closeLinearEventUrls)
                }
            }
            // The reset comes last because vastAd is still read above. clear() is called on the
            // held reference before the field is dropped, and activeAd is nulled so
            // ShowInterstitial no longer holds this ad.
            ad.isDisplaying = false
            ad.displayedRef?.clear()
            ad.displayedRef = null
            ShowInterstitial.activeAd = null
        } catch (e: Throwable) {
        }
    }

    override fun onVastError(errorCode: Int) {
        try {
            // Code 1 only releases the shown ad; other codes are reported as display failures
            if (errorCode == 1) {
                // Code 1 sends no error trackers, skips onAdFailedToDisplay and leaves
                // isDisplaying unchanged. It only drops the display references.
                ad.displayedRef?.clear()
                ad.displayedRef = null
                ShowInterstitial.activeAd = null
            } else {
                ad.vastAd?.let { vastAd ->
                    val errorUrls = vastAd.errorUrl
                    errorUrls?.let { urls ->
                        fireUrlsWithErrorCode(urls, errorCode)
                    }
                }
                // Error trackers are handed off before the listener is told. The state reset after
                // it runs only if the listener returns normally.
                ad.listener?.onAdFailedToDisplay()
                ad.isDisplaying = false
                ad.displayedRef?.clear()
                ad.displayedRef = null
                ShowInterstitial.activeAd = null
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Uses the same lookup as onAdDisplayed with the key "firstQuartile". Nothing records that it
     * already fired, so each call sends the trackers again.
     */
    override fun fireFirstQuartileTrackers() {
        try {
            val vastAd = ad.vastAd
            if (vastAd != null && vastAd.linear != null) {
                val trackingEvents: Map<String, List<String>>? =
                    vastAd.linear!!.trackingEvents
                if (trackingEvents != null) {
                    val firstQuartileTrackers = trackingEvents
                        .filterKeys { it == "firstQuartile" }
                    val firstQuartileEventUrls: MutableList<String> = ArrayList()
                    for ((_, value) in firstQuartileTrackers) {
                        firstQuartileEventUrls.addAll(value)
                    }
                    fireUrls(firstQuartileEventUrls)
                }
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Matches the key "midpoint" exactly. A missing trackingEvents map or linear part sends
     * nothing.
     */
    override fun fireMidpointTrackers() {
        try {
            val vastAd = ad.vastAd
            if (vastAd != null && vastAd.linear != null) {
                val trackingEvents: Map<String, List<String>>? =
                    vastAd.linear!!.trackingEvents
                if (trackingEvents != null) {
                    val midpointTrackers = trackingEvents
                        .filterKeys { it == "midpoint" }
                    val midpointEventUrls: MutableList<String> = ArrayList()
                    for ((_, value) in midpointTrackers) {
                        midpointEventUrls.addAll(value)
                    }
                    fireUrls(midpointEventUrls)
                }
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Matches "thirdQuartile" exactly. An empty list is passed when the VAST response has no entry
     * under that key.
     */
    override fun fireThirdQuartileTrackers() {
        try {
            val vastAd = ad.vastAd
            if (vastAd != null && vastAd.linear != null) {
                val trackingEvents: Map<String, List<String>>? =
                    vastAd.linear!!.trackingEvents
                if (trackingEvents != null) {
                    val thirdQuartileTrackers = trackingEvents
                        .filterKeys { it == "thirdQuartile" }
                    val thirdQuartileEventUrls: MutableList<String> = ArrayList()
                    for ((_, value) in thirdQuartileTrackers) {
                        thirdQuartileEventUrls.addAll(value)
                    }
                    fireUrls(thirdQuartileEventUrls)
                }
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Matches "complete" exactly. Display state is not reset here; that happens only in onAdClosed
     * or onVastError.
     */
    override fun fireCompleteTrackers() {
        try {
            val vastAd = ad.vastAd
            if (vastAd != null && vastAd.linear != null) {
                val trackingEvents: Map<String, List<String>>? =
                    vastAd.linear!!.trackingEvents
                if (trackingEvents != null) {
                    val completeTrackers = trackingEvents
                        .filterKeys { it == "complete" }
                    val completeEventUrls: MutableList<String> = ArrayList()
                    for ((_, value) in completeTrackers) {
                        completeEventUrls.addAll(value)
                    }
                    fireUrls(completeEventUrls)
                }
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Fires only the "skip" list. onAdClosed sends "closeLinear" separately, so if the player
     * reports a skip and then a close, both sets are sent.
     */
    override fun fireSkipTrackers() {
        try {
            val vastAd = ad.vastAd
            if (vastAd != null && vastAd.linear != null) {
                val trackingEvents: Map<String, List<String>>? =
                    vastAd.linear!!.trackingEvents
                if (trackingEvents != null) {
                    val skipTrackers = trackingEvents
                        .filterKeys { it == "skip" }
                    val skipEventUrls: MutableList<String> = ArrayList()
                    for ((_, value) in skipTrackers) {
                        skipEventUrls.addAll(value)
                    }
                    fireUrls(skipEventUrls)
                }
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Matches "mute" exactly, so an entry under any other spelling or case is not sent.
     */
    override fun fireMuteTrackers() {
        try {
            val vastAd = ad.vastAd
            if (vastAd != null && vastAd.linear != null) {
                val trackingEvents: Map<String, List<String>>? =
                    vastAd.linear!!.trackingEvents
                if (trackingEvents != null) {
                    val muteTrackers = trackingEvents
                        .filterKeys { it == "mute" }
                    val muteEventUrls: MutableList<String> = ArrayList()
                    for ((_, value) in muteTrackers) {
                        muteEventUrls.addAll(value)
                    }
                    fireUrls(muteEventUrls)
                }
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Exact key "unmute".
     */
    override fun fireUnMuteTrackers() {
        // Same shape as fireMuteTrackers, but with its own key string.
        try {
            val vastAd = ad.vastAd
            if (vastAd != null && vastAd.linear != null) {
                val trackingEvents: Map<String, List<String>>? =
                    vastAd.linear!!.trackingEvents
                if (trackingEvents != null) {
                    val unMuteTrackers = trackingEvents
                        .filterKeys { it == "unmute" }
                    val unMuteEventUrls: MutableList<String> = ArrayList()
                    for ((_, value) in unMuteTrackers) {
                        unMuteEventUrls.addAll(value)
                    }
                    fireUrls(unMuteEventUrls)
                }
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Matches "pause" exactly. No paused flag is kept, so repeated calls fire repeatedly.
     */
    override fun firePauseTrackers() {
        try {
            val vastAd = ad.vastAd
            if (vastAd != null && vastAd.linear != null) {
                val trackingEvents: Map<String, List<String>>? =
                    vastAd.linear!!.trackingEvents
                if (trackingEvents != null) {
                    val pauseTrackers = trackingEvents
                        .filterKeys { it == "pause" }
                    val pauseEventUrls: MutableList<String> = ArrayList()
                    for ((_, value) in pauseTrackers) {
                        pauseEventUrls.addAll(value)
                    }
                    fireUrls(pauseEventUrls)
                }
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Matches "resume" exactly. Nothing ties it to an earlier pause, so it fires even without one.
     */
    override fun fireResumeTrackers() {
        try {
            val vastAd = ad.vastAd
            if (vastAd != null && vastAd.linear != null) {
                val trackingEvents: Map<String, List<String>>? =
                    vastAd.linear!!.trackingEvents
                if (trackingEvents != null) {
                    val resumeTrackers = trackingEvents
                        .filterKeys { it == "resume" }
                    val resumeEventUrls: MutableList<String> = ArrayList()
                    for ((_, value) in resumeTrackers) {
                        resumeEventUrls.addAll(value)
                    }
                    fireUrls(resumeEventUrls)
                }
            }
        } catch (e: Throwable) {
        }
    }
}
