/*
 * Connects an audio ad SDK, reached through audioController.audioPlatform, to the mediation's
 * tracking and to the audio controller. The public methods call out to the platform to initialise,
 * query availability, show, pause, resume and force close. The methods marked unused receive the
 * SDK's events and update state or report them. Until onSdkInitialized sets sdkReady, every
 * outgoing method except initialiseEvtaVioSDK returns early. On Android, availability and CPM are
 * read synchronously. On other platforms they are requested asynchronously and read from values
 * cached by onAdAvailabilityRequestCompleted.
 */
package evtavio

import admon.mediation.AdmonMediation
import app.net2.AdUtils
import app.net2.DeviceStats
import app.net2.GameConfig
import app.net2.Logger2
import audio2.AudioController

class EvtaVioAdapter(private var audioController: AudioController) {
    /**
     * Set only by onSdkInitialized and never reset in this class.
     */
    private var sdkReady: Boolean = false
    private var consentGiven: Boolean = false
    /**
     * Cached answer for non-Android platforms; a null reply is stored as false.
     */
    private var iosAdAvailable: Boolean = false
    /**
     * Last estimated CPM. Android refreshes it only in isAdAvailable, other platforms refresh it
     * from the availability reply, and every playback start resets it to 0.0 so a spent estimate
     * is not reported again.
     */
    private var cpm: Double = 0.0
    /**
     * Counts plays since the last forced destroy; compared against audioController.destroyCount.
     */
    private var playCount: Int = 0
    /**
     * Set only when evtaVioShow returns true. It starts at 0, so a view with no earlier successful
     * show reports the whole current timestamp as its interval.
     */
    private var lastShowTime: Long = 0L
    /**
     * This limits non-Android availability updates to one at a time. Playback completed, skipped
     * or stopped, an availability reply or a failed request clears it. Until then
     * isAdAvailable keeps returning the cached iosAdAvailable.
     */
    private var requestPending: Boolean = false
    /**
     * Set by updateUiVariant, passed to evtaVioShow and reported on each playback start.
     */
    private var logoPosition: Int = 0

    fun isAdAvailable(): Boolean {
        if (!sdkReady) return false

        if (AdUtils.isAndroid) {
            val adAvailable = audioController.audioPlatform.evtaVioIsAdAvailable()
            if (adAvailable) {
                // An unavailable answer leaves the previous cpm in place rather than clearing it.
                cpm = audioController.audioPlatform.evtaVioGetEstimatedCpm().toDouble()
            }
            Logger2.d("Audio:", "EvtaVio: isAdAvailable (Android): $adAvailable, CPM: $cpm")
            return adAvailable
        } else {
            // Returns the cached answer at once and sends at most one request at a time. For
            // example, the first call after initialisation returns false while the request runs,
            // and a call after the reply returns that reply.
            if (!requestPending) {
                requestPending = true
                audioController.audioPlatform.evtaVioUpdateAvailability()
            }
            Logger2.d("Audio:", "EvtaVio: isAdAvailable (iOS): $iosAdAvailable")
            return iosAdAvailable
        }
    }

    fun showAd() {
        Logger2.d("Audio:", "EvtaVio: showAd")
        if (!sdkReady) return

        AdmonMediation.instance.audioMediation
                .trackAdWithNetwork("evtavio", "view_request", "")

        // The view_request event above is tracked even when the show call then returns false.
        val shown = audioController.audioPlatform.evtaVioShow(logoPosition)
        if (shown) {
            lastShowTime = AdUtils.getCurrentTimestamp()
        }
    }

    fun forceCloseAd() {
        if (!sdkReady) return
        // Exceptions from the platform are logged instead of being passed to the caller.
        try {
            Logger2.d("Audio:", "EvtaVio: forceCloseAd: $sdkReady")
            audioController.audioPlatform.evtaVioForceCloseAd()
        } catch (e: Exception) {
            Logger2.e("Audio:", "EvtaVio: forceCloseAd:", e)
        }
    }

    /**
     * Before the SDK is ready the variant is dropped. After that it takes effect on the next
     * showAd.
     */
    fun updateUiVariant(uiVariant: Int) {
        if (!sdkReady) return
        logoPosition = uiVariant
    }

    /**
     * Returns 0.0 before the SDK is ready, whatever value is cached.
     */
    fun getAvailableCPM(): Double {
        if (!sdkReady) return 0.0
        Logger2.d("Audio:", "EvtaVio: getAvailableCPM: $cpm")
        return cpm
    }

    fun updateConsentStatus(consentStatus: Boolean) {
        // This is read only by initialiseEvtaVioSDK, so changing it after initialisation never
        // reaches the SDK.
        consentGiven = consentStatus
    }

    fun initialiseEvtaVioSDK() {
        Logger2.d("Audio:", "EvtaVio: initialiseEvtaVioSDK")
        // sdkReady is set only by the async callback, so repeated calls before it arrives each
        // call evtaVioInitialize again.
        if (sdkReady) return
        // With an invalid API key no initialisation is attempted, sdkReady stays false, and the
        // adapter does nothing.
        if (!AdUtils.isValidString(GameConfig.evtaVioApiKey())) return

        audioController.audioPlatform.evtaVioInitialize(GameConfig.evtaVioApiKey(), consentGiven)
    }

    fun handleActivityState(activityActive: Boolean) {
        Logger2.d("Audio:", "EvtaVio: handleActivityState: $activityActive $sdkReady")
        if (!sdkReady) return
        if (activityActive) {
            audioController.audioPlatform.evtaVioResumeAd()
        } else {
            audioController.audioPlatform.evtaVioPauseAd()
        }
    }

    @Suppress("unused")
    fun onSdkInitialized() {
        Logger2.d("Audio:", "EvtaVio: onSdkInitialized")
        // Besides marking the SDK ready, this tracks the init result and an initial request event.
        sdkReady = true
        AdmonMediation.instance.audioMediation
                .trackAdWithNetwork("evtavio", "init_callback", "success")
        AdmonMediation.instance.audioMediation
                .trackAdWithNetwork("evtavio", "request", "")
    }

    @Suppress("unused")
    fun onAdLoaded(estimatedCpm: Float) {
        Logger2.d("Audio:", "EvtaVio: onAdLoaded: $estimatedCpm")
        AdmonMediation.instance.audioMediation
                .trackAdWithNetwork("evtavio", "load", "", estimatedCpm.toString())
    }

    @Suppress("unused")
    fun onAdLoadFailed() {
        Logger2.d("Audio:", "EvtaVio: onAdLoadFailed")
        // The device volume percentage is sent as the event's value.
        val volume = DeviceStats.instance.getDeviceVolumePercentage()
        AdmonMediation.instance.audioMediation
                .trackAdWithNetwork("evtavio", "load_fail", "fail", volume.toString())
    }

    @Suppress("unused")
    fun onAdPlaybackStarted() {
        Logger2.d("Audio:", "EvtaVio: onAdPlaybackStarted: ${playCount + 1} ${audioController.destroyCount}")
        audioController.placementNamePlaying = "evtavio"
        // A playback that starts while the app is paused is paused immediately.
        if (AdmonMediation.instance.applicationData.appPause) {
            handleActivityState(false)
        }
        cpm = 0.0
        // The count is incremented before the comparison. With destroyCount 3, plays one and two
        // only count up, and the third reaches 3, resets the count to 0 and forces ad destruction.
        // With destroyCount 1 or less, every play forces it.
        if (++playCount >= audioController.destroyCount) {
            playCount = 0
            audioController.forceDestroyAds("evtavio")
        }
        AdmonMediation.instance.featureController.aldaVel.sendTracking("audio", "start")
        audioController.afterAudioAdView()
        val timeInterval = (AdUtils.getCurrentTimestamp() - lastShowTime).toString()
        AdmonMediation.instance.audioMediation
                .trackAdWithNetwork("evtavio", "view", "", timeInterval)
        AdmonMediation.instance.audioMediation
                .trackAdWithNetwork("evtavio", "logo_position", logoPosition.toString())
    }

    @Suppress("unused")
    fun onAdPaid(revenueAmount: Float) {
        Logger2.d("Audio:", "EvtaVio: onAdPaid: $revenueAmount")
        // The amount is divided by 1000 before it is reported; for example, 2.5 becomes 0.0025.
        audioController.onAudioImpressionReceived("evtavio", "", "", "", revenueAmount / 1000.0)
    }

    @Suppress("unused")
    fun onAdPlaybackCompleted() {
        Logger2.d("Audio:", "EvtaVio: onAdPlaybackCompleted")
        audioController.placementNamePlaying = ""
        // Clearing this lets the next non-Android isAdAvailable call send a new availability
        // request.
        requestPending = false
        AdmonMediation.instance.featureController.aldaVel.sendTracking("audio", "end")
        audioController.afterAudioAdClose()
        // A completed playback tracks close and also a new request event. The skipped and stopped
        // handlers below track neither, nor the audio end tracking.
        AdmonMediation.instance.audioMediation
                .trackAdWithNetwork("evtavio", "close", "success")
        AdmonMediation.instance.audioMediation
                .trackAdWithNetwork("evtavio", "request", "")
    }

    @Suppress("unused")
    fun onAdPlaybackSkipped() {
        Logger2.d("Audio:", "EvtaVio: onAdPlaybackSkipped")
        audioController.placementNamePlaying = ""
        requestPending = false
        audioController.afterAudioAdClose()
        AdmonMediation.instance.audioMediation
                .trackAdWithNetwork("evtavio", "skipped", "")
    }

    @Suppress("unused")
    fun onAdPlaybackStopped() {
        Logger2.d("Audio:", "EvtaVio: onAdPlaybackStopped")
        audioController.placementNamePlaying = ""
        requestPending = false
        audioController.afterAudioAdClose()
        AdmonMediation.instance.audioMediation
                .trackAdWithNetwork("evtavio", "stopped", "")
    }

    @Suppress("unused")
    fun onAdPlaybackPaused(pauseReason: String) {
        Logger2.d("Audio:", "EvtaVio: onAdPlaybackPaused: $pauseReason")
        AdmonMediation.instance.audioMediation
                .trackAdWithNetwork("evtavio", "pause", pauseReason)
    }

    @Suppress("unused")
    fun onAdPlaybackResumed() {
        Logger2.d("Audio:", "EvtaVio: onAdPlaybackResumed")
        AdmonMediation.instance.audioMediation
                .trackAdWithNetwork("evtavio", "resume", "")
    }

    @Suppress("unused")
    fun onError(error: String) {
        Logger2.d("Audio:", "EvtaVio: error: $error")
        audioController.placementNamePlaying = ""
        AdmonMediation.instance.audioMediation
                .trackAdWithNetwork("evtavio", "error", error)
        audioController.handleViewFail(0L, "evtavio", "normal", false)
    }

    @Suppress("unused")
    fun onAdRequestStarted() {
        Logger2.d("Audio:", "EvtaVio: onAdRequestStarted")
        AdmonMediation.instance.audioMediation
                .trackAdWithNetwork("evtavio", "request", "")
    }

    @Suppress("unused")
    fun onAdPlaybackStarted(cpm: Float?, ecpm: Float?, revenue: Float?) {
        Logger2.d("Audio:", "EvtaVio: onAdPlaybackStarted (iOS): $ecpm $cpm ${playCount + 1} ${audioController.destroyCount}")
        audioController.placementNamePlaying = "evtavio"
        if (AdmonMediation.instance.applicationData.appPause) {
            handleActivityState(false)
        }
        // this.cpm is the field; the cpm parameter is used only in the log line.
        this.cpm = 0.0
        if (++playCount >= audioController.destroyCount) {
            playCount = 0
            audioController.forceDestroyAds("evtavio")
        }
        audioController.afterAudioAdView()
        val timeInterval = (AdUtils.getCurrentTimestamp() - lastShowTime).toString()
        AdmonMediation.instance.audioMediation
                .trackAdWithNetwork("evtavio", "view", "", timeInterval)
        if (revenue != null) {
            audioController.onAudioImpressionReceived("evtavio", "", "", "", revenue.toDouble())
        }
        AdmonMediation.instance.audioMediation
                .trackAdWithNetwork("evtavio", "logo_position", logoPosition.toString())
        AdmonMediation.instance.featureController.aldaVel.sendTracking("audio", "start")
    }

    @Suppress("unused")
    fun onAdRequestCompleted(ecpm: Float?) {
        Logger2.d("Audio:", "EvtaVio: onAdRequestCompleted $ecpm")
        val volume = DeviceStats.instance.getDeviceVolumePercentage()
        AdmonMediation.instance.audioMediation
                .trackAdWithNetwork("evtavio", "load", "", ecpm?.toString() ?: "")
        AdmonMediation.instance.audioMediation
                .trackAdWithNetwork("evtavio", "load_status", "success", volume.toString())
        AdmonMediation.instance.audioMediation
                .trackAdWithNetwork("evtavio", "view_request", "")
        AdmonMediation.instance.audioMediationListeners!!.onAudioAdLoaded()
        audioController.handleViewFail(10L, "evtavio", "normal", true)
    }

    @Suppress("unused")
    fun onAdRequestFailed(error: String) {
        Logger2.d("Audio:", "EvtaVio: onAdRequestFailed: $error")
        audioController.placementNamePlaying = ""
        requestPending = false
        val volume = DeviceStats.instance.getDeviceVolumePercentage()
        AdmonMediation.instance.audioMediation
                .trackAdWithNetwork("evtavio", "load_fail", "fail", volume.toString())
        // Called after requestPending is cleared, so any retry can send a new availability
        // request.
        audioController.checkAndRetryOnViewFail()
    }

    @Suppress("unused")
    fun onAdAvailabilityRequestCompleted(available: Boolean?, ecpm: Float?) {
        Logger2.d("Audio:", "EvtaVio: onAdAvailabilityRequestCompleted: $available $ecpm")
        iosAdAvailable = available ?: false
        requestPending = false
        cpm = ecpm?.toDouble() ?: 0.0
    }
}
