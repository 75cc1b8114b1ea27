/*
 * Connects the mediation decision maker with the audio ad platform. Incoming requests are gated on
 * SDK initialization and routed by mediationAdType: 7 goes to the rewarded controller and 8 to the
 * skippable handler. Platform callbacks are looked up by ad unit name and turned into
 * decision-maker events and tracking calls. initialize hands the app key and UI variant to the
 * platform, and the gated calls refuse everything until onSdkInitialized sets sdkInitialized.
 * onAdStarted and onAdClosed maintain adPlaying and currentAdUnitName, which
 * showAnyAdUnitAvailable and forceCloseAd read to block a second show and to find the unit to
 * close.
 */
package audio.ads

import admon.mediation.AdmonMediation
import admon.mediation.AudioAdsPlatform
import admon.mediation.AudioPlatformProvider
import admon.model.AdUnitData
import app.net2.GameConfig
import app.net2.Logger2
import skippable.SkippableAdHandler
import rewarded.RewardedController

object AudioAdCache {
    // Callers reach this object also as AudioAdCache.instance.
    val instance: AudioAdCache get() = this

    /**
     * Set only by onSdkInitialized, and no method here sets it back to false.
     */
    var sdkInitialized: Boolean = false

    //an ad is currently playing
    var adPlaying: Boolean = false

    /**
     * Read at each use rather than captured. initialize passes the value current at that moment,
     * so updateUiVariant only affects later show and tracking calls.
     */
    var uiVariant: Int = 0

    //name of the audio ad unit that is currently playing, empty when none is playing
    var currentAdUnitName: String = ""

    /**
     * Fetched once when the object is initialized, and every platform call in this object goes
     * through this instance.
     */
    private var audioPlatform: AudioAdsPlatform = AudioPlatformProvider.getAudioPlatform()

    private var skippableAdHandler: SkippableAdHandler = SkippableAdHandler(this)

    private var rewardedAdHandler: RewardedController = RewardedController(this)

    /**
     * Returns true only when the key was handed to the platform; false covers both the
     * already-initialized case and the empty-key case. sdkInitialized is set later by
     * onSdkInitialized, not here, so a call made before that callback passes the first check
     * again.
     */
    fun initialize(): Boolean {
        if (sdkInitialized) {
            Logger2.d("Audio: Caching", "OblatecAds: already initialized returning")
            return false
        }

        val appKey = GameConfig.oblatecAppKey()
        Logger2.d("Audio: Caching", "OblatecAds: appKey length = ${appKey.length}")
        if (appKey.isEmpty()) {
            return false
        }

        audioPlatform.oblatecCachingInitialize(appKey, uiVariant)
        return true
    }

    fun onSdkInitialized() {
        Logger2.d("Audio: Caching", " OblatecAds: onSdkInitialized")
        sdkInitialized = true
        // Tells the decision maker the SDK is ready, passing the same literal 2 that onAdHidden
        // passes as its first argument.
        AdmonMediation.instance.mediation.decisionMaker!!.onMediationSdkInitialized(
            2
        )
    }

    fun grantConsent() {
        audioPlatform.oblatecCachingGrantConsent()
    }

    fun revokeConsent() {
        audioPlatform.oblatecCachingRevokeConsent()
    }

    fun updateUiVariant(variant: Int) {
        uiVariant = variant
    }

    /**
     * Returns false for a null unit, before initialization, or for any type other than 7 or 8;
     * otherwise the matching handler decides.
     */
    fun getIsAdAvailable(adUnit: AdUnitData?): Boolean {
        if (adUnit == null) {
            Logger2.d("Audio: Caching", "OblatecAds: getIsAdAvailable: adUnit is null")
            return false
        }

        if (!sdkInitialized) {
            return false
        }

        return when (adUnit.mediationAdType) {
            7 -> rewardedAdHandler.getIsAdAvailable(adUnit)
            8 -> skippableAdHandler.getIsAdAvailable(adUnit)
            else -> false
        }
    }

    /**
     * Returns the handler's CPM unscaled, and onAdStarted divides it by 1000 itself. 0.0 is
     * returned for every rejected case.
     */
    fun getExpectedCpm(adUnit: AdUnitData?): Double {
        if (adUnit == null) {
            Logger2.d("Audio: Caching", "OblatecAds: getExpectedCpm: adUnit is null")
            return 0.0
        }

        if (!sdkInitialized) {
            return 0.0
        }

        return when (adUnit.mediationAdType) {
            7 -> rewardedAdHandler.getExpectedCPM(adUnit)
            8 -> skippableAdHandler.getExpectedCPM(adUnit)
            else -> 0.0
        }
    }

    /**
     * Logs before the initialization check, so rejected requests still appear in the log. For
     * types 7 and 8 it returns the handler's result.
     */
    fun requestAdUnit(adUnit: AdUnitData?): Boolean {
        if (adUnit == null) {
            Logger2.d("Audio: Caching", "OblatecAds: requestAdUnit: adUnit is null")
            return false
        }

        Logger2.d(
            "Audio: Caching", "OblatecAds: requestAdUnit adUnitName = ${adUnit.name}"
                    + "mediation type = ${adUnit.mediationAdType}"
        )

        if (!sdkInitialized) {
            return false
        }

        return when (adUnit.mediationAdType) {
            7 -> rewardedAdHandler.loadRewardedAd(adUnit)
            8 -> skippableAdHandler.loadSkippableAd(adUnit)
            else -> false
        }
    }

    /**
     * Refuses while adPlaying is true, which holds from onAdStarted until onAdClosed; otherwise
     * the current uiVariant is forwarded to the handler.
     */
    fun showAnyAdUnitAvailable(adUnit: AdUnitData?): Boolean {
        if (adUnit == null) {
            Logger2.d("Audio: Caching", "OblatecAds: showAnyAdUnitAvailable: adUnit is null")
            return false
        }

        if (!sdkInitialized) {
            return false
        }

        if (adPlaying) {
            Logger2.d(
                "Audio: Caching",
                "OblatecAds: showAnyAdUnitAvailable: ad already playing, skipping show request"
            )
            return false
        }

        return when (adUnit.mediationAdType) {
            7 -> rewardedAdHandler.showAd(adUnit, uiVariant)
            8 -> skippableAdHandler.showAd(
                adUnit,
                uiVariant
            )

            else -> false
        }
    }

    fun onPause() {
        if (!sdkInitialized) return
        audioPlatform.oblatecCachingPauseAd()
    }

    fun onResume() {
        if (!sdkInitialized) return
        audioPlatform.oblatecCachingResumeAd()
    }

    //called if this particular audio ad unit(oblatec) needs to be closed
    fun forceCloseAd() {
        Logger2.d(
            "Audio: Caching",
            "OblatecAds: force close ads _nameOfCurrentlyPlayingAdUnit = $currentAdUnitName"
        )
        if (!sdkInitialized || currentAdUnitName.isEmpty()) return

        val adUnit: AdUnitData? =
            AdmonMediation.instance.mediation.decisionMaker!!.getAdUnitForAdUnitName(
                currentAdUnitName
            )

        // An unknown unit name ends the call with nothing closed.
        val mediationType = adUnit?.mediationAdType ?: return

        Logger2.d("Audio: Caching", "OblatecAds: force close ads closeStatus" + when (mediationType) {
            7 -> {
                rewardedAdHandler.forceCloseAd(adUnit)
            }
            8 -> {
                skippableAdHandler.forceCloseAd(adUnit)
            }
            else -> {
                false
            }
        })

        Logger2.d("Audio: Caching", " OblatecAds: force close ads completed")
    }

    fun getIsSdkInitialized(): Boolean {
        return sdkInitialized
    }

    //currently we assume only one ad can play at a time
    fun getIsAdPlaying(): Boolean {
        return adPlaying
    }

    //callbacks
    // Callback when ad is loaded (request succeeded)
    fun onAdLoaded(adUnitName: String, cpm: Double) {
        Logger2.d("Audio: Caching", "OblatecAds: onAdLoaded: adUnitName = $adUnitName")
        val adUnit: AdUnitData? =
            AdmonMediation.instance.mediation.decisionMaker!!.getAdUnitForAdUnitName(
                adUnitName
            )

        // A load for a name the decision maker does not know is dropped without a loaded event.
        if (adUnit == null) {
            Logger2.d(
                "Audio: Caching",
                "OblatecAds: onAdLoaded: adUnit is null for $adUnitName, returning early"
            )
            return
        }

        Logger2.d(
            "Audio: Caching",
            "OblatecAds: onAdLoaded: calling decisionMaker.onAdLoaded for $adUnitName revenue: ${if (cpm > 0) cpm / 1000 else 0.0}"
        )

        // Tags the unit with the network that filled it before the decision maker is told.
        adUnit.loadedNetwork = "oblatec"

        //revenue is converted from CPM to actual revenue
        val finalCPM = if (cpm > 0) cpm / 1000 else 0.0
        val decisionMaker = AdmonMediation.instance.mediation.decisionMaker!!
        decisionMaker.onAdLoaded(
            adUnit.mediationSource, adUnit.name, finalCPM
        )
    }

    fun onAdLoadFailed(adUnitName: String) {
        val adUnit: AdUnitData? =
            AdmonMediation.instance.mediation.decisionMaker!!.getAdUnitForAdUnitName(
                adUnitName
            )

        if (adUnit == null) {
            return
        }

        val decisionMaker = AdmonMediation.instance.mediation.decisionMaker!!
        // Reports a fixed "request_failed" reason, then sends a load_failed tracking event for the
        // same unit.
        decisionMaker.onAdLoadFailed(
            adUnit.mediationSource, adUnit.name, "request_failed"
        )

        val unifiedTracking = AdmonMediation.instance.featureController.unifiedTracking
        unifiedTracking.requestTracking(adUnit, "load_failed")
    }

    fun onAdViewFailed(adUnitName: String) {
        Logger2.d("Audio: Caching", "OblatecAds: onAdFailed: adUnitName = $adUnitName")
        val audioAdUnit: AdUnitData? =
            AdmonMediation.instance.mediation.decisionMaker!!.getAdUnitForAdUnitName(
                adUnitName
            )
        if (audioAdUnit == null) return

        val decisionMaker = AdmonMediation.instance.mediation.decisionMaker!!
        // The display failure is reported with an empty reason string.
        decisionMaker.onAdDisplayFailed(
            audioAdUnit.mediationSource, audioAdUnit.name, ""
        )

        val unifiedTracking = AdmonMediation.instance.featureController.unifiedTracking
        unifiedTracking.requestTracking(audioAdUnit, "view_failed")
    }

    fun onAdStarted(adUnitName: String) {
        // Playing state is set before the unit lookup, so even an unknown name blocks further
        // shows until onAdClosed clears it.
        currentAdUnitName = adUnitName
        adPlaying = true
        AdmonMediation.instance.audioMediation.audioController.placementNamePlaying =
            "oblatec"
        AdmonMediation.instance.audioMediation.audioController.afterAudioAdView()

        val audioAdUnit: AdUnitData? =
            AdmonMediation.instance.mediation.decisionMaker!!.getAdUnitForAdUnitName(adUnitName)

        if (audioAdUnit == null) return

        // Uses the same per-thousand conversion as onAdLoaded, but starts from the handler's
        // expected CPM, which is 0.0 when the SDK is not initialized.
        val audio_ad_ecpm = getExpectedCpm(audioAdUnit)

        val decisionMaker = AdmonMediation.instance.mediation.decisionMaker!!
        decisionMaker.onAdDisplayed(
            audioAdUnit.mediationSource, adUnitName, if (audio_ad_ecpm > 0) audio_ad_ecpm / 1000 else 0.0
        )

        Logger2.d(
            "Audio: Caching", "OblatecAds: onAdStarted: ecpm  = " + getExpectedCpm(audioAdUnit)
        )

        val unifiedTracking = AdmonMediation.instance.featureController.unifiedTracking
        // The UI variant is sent as text; for example, variant 10 becomes "10".
        unifiedTracking.toasterTracking(audioAdUnit, uiVariant.toString())

        val aldaVel = AdmonMediation.instance.featureController.aldaVel
        aldaVel.sendTracking("audio", "start")
    }

    fun onAdClicked(adUnitName: String) {
        Logger2.d("Audio: Caching", "OblatecAds: onAdClicked: adUnitName = $adUnitName")
        val audioAdUnit: AdUnitData? =
            AdmonMediation.instance.mediation.decisionMaker!!.getAdUnitForAdUnitName(adUnitName)
        if (audioAdUnit == null) return

        val decisionMaker = AdmonMediation.instance.mediation.decisionMaker!!
        decisionMaker.onAdClicked(
            audioAdUnit.mediationSource, audioAdUnit.name
        )
    }

    fun onAdRevenuePaid(adUnitName: String, revenue: Double) {
        Logger2.d("Audio: Caching", "OblatecAds: onAdRevenuePaid: adUnitName = $adUnitName")
        val audioAdUnit: AdUnitData? =
            AdmonMediation.instance.mediation.decisionMaker!!.getAdUnitForAdUnitName(adUnitName)

        if (audioAdUnit == null) return
        val decisionMaker = AdmonMediation.instance.mediation.decisionMaker!!
        // Unlike onAdLoaded, the revenue is passed unchanged, both as a number and as its string
        // form.
        decisionMaker.onRevenuePaid(
            audioAdUnit.mediationSource,
            audioAdUnit.name,
            revenue,
            true,
            revenue.toString(),
            "",
            "",
            "oblatec"
        )
    }

    fun onAdClosed(adUnitName: String) {
        Logger2.d("Audio: Caching", "OblatecAds: onAdClosed: ")
        // State is cleared first, so showAnyAdUnitAvailable is unblocked even when the name is
        // unknown and the rest of the method returns early.
        currentAdUnitName = ""
        adPlaying = false
        AdmonMediation.instance.audioMediation.audioController.placementNamePlaying = ""
        AdmonMediation.instance.audioMediation.audioController.afterAudioAdClose()

        val audioAdUnit: AdUnitData? =
            AdmonMediation.instance.mediation.decisionMaker!!.getAdUnitForAdUnitName(adUnitName)

        if (audioAdUnit == null) return

        val decisionMaker = AdmonMediation.instance.mediation.decisionMaker!!
        // Passes the literal 2, the same value onSdkInitialized uses, rather than the unit's
        // mediationSource.
        decisionMaker.onAdHidden(2, audioAdUnit.name)

        val unifiedTracking = AdmonMediation.instance.featureController.unifiedTracking
        unifiedTracking.requestTracking(audioAdUnit, "ad_closed")

        val aldaVel = AdmonMediation.instance.featureController.aldaVel
        aldaVel.sendTracking("audio", "end")
    }

    fun onAdPaused(adUnitName: String, pauseReason: String) {
        Logger2.d("Audio: Caching", "OblatecAds: onAdPaused: adUnitName = $adUnitName")
        val audioAdUnit: AdUnitData? =
            AdmonMediation.instance.mediation.decisionMaker!!.getAdUnitForAdUnitName(adUnitName)

        if (audioAdUnit == null) return
        val unifiedTracking = AdmonMediation.instance.featureController.unifiedTracking
        // The pause reason is forwarded as given; pauses are only tracked and are not reported to
        // the decision maker.
        unifiedTracking.pauseTracking(audioAdUnit, pauseReason)
    }
}
