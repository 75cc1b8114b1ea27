/*
 * Receives events from the EvtaVio SDK, logs most of them and relays the ones that matter to the
 * evtaVioController reached through AdmonMediation.instance.audioMediation.audioController.
 * Playback status changes are mapped onto separate controller calls. The initialization result is
 * first stored in EvtaVioMediation.sdkInitialized, and only then, on success, is the controller
 * told. Clicks and ad data are only logged.
 */
package audio.mob

import admon.mediation.AdmonMediation
import app.net2.Logger2
import com.evtavio.sdk.data.callbacks.AdPlaybackStatus
import com.evtavio.sdk.data.callbacks.EvtavioAdData
import com.evtavio.sdk.data.callbacks.EvtavioAdEcpm
import com.evtavio.sdk.data.callbacks.EvtavioAdSequence
import com.evtavio.sdk.data.enums.FailureReason
import com.evtavio.sdk.data.enums.InitializationStatus
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.interfaces.managers.IEvtavioCallback

/**
 * Forwards EvtaVio SDK events to the evtaVioController. It is registered from
 * EvtaVioMediation.initialize.
 */
class EvtaVioCallback : IEvtavioCallback {
    override fun onAdClicked(adUnitId: String) {
        Logger2.d("Audio:", "EvtaVio: onAdClicked - AdUnitId: $adUnitId")
    }

    override fun onAdDataAvailable(adData: EvtavioAdData) {
        Logger2.d("Audio:", "EvtaVio: onAdDataAvailable - AdData: $adData")
    }

    override fun onAdFailed(adUnitId: String, failureReason: FailureReason) {
        Logger2.d("Audio:", "EvtaVio: onAdFailed - AdUnitId: $adUnitId, Reason: $failureReason")
        // The enum constant's name goes to the controller as a plain string, the same call that
        // playback failures use with "PLAYBACK_FAILED".
        AdmonMediation.instance.audioMediation.audioController.evtaVioController.onAdRequestFailed(failureReason.name)
    }

    override fun onAdPaid(evtavioAdEcpm: EvtavioAdEcpm) {
        Logger2.d("Audio:", "EvtaVio: onAdPaid - eCPM: ${evtavioAdEcpm.ecpm}")
        AdmonMediation.instance.audioMediation.audioController.evtaVioController.onAdPaid(evtavioAdEcpm.ecpm)
    }

    override fun onAdPlaybackPaused(pauseReason: PauseAdEnum) {
        // Unlike the other handlers this one does not log; the controller receives the pause
        // reason's enum name.
        AdmonMediation.instance.audioMediation.audioController.evtaVioController.onAdPlaybackPaused(pauseReason.name)
    }

    override fun onAdPlaybackStatusChanged(adUnit: EvtavioAdSequence?, status: AdPlaybackStatus) {
        Logger2.d("Audio:", "EvtaVio: onAdPlaybackStatusChanged - Status: $status, Sequence: $adUnit")

        // FINISHED and CANCELED both reach onAdPlaybackCompleted, so the controller cannot tell
        // them apart. FAILED goes through the request-failure path with a fixed reason string.
        // PAUSED triggers nothing, while RESUMED does. The nullable sequence is only logged.
        when (status) {
            AdPlaybackStatus.SKIPPED -> {
                AdmonMediation.instance.audioMediation.audioController.evtaVioController.onAdPlaybackSkipped()
            }
            AdPlaybackStatus.FINISHED -> {
                AdmonMediation.instance.audioMediation.audioController.evtaVioController.onAdPlaybackCompleted()
            }
            AdPlaybackStatus.CANCELED -> {
                AdmonMediation.instance.audioMediation.audioController.evtaVioController.onAdPlaybackCompleted()
            }
            AdPlaybackStatus.STARTED -> {
                AdmonMediation.instance.audioMediation.audioController.evtaVioController.onAdPlaybackStarted()
            }
            AdPlaybackStatus.STOPPED -> {
                AdmonMediation.instance.audioMediation.audioController.evtaVioController.onAdPlaybackStopped()
            }
            AdPlaybackStatus.PAUSED -> {
                // No specific action needed for pause
            }
            AdPlaybackStatus.RESUMED -> {
                AdmonMediation.instance.audioMediation.audioController.evtaVioController.onAdPlaybackResumed()
            }
            AdPlaybackStatus.FAILED -> {
                AdmonMediation.instance.audioMediation.audioController.evtaVioController.onAdRequestFailed("PLAYBACK_FAILED")
            }
        }
    }

    override fun onSDKInitialized(status: InitializationStatus) {
        Logger2.d("Audio:", "EvtaVio: onSDKInitialized - Status: $status")

        // Update our cached status
        EvtaVioMediation.sdkInitialized = (status == InitializationStatus.SUCCESS)

        // Let our mediation system know the SDK is initialized
        if (EvtaVioMediation.sdkInitialized) {
            AdmonMediation.instance.audioMediation.audioController.evtaVioController.onSdkInitialized()
        }
    }
}
