/*
 * Starts the EvtaVio SDK on the default task scheduler, then polls every ten seconds whether a
 * "skippable_320x50" ad is available and reports only changes in that state to the audio
 * controller. initialize must run first: inside one launched task it starts the SDK, registers the
 * callback object and starts the polling loop. The callback turns SDK playback, click, revenue and
 * failure events into EvtaVioAds calls. The initialized, adAvailable and pollingJob fields are
 * state shared by initialize, the polling task and the scheduler. resumeAd, pauseAd and
 * forceCloseAd pass playback control straight to the SDK instance.
 */
package audio.evtavio

import admon.mediation.ActivityHolder
import admon.mediation.AdmonMediation
import app.net2.AdUtils
import app.net2.Logger2
import app.net2.TaskScheduler
import com.evtavio.sdk.EvtavioConfig
import com.evtavio.sdk.EvtavioPlugin
import com.evtavio.sdk.data.callbacks.AdPlaybackStatus
import com.evtavio.sdk.data.callbacks.EvtavioAdData
import com.evtavio.sdk.data.callbacks.EvtavioAdEcpm
import com.evtavio.sdk.data.callbacks.EvtavioAdSequence
import com.evtavio.sdk.data.enums.FailureReason
import com.evtavio.sdk.data.enums.InitializationStatus
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.interfaces.managers.IEvtavioCallback
import audio.mob.EvtaVioMediation as CpmEstimator
import kotlinx.coroutines.Job

/**
 * Starts the SDK once, polls ad availability and forwards SDK events to EvtaVioAds, always under
 * the id "AUSK1".
 */
object EvtaVioMediation {
    /**
     * Set once the SDK start has been queued, not when it completes.
     */
    private var initialized = false
    /**
     * Last availability seen by the polling task. Because it starts false, a first poll that finds
     * no ad reports nothing, and a first poll that finds an ad reports onAdLoaded.
     */
    private var adAvailable = false

    // Expected CPM value for EvtaVio ads
    val expectedCPM: Float
        get() = EvtavioPlugin.getInstance().getAdEcpm("skippable_320x50").value


    // Initialize the EvtaVio SDK with the provided configuration
    fun initialize(key: String, isUserConsent: Boolean) {
        Logger2.d("Audio: Caching","AndroidCachingEvtaVioMediation: Initialize evtavio ads")

        // This check comes before the key and activity checks, so a repeat call only logs and
        // returns without touching the SDK.
        if (initialized) {
            Logger2.d("Audio: Caching","AndroidCachingEvtaVioMediation: Initialize already initialized returning")
            return
        }

        // An invalid key returns before initialized is set, so a later call with a valid key can
        // still start the SDK.
        if (!AdUtils.isValidString(key)) {
            Logger2.d("Audio: Caching","AndroidCachingEvtaVioMediation: Initialize key is not valid returning")
            return
        }

        // Without an activity this returns before initialized is set, so a later call can still
        // start the SDK.
        val activity = ActivityHolder.instance.activity
        if (activity == null) {
            Logger2.d("Audio: Caching","AndroidCachingEvtaVioMediation: Initialize no activity returning")
            return
        }

        Logger2.d("Audio: Caching","AndroidCachingEvtaVioMediation: Initialize calling to initialize")

        // Initialize EvtaVio SDK in a launched task
        TaskScheduler.launchDefault({
            // This runs later on the scheduler, and uses the activity that was held when initialize
            // was called.
            EvtavioPlugin.initialize(activity, key, false, EvtavioConfig.Builder()
                .onlySendContextualSignals(false) // Not only contextual signals
                .sendGeoLocation(false) // Don't send geolocation
                .forceTestAds(AdmonMediation.instance.admonConfig.testMode()) // Test mode based on admonConfig
                .build())


            // Callbacks are registered and polling starts in the same task, after
            // EvtavioPlugin.initialize, so neither runs before the SDK start call has been made.
            EvtavioPlugin.getInstance().setCallbacks(callback())
            // schedule polling after SDK initialization
            schedulePolling()
        })

        // This runs as soon as the task is queued, so a second initialize call returns early even
        // if the launched block has not run yet.
        initialized = true
    }

    /**
     * Handle to the routine polling task. schedulePolling uses it to cancel the earlier loop, so
     * this object runs only one polling task at a time.
     */
    private var pollingJob: Job? = null

    /**
     * Passed to scheduleRoutineTask as the interval between availability checks, in milliseconds.
     */
    private const val POLLING_INTERVAL = 10 * 1000L // 10 seconds

    private fun schedulePolling() {
        // cancel previous polling
        pollingJob?.cancel()

        // Each run compares the SDK's current availability with adAvailable and reports only a
        // change: false to true calls onAdLoaded with an estimated CPM, and true to false calls
        // onAdLoadFailed. Example: polls returning false, true, true, false give one onAdLoaded
        // and then one onAdLoadFailed.
        pollingJob = TaskScheduler.scheduleRoutineTask({
            try {
                val currentAvailability = EvtavioPlugin.getInstance().isAdAvailable("skippable_320x50")

                if (currentAvailability != adAvailable) {
                    if (currentAvailability) {
                        // The CPM comes from the other EvtaVioMediation class, imported as
                        // CpmEstimator, and not from expectedCPM in this object.
                        val cpm = CpmEstimator.getEstimatedCpm()
                        AdmonMediation.instance.audioMediation.audioController.evtaVioController.onAdLoaded(cpm)
                    } else {
                        AdmonMediation.instance.audioMediation.audioController.evtaVioController.onAdLoadFailed()
                    }
                    // Updated only after the controller call returns. If that call throws,
                    // adAvailable keeps its old value and the next poll reports the same change
                    // again.
                    adAvailable = currentAvailability
                }
            } catch (e: Exception) {
                // Exceptions from the SDK or the controller are caught inside the task, so they
                // never reach handlePollingError.
                Logger2.e("Audio:", "EvtaVio: exception in ad availability polling:", e)
            }
        },
            POLLING_INTERVAL,
            { e -> handlePollingError(e) }
        )
    }

    /**
     * Error handler given to scheduleRoutineTask; it only logs and does not cancel or restart
     * polling.
     */
    private fun handlePollingError(error: Exception): Unit {
        Logger2.e("Audio:", "EvtaVio: error in ad availability polling:", error)
    }

    // Define callback to handle ad events and notify AudioController
    private fun callback(): IEvtavioCallback {
        // Every event is forwarded under the id "AUSK1", whatever adUnitId or sequence the SDK
        // passes.
        return object : IEvtavioCallback {
            override fun onAdDataAvailable(adData : EvtavioAdData) {
                Logger2.d("Audio: Caching","AndroidCachingEvtaVioMediation: onAdDataAvailable - AdData: $adData" )
            }

            override fun onSDKInitialized(status: InitializationStatus) {
                Logger2.d("Audio: Caching","AndroidCachingEvtaVioMediation: evtaVio: initialized status = $status" )
                // Only SUCCESS counts as true; every other InitializationStatus is reported as a
                // failed start.
                EvtaVioAds.onSdkInitialized(status == InitializationStatus.SUCCESS)
            }

            override fun onAdPlaybackStatusChanged(
                sequence: EvtavioAdSequence?,
                status: AdPlaybackStatus
            ) {
                Logger2.d("Audio: Caching","AndroidCachingEvtaVioMediation: onAdPlaybackStatusChanged - Status: $status, Sequence: $sequence" )
                // FINISHED and CANCELED both report onAdClosed. FAILED and RESUMED are only
                // logged, and failures reach EvtaVioAds through onAdFailed instead.
                when (status) {
                    AdPlaybackStatus.STARTED -> {
                        Logger2.d("Audio: Caching","AndroidCachingEvtaVioMediation: onAdPlaybackStatusChanged - STARTED")
                        // expectedCPM is read from the SDK at this moment, so the value passed on
                        // is the eCPM the SDK holds when playback starts.
                        EvtaVioAds.onAdStarted("AUSK1",expectedCPM)
                    }
                    AdPlaybackStatus.PAUSED -> {
                        Logger2.d("Audio: Caching","AndroidCachingEvtaVioMediation: onAdPlaybackStatusChanged - PAUSED")
                        EvtaVioAds.onAdPaused("AUSK1", "")
                    }
                    AdPlaybackStatus.FAILED -> {
                        Logger2.d("Audio: Caching","AndroidCachingEvtaVioMediation: onAdPlaybackStatusChanged - FAILED")
                    }
                    AdPlaybackStatus.SKIPPED -> {
                        Logger2.d("Audio: Caching","AndroidCachingEvtaVioMediation: onAdPlaybackStatusChanged - SKIPPED")
                        EvtaVioAds.onAdPlaybackSkipped("AUSK1")
                    }
                    AdPlaybackStatus.FINISHED -> {
                        Logger2.d("Audio: Caching","AndroidCachingEvtaVioMediation: onAdPlaybackStatusChanged - FINISHED")
                        EvtaVioAds.onAdClosed("AUSK1")
                    }
                    AdPlaybackStatus.STOPPED -> {
                        Logger2.d("Audio: Caching","AndroidCachingEvtaVioMediation: onAdPlaybackStatusChanged - STOPPED")
                        // STOPPED reports its own event, separate from the onAdClosed sent for
                        // FINISHED and CANCELED.
                        EvtaVioAds.onAdPlaybackStopped("AUSK1")
                    }
                    AdPlaybackStatus.CANCELED -> {
                        Logger2.d("Audio: Caching","AndroidCachingEvtaVioMediation: onAdPlaybackStatusChanged - CANCELED")
                        EvtaVioAds.onAdClosed("AUSK1")
                    }
                    AdPlaybackStatus.RESUMED -> {
                        Logger2.d("Audio: Caching","AndroidCachingEvtaVioMediation: onAdPlaybackStatusChanged - RESUMED")
                    }
                }
            }

            override fun onAdClicked(adUnitId: String) {
                Logger2.d("Audio: Caching","AndroidCachingEvtaVioMediation: onAdClicked - AdUnitId: $adUnitId")
                EvtaVioAds.onAdClicked("AUSK1")
            }

            /**
             * Pause reasons are only logged here; EvtaVioAds learns of pauses through the PAUSED
             * playback status.
             */
            override fun onAdPlaybackPaused(pauseReason: PauseAdEnum) {
                Logger2.d("Audio: Caching","AndroidCachingEvtaVioMediation: onAdPlaybackPaused - Reason: $pauseReason")
            }

            override fun onAdPaid(evtavioAdEcpm: EvtavioAdEcpm) {
                // The revenue passed on is the eCPM of the paid event, not expectedCPM.
                EvtaVioAds.onAdRevenuePaid("AUSK1", evtavioAdEcpm.ecpm)
                Logger2.d("Audio: Caching","AndroidCachingEvtaVioMediation: onAdPaid - eCPM: ${evtavioAdEcpm.ecpm}")
            }

            override fun onAdFailed(adUnitId: String, failureReason: FailureReason) {
                // PLAYBACK_FAILED is reported as such; every other FailureReason is mapped to
                // "REQUEST_FAILED".
                if(failureReason == FailureReason.PLAYBACK_FAILED) {
                    Logger2.d("Audio: Caching","AndroidCachingEvtaVioMediation: playback failed")
                    EvtaVioAds.onAdViewFailed("AUSK1","PLAYBACK_FAILED")
                } else {
                    Logger2.d("Audio: Caching","AndroidCachingEvtaVioMediation: request failed")
                    EvtaVioAds.onAdViewFailed("AUSK1","REQUEST_FAILED")
                }
                Logger2.d("Audio: Caching","AndroidCachingEvtaVioMediation: onAdFailed - AdUnitId: $adUnitId, Reason: $failureReason" )
            }
        }
    }

    // Function to resume EvtaVio ad playback
    fun resumeAd() {
        // The SDK lifecycle is resumed before the paused ad, the reverse of the order pauseAd
        // uses.
        EvtavioPlugin.getInstance().resumeLifeCycle()
        EvtavioPlugin.getInstance().resumePausedAd()
    }

    // Function to pause the current EvtaVio ad playback
    fun pauseAd() {
        EvtavioPlugin.getInstance().pauseLifeCycle()
        EvtavioPlugin.getInstance().pauseAd()
    }

    fun forceCloseAd() {
        // Stops the current ad through the SDK; no EvtaVioAds event is sent from here.
        EvtavioPlugin.getInstance().stopAd()
    }
}
