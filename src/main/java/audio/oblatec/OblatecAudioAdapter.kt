/*
 * Connects an audio ad SDK to the app's AudioController and to mediation tracking. SDK callbacks
 * such as onInitializationFinished, onShow and onClose update local flags or the controller and
 * send tracking events. Command methods such as showAd, isAdAvailable, destroyAd and forceCloseAd
 * call audioController.audioPlatform and do nothing until sdkReady is true. Initialization needs
 * eligibility, a valid app key and a recorded consent decision, so the expected order is
 * updateConsentStatus first, then updateOblatecAdsEligibility, which grants or revokes consent and
 * may initialize. lastShowTime links showAd to onShow, and fixedCpm links onAvailabilityChanged to
 * getExpectedCpm.
 */
package audio.oblatec

import admon.mediation.AdmonMediation
import app.net2.AdUtils
import app.net2.DeviceStats
import app.net2.GameConfig
import app.net2.Logger2
import app.net2.TaskScheduler
import audio2.AudioController
import kotlin.math.max

class OblatecAudioAdapter(private var audioController: AudioController) {

    /**
     * Set only by the initialization callbacks, and cleared on failure or when eligibility is
     * turned off.
     */
    private var sdkReady = false

    private var adsEligible = false

    /**
     * Stays false until the first updateConsentStatus call, and initialization waits for it.
     */
    private var consentUpdated = false

    private var hasConsent = false

    /**
     * Passed to the SDK at initialization and on variant changes, and reported by showAd as
     * logo_position.
     */
    private var logoVariant = 0

    /**
     * Set by showAd just before the SDK show call, so onShow can report the delay until the view.
     * If onShow arrives with no earlier showAd, this is 0 and the raw current timestamp is
     * reported.
     */
    private var lastShowTime: Long = 0

    /**
     * Holds the CPM from the last availability callback and is read by getExpectedCpm when the
     * logic switch is 1.
     */
    private var fixedCpm = 0.0

    fun onImpression(placementId: String, adType: String, sessionId: String, cpm: Double) {
        Logger2.d("Audio:", "Oblatec: onImpression $adType $placementId $cpm $sessionId")
        audioController.onAudioImpressionReceived("oblatec", placementId, adType, sessionId, cpm)
    }

    fun onClose() {
        Logger2.d("Audio:", "Oblatec: onClose")
        audioController.afterAudioAdClose()
        // Undoes the "oblatec" placement name set in onShow.
        audioController.placementNamePlaying = ""
        AdmonMediation.instance.audioMediation.trackAdWithNetwork("oblatec", "close", "success")
        AdmonMediation.instance.audioMediation.trackAdWithNetwork("oblatec", "request", "")
        AdmonMediation.instance.featureController.aldaVel.sendTracking("audio", "end")
    }

    fun onInitializationFinished() {
        Logger2.d("Audio:", "Oblatec: Oblatec initialized successfully")
        sdkReady = true
        AdmonMediation.instance.audioMediation.trackAdWithNetwork("oblatec", "init_callback", "success")
        AdmonMediation.instance.audioMediation.trackAdWithNetwork("oblatec", "request", "")
    }

    fun onInitializationFailed(errorCode: Int, errorMessage: String) {
        Logger2.d("Audio:", "Oblatec: Oblatec initialized failed $errorCode $errorMessage")
        sdkReady = false
        AdmonMediation.instance.audioMediation.trackAdWithNetwork("oblatec", "init_callback", "fail")
    }

    fun onAvailabilityChanged(available: Boolean, cpm: Double) {
        @Suppress("DeferredResultUnused")
        TaskScheduler.launchDefault {
            Logger2.d("Audio:", "Oblatec: onAvailabilityChanged $available $cpm")
            // Stored before getExpectedCpm is called, so the switch-1 path reports this same cpm.
            fixedCpm = cpm
            val deviceVolume = DeviceStats.instance.deviceVolumePercentage
            AdmonMediation.instance.audioMediation.trackAdWithNetwork("oblatec", "load", "", getExpectedCpm().toString())
            // Available sends load_status/success and unavailable sends load_fail/fail, both with
            // the device volume. The listener below is notified in either case.
            AdmonMediation.instance.audioMediation.trackAdWithNetwork("oblatec", if (available) "load_status" else "load_fail", if (available) "success" else "fail", deviceVolume.toString())
            AdmonMediation.instance.audioMediationListeners?.onAudioAdLoaded()
        }
    }

    fun onMute(isMuted: Boolean) {
        Logger2.d("Audio:", "Oblatec: onMute")
        val muted = isMuted.toString()
        AdmonMediation.instance.audioMediation.trackAdWithNetwork("oblatec", "mute", muted)
    }

    fun onShow() {
        Logger2.d("Audio:", "Oblatec: onShow")
        audioController.afterAudioAdView()
        audioController.placementNamePlaying = "oblatec"
        val loadTime = (AdUtils.currentTimestamp - lastShowTime).toString()
        AdmonMediation.instance.audioMediation.trackAdWithNetwork("oblatec", "view", "", loadTime)
        AdmonMediation.instance.featureController.aldaVel.sendTracking("audio", "start")
    }

    fun onShowFailed() {
        Logger2.d("Audio:", "Oblatec: onShowFailed")
        audioController.handleViewFail(0, "oblatec", "normal", true)
    }

    fun onReward() {
        Logger2.d("Audio:", "Oblatec: onReward")
    }

    fun onPause(pauseReason: String) {
        Logger2.d("Audio:", "Oblatec: onPause")
        AdmonMediation.instance.audioMediation.trackAdWithNetwork("oblatec", "pause", pauseReason)
    }

    fun onResume() {
        Logger2.d("Audio:", "Oblatec: onResume")
        AdmonMediation.instance.audioMediation.trackAdWithNetwork("oblatec", "resume", "")
    }

    fun onClick() {
        Logger2.d("Audio:", "Oblatec: onClick")
        AdmonMediation.instance.audioMediation.trackAdWithNetwork("oblatec", "click", "")
    }

    fun onRewardedPopupAppear() {
        Logger2.d("Audio:", "Oblatec: onRewardedPopupAppear")
    }

    fun onRewardedPopupClosed() {
        Logger2.d("Audio:", "Oblatec: onRewardedPopupClosed")
    }

    fun initializeOblatec() {
        Logger2.d("Audio:", "Oblatec: Oblatec initialize call: $adsEligible $sdkReady")
        // All four checks must pass. An invalid key blocks initialization, and only the presence
        // of a consent decision is checked, not its value, since the decision is passed to the SDK
        // by grantConsent or revokeConsent.
        if (adsEligible && !sdkReady && AdUtils.isValidString(GameConfig.oblatecAppKey()) && consentUpdated) {
            audioController.audioPlatform.oblatecInitialize(GameConfig.oblatecAppKey(), logoVariant)
        }
    }

    fun updateOblatecAdsEligibility(shouldShowAdFlag: Boolean, appearance: Int) {
        adsEligible = shouldShowAdFlag
        logoVariant = appearance
        if (adsEligible) {
            // A recorded yes grants and a recorded no revokes. With no decision yet, nothing is
            // sent and initialization waits for a later call.
            if (consentUpdated && hasConsent) {
                grantConsent()
            } else if (consentUpdated) {
                revokeConsent()
            }
        } else {
            // Clearing readiness makes show, availability and destroy calls no-ops. It also lets
            // initializeOblatec run again once eligibility returns.
            sdkReady = false
        }
    }

    fun updateUiVariant(uiVariant: Int) {
        // Before initialization the variant is left unchanged here, so the SDK starts with the one
        // set by updateOblatecAdsEligibility.
        if (!sdkReady) return
        // Repeated calls with the same variant never reach the SDK.
        if (logoVariant != uiVariant) {
            logoVariant = uiVariant
            audioController.audioPlatform.oblatecUpdateVariant(logoVariant)
        }
    }

    fun updateConsentStatus(consented: Boolean) {
        // Only records the decision. Nothing is sent to the SDK until updateOblatecAdsEligibility
        // runs with eligibility true.
        consentUpdated = true
        hasConsent = consented
    }

    fun grantConsent() {
        audioController.audioPlatform.oblatecGrantConsent()
        // Initializing after the consent call lets the SDK start with the consent already applied.
        if (adsEligible && !sdkReady) {
            initializeOblatec()
        }
    }

    fun revokeConsent() {
        audioController.audioPlatform.oblatecRevokeConsent()
        if (adsEligible && !sdkReady) {
            initializeOblatec()
        }
    }

    fun showAd() {
        if (sdkReady) {
            Logger2.d("Audio:", "Oblatec: showAd")
            AdmonMediation.instance.audioMediation.trackAdWithNetwork("oblatec", "view_request", "")
            lastShowTime = AdUtils.currentTimestamp
            audioController.audioPlatform.oblatecShow()
            // Reports to the controller right after the show request, with a first argument of 10
            // where onShowFailed passes 0.
            audioController.handleViewFail(10, "oblatec", "normal", true)
            AdmonMediation.instance.audioMediation.trackAdWithNetwork("oblatec", "logo_position", logoVariant.toString())

        }
    }

    fun isAdAvailable(): Boolean {
        if (sdkReady) {
            val available = audioController.audioPlatform.oblatecAdAvailable()
            Logger2.d("Audio:", "Oblatec: isAdAvailable: $available")
            return available
        }
        return false
    }

    fun destroyAd(isDestroyAudio: Boolean) {
        if (sdkReady) {
            // The ad_destroy event is tracked only when the platform returns true.
            val destroy = audioController.audioPlatform.oblatecDestroyAd(isDestroyAudio)
            Logger2.d("Audio:", "Oblatec: destroyAd; $destroy")
            if (destroy) {
                AdmonMediation.instance.audioMediation.trackAdWithNetwork("oblatec", "ad_destroy", "")
            }
        }
    }

    fun forceCloseAd() {
        if (sdkReady) {
            Logger2.d("Audio:", "Oblatec: forceCloseAd")
            audioController.audioPlatform.oblatecForceCloseAd()
        }
    }

    fun handleActivityState(isActive: Boolean) {
        Logger2.d("Audio:", "Oblatec: handleActivityState: $isActive $sdkReady")
        if (!sdkReady) return
        // true resumes the SDK ad and false pauses it.
        if (isActive) audioController.audioPlatform.oblatecResumeAd() else audioController.audioPlatform.oblatecPauseAd()
    }

    suspend fun getExpectedCpm(): Double {
        val averageRevenue = AdmonMediation.instance.featureController.historicalClient.getAverageRevenueOfLastNImpressions(6, audioController.audioFeatureController.audioMediatedLayer.getImpsCountForOblatec())
        // Turns per-impression revenue into a per-thousand figure, e.g. an average of 0.002 gives
        // 2.0.
        val oblatecCpm = averageRevenue * 1000
        val multiplier = audioController.audioFeatureController.audioMediatedLayer.getOblatecCPMMultiplier()
        // Switch value 1 reports the CPM last given by the SDK instead of the historical estimate
        return if (audioController.audioFeatureController.audioMediatedLayer.getMediationLogicSwitch() == 1) {
            fixedCpm
        } else {
            // For example, 2.0 with a multiplier of 1.5 gives 3.0, and a negative product is
            // clamped to 0.0.
            max(0.0, oblatecCpm * multiplier)
        }
    }
}
