/*
 * Wraps an audio ad platform as one mediation source. Requests, availability checks and shows pass
 * through gates on SDK state, ad type and the playing flag, and platform callbacks are forwarded
 * to the mediation decision maker, the audio controller and tracking. initialize() only starts the
 * platform; the SDK counts as ready once onSdkInitialized reports true, and until then every gated
 * method returns false or does nothing. Loading and showing go to the skippable controller in
 * cache. adPlaying is set by onAdStarted and cleared by the close, stop and skip callbacks, and it
 * blocks a second show while it is set.
 */
package audio.evtavio

import admon.mediation.AdmonMediation as AdmonSdk
import admon.mediation.AudioAdsPlatform
import admon.mediation.AudioPlatformProvider
import admon.model.AdUnitData
import app.net2.GameConfig
import app.net2.Logger2
import audio.skippable.EvtaVioSkippableController

object EvtaVioAds {

    /**
     * Fetched once when the object is first used, and every platform call in this object goes
     * through this instance.
     */
    private var audioPlatform: AudioAdsPlatform = AudioPlatformProvider.getAudioPlatform()
    private var sdkInitialized = false
    /**
     * The controller is given a reference to this object, and all loads, shows and availability
     * checks go to it.
     */
    private val cache = EvtaVioSkippableController(this)
    /**
     * Passed to showAd and reported as text in the start tracking; it stays 0 until
     * updateUiVariant is called.
     */
    private var uiVariant = 0
    /**
     * Public and mutable, so outside code can change it as well as the callbacks below.
     */
    var adPlaying = false
    /**
     * Read only inside initialize, so consent changes made after that call are not passed to the
     * platform here.
     */
    private var consentGiven = false
    //===================================================================================================================
    public fun initialize(): Boolean {
        Logger2.instance.d("Audio: Caching", " EvtaVioAds: initialize")
        // The flag is set only by the callback, so a second call made before onSdkInitialized
        // arrives, or after it reported false, reaches the platform again.
        if (sdkInitialized) {
            Logger2.instance.d("Audio: Caching", " EvtaVioAds: initialize: already initialized returning")
            return false
        }

        val appKey: String = GameConfig.evtaVioApiKey()
        Logger2.instance.d("Audio: Caching", "EvtaVioAds: initialize: appKey length = ${appKey.length}")
        if (appKey.isEmpty()) {
            Logger2.instance.d("Audio: Caching", " EvtaVioAds: initialize: appKey is empty")
            return false
        }


        // Returning true means initialization was started, not finished; readiness arrives later
        // through onSdkInitialized.
        audioPlatform.evtaVioCachingInitialize(appKey, consentGiven)
        return true
    }

    fun onSdkInitialized(canRequestAds: Boolean) {
        Logger2.instance.d("Audio: Caching", "EvtaVioAds: initialize: sdk is initialized status = $canRequestAds")
        // A false status leaves every gate closed, yet the decision maker below is told either
        // way.
        sdkInitialized = canRequestAds
        // 7 is the EvtaVio mediation source
        AdmonSdk.getInstance().mediation.decisionMaker!!.onMediationSdkInitialized(7)
    }

    public fun requestAdUnit(adUnit: AdUnitData?): Boolean {
        if (adUnit == null) {
            Logger2.instance.d("Audio: Caching", "EvtaVioAds: requestAdUnit: adUnit is null")
            return false
        }
        Logger2.instance.d("Audio: Caching", " EvtaVioAds: requestAdUnit: adUnitName = ${adUnit.name}")
        if (!sdkInitialized) {
            return false
        }

        // 8 is the skippable audio ad type
        if (adUnit.mediationAdType != 8) {
            return false
        }

        // Loading is started only for a non-null unit of the skippable type after the SDK is
        // ready.
        return cache.loadSkippableAd(adUnit)
    }

    fun showAnyAdUnitAvailable(adUnit: AdUnitData?): Boolean {
        if (adUnit == null) {
            Logger2.instance.d("Audio: Caching", "EvtaVioAds: showAnyAdUnitAvailable: adUnit is null")
            return false
        }
        if (!sdkInitialized) {
            return false
        }
        // Prevents overlapping shows; the flag is cleared only by onAdClosed, onAdPlaybackStopped
        // or onAdPlaybackSkipped.
        if (adPlaying) {
            Logger2.instance.d("Audio: Caching", "EvtaVioAds: showAnyAdUnitAvailable: ad already playing, skipping show request")
            return false
        }
        if (adUnit.mediationAdType != 8) {
            return false
        }
        return cache.showAd(adUnit, uiVariant)
    }

    public fun getIsAdAvailable(adUnit: AdUnitData?): Boolean {
        if (adUnit == null) {
            Logger2.instance.d("Audio: Caching", "EvtaVioAds: getIsAdAvailable: adUnit is null")
            return false
        }
        if (!sdkInitialized) {
            return false
        }
        if (adUnit.mediationAdType != 8) {
            return false
        }
        // Unlike showing, this check ignores adPlaying, so it can return true while an ad is
        // playing.
        return cache.getIsAdAvailable(adUnit)
    }
    public fun forceCloseAd() {
        if (!sdkInitialized) {
            return
        }
        // adPlaying is not reset here; it stays set until one of the closing callbacks runs.
        audioPlatform.evtaVioCachingForceCloseAd()
    }

    //==========================================================================================================
    fun onAdLoaded(adUnitName: String, revenue: Float) {
        // A name the decision maker does not know makes the method return before anything is
        // reported.
        val adUnit: AdUnitData = AdmonSdk.getInstance().mediation.decisionMaker!!.getAdUnitForAdUnitName(adUnitName)?:return
        var revenueD: Double = 0.0
        // Zero, negative and NaN revenue all leave 0.0; a revenue of 2.5 becomes 0.0025, and the
        // division is done in Float before widening.
        if(revenue > 0.0f) {
            revenueD = (revenue / 1000).toDouble()
        }
        // The network tag is set on the unit before the decision maker hears of the load.
        adUnit.loadedNetwork = "evtavio"
        AdmonSdk.getInstance().mediation.decisionMaker!!.onAdLoaded(adUnit.mediationSource, adUnit.name, revenueD)
    }

    fun onAdPaused(adUnitName: String, pauseReason: String) {
        Logger2.instance.d("Audio: Caching", "EvtaVioAds: onAdPaused: adUnitName = $adUnitName")
        val adUnit: AdUnitData = AdmonSdk.getInstance().mediation.decisionMaker!!.getAdUnitForAdUnitName(adUnitName)?:return
        AdmonSdk.getInstance().featureController.unifiedTracking.pauseTracking(adUnit, pauseReason)
    }
    fun onAdLoadFail(adUnitName: String) {
        val adUnit: AdUnitData = AdmonSdk.getInstance().mediation.decisionMaker!!.getAdUnitForAdUnitName(adUnitName)?:return
        AdmonSdk.getInstance().mediation.decisionMaker!!.onAdLoadFailed(adUnit.mediationSource, adUnit.name, "request_failed")
        AdmonSdk.getInstance().featureController.unifiedTracking.requestTracking(adUnit, "load_failed")
    }

    fun onAdViewFailed(adUnitName: String, reason: String) {
        val adUnit: AdUnitData = AdmonSdk.getInstance().mediation.decisionMaker!!.getAdUnitForAdUnitName(adUnitName)?:return
        AdmonSdk.getInstance().mediation.decisionMaker!!.onAdDisplayFailed(adUnit.mediationSource, adUnit.name, reason)
        AdmonSdk.getInstance().featureController.unifiedTracking.requestTracking(adUnit, "view_failed")
    }

    fun onAdStarted(adUnitName: String, revenue: Float) {
        // The flag and the audio controller are updated before the lookup, so an unknown name
        // still marks an ad as playing but reports nothing further.
        adPlaying = true
        // placementName is "evtavio"
        AdmonSdk.getInstance().audioMediation.audioController.placementNamePlaying = "evtavio"
        AdmonSdk.getInstance().audioMediation.audioController.afterAudioAdView()
        val adUnit: AdUnitData = AdmonSdk.getInstance().mediation.decisionMaker!!.getAdUnitForAdUnitName(adUnitName)?:return
        var revenueD: Double = 0.0
        if(revenue > 0.0f) {
            revenueD = (revenue / 1000).toDouble()
        }

        AdmonSdk.getInstance().mediation.decisionMaker!!.onAdDisplayed(adUnit.mediationSource, adUnit.name, revenueD)
        // The same uiVariant that was passed to showAd is sent here as text, unless
        // updateUiVariant changed it in between.
        AdmonSdk.getInstance().featureController.unifiedTracking.toasterTracking(adUnit, uiVariant.toString())
        AdmonSdk.getInstance().featureController.aldaVel.sendTracking("audio", "start")

    }

    fun onAdRevenuePaid(adUnitName: String, revenue: Float) {
        Logger2.instance.d("Audio: Caching", "EvtaVioAds: onAdRevenuePaid: adUnitName = $adUnitName")
        var revenueD : Double = 0.0
        if(revenue > 0.0f) {
            revenueD = (revenue / 1000).toDouble()
        }

        val adUnit: AdUnitData = AdmonSdk.getInstance().mediation.decisionMaker!!.getAdUnitForAdUnitName(adUnitName)?:return
        // The revenue is sent both as a number and as its string form, under the network tag also
        // set in onAdLoaded.
        AdmonSdk.getInstance().mediation.decisionMaker!!.onRevenuePaid(adUnit.mediationSource, adUnit.name, revenueD, true, revenueD.toString(), "", "", "evtavio")

    }

    fun onAdClosed(adUnitName: String) {
        // State is reset before the lookup, so playback is marked over even when the name is not
        // found.
        adPlaying = false
        AdmonSdk.getInstance().audioMediation.audioController.placementNamePlaying = ""
        AdmonSdk.getInstance().audioMediation.audioController.afterAudioAdClose()
        val adUnit: AdUnitData = AdmonSdk.getInstance().mediation.decisionMaker!!.getAdUnitForAdUnitName(adUnitName)?:return
        AdmonSdk.getInstance().mediation.decisionMaker!!.onAdHidden(adUnit.mediationSource, adUnit.name)
        AdmonSdk.getInstance().featureController.unifiedTracking.requestTracking(adUnit, "ad_closed")
        AdmonSdk.getInstance().featureController.aldaVel.sendTracking("audio", "end")
    }
    fun onAdPlaybackStopped(adUnitName: String) {
        Logger2.instance.d("Audio: Caching", "EvtaVioAds: onAdPlaybackStopped: adUnitName = $adUnitName")
        // Ends playback like onAdClosed and reports the unit hidden, but sends neither the closing
        // request tracking nor the end event.
        adPlaying = false
        AdmonSdk.getInstance().audioMediation.audioController.placementNamePlaying = ""
        AdmonSdk.getInstance().audioMediation.audioController.afterAudioAdClose()

        val adUnit: AdUnitData = AdmonSdk.getInstance().mediation.decisionMaker!!.getAdUnitForAdUnitName(adUnitName)?:return
        AdmonSdk.getInstance().mediation.decisionMaker!!.onAdHidden(adUnit.mediationSource, adUnit.name)
    }
    fun onAdPlaybackSkipped(adUnitName: String) {
        Logger2.instance.d("Audio: Caching", "EvtaVioAds: onAdPlaybackSkipped: adUnitName = $adUnitName")
        adPlaying = false
        // The same as a stop, except the playing placement name is set to "skipped" instead of
        // being cleared.
        AdmonSdk.getInstance().audioMediation.audioController.placementNamePlaying = "skipped"
        AdmonSdk.getInstance().audioMediation.audioController.afterAudioAdClose()
        val adUnit: AdUnitData = AdmonSdk.getInstance().mediation.decisionMaker!!.getAdUnitForAdUnitName(adUnitName)?:return
        AdmonSdk.getInstance().mediation.decisionMaker!!.onAdHidden(adUnit.mediationSource, adUnit.name)
    }

    fun onAdClicked(adUnitName: String) {
        Logger2.instance.d("Audio: Caching", "EvtaVioAds: onAdClicked: adUnitName = $adUnitName")
        val adUnit: AdUnitData = AdmonSdk.getInstance().mediation.decisionMaker!!.getAdUnitForAdUnitName(adUnitName)?:return

        // Clicks only reach the decision maker; no tracking is sent here.
        AdmonSdk.getInstance().mediation.decisionMaker!!.onAdClicked(adUnit.mediationSource, adUnit.name)
    }

    public fun getIsAdPlaying(): Boolean {
        return adPlaying
    }

    fun updateUiVariant(uiVariant: Int) {
        // Takes effect for the next showAnyAdUnitAvailable call and the start tracking that
        // follows it.
        this.uiVariant = uiVariant
    }

    public fun getIsSdkInitialized(): Boolean {
        return sdkInitialized
    }

    public fun grantConsent() {
        consentGiven = true
    }
    public fun revokeConsent() {
        consentGiven = false
    }
    public fun onPause() {
        if (!sdkInitialized) {
            return
        }
        // Pause and resume do nothing until the SDK has reported it is ready.
        audioPlatform.evtaVioCachingPauseAd()
    }
    public fun onResume() {
        if (!sdkInitialized) {
            return
        }
        audioPlatform.evtaVioCachingResumeAd()
    }

}
