package com.evtavio.sdk.interfaces.managers

import com.evtavio.sdk.data.callbacks.AdPlaybackStatus
import com.evtavio.sdk.data.callbacks.EvtavioAdData
import com.evtavio.sdk.data.callbacks.EvtavioAdEcpm
import com.evtavio.sdk.data.callbacks.EvtavioAdSequence
import com.evtavio.sdk.data.enums.FailureReason
import com.evtavio.sdk.data.enums.InitializationStatus
import com.evtavio.sdk.data.enums.PauseAdEnum

/**
 * The publisher's view of the SDK: initialization, ad data, payment, playback and failures.
 */
interface IEvtavioCallback {
    fun onSDKInitialized(status: InitializationStatus)
    fun onAdDataAvailable(adData: EvtavioAdData)
    fun onAdPaid(evtavioAdEcpm: EvtavioAdEcpm)
    fun onAdClicked(adUnitId: String)
    fun onAdFailed(adUnitId: String, failureReason: FailureReason)
    fun onAdPlaybackPaused(pauseReason: PauseAdEnum)
    fun onAdPlaybackStatusChanged(adUnit: EvtavioAdSequence?, status: AdPlaybackStatus)
}
