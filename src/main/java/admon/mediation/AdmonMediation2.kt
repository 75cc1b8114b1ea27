/*
 * Routes the app's ad calls to one of two decision makers, chosen the first time isBelvaVoEnabled
 * is read: a DecisionMaker from DecisionMaker.getInstance() when both the config flag and the
 * eligibility check pass, or a new SingleMediationDecisionMaker otherwise. Nearly every public
 * method reads isBelvaVoEnabled before dereferencing a maker with !!, so the one matching maker
 * exists by then and all later calls go to it. Most entry points return false or do nothing until
 * the SDK singleton reports initialized. Consent is stored here and pushed to the active maker,
 * CustomAdapter and featurePlatform. The track helpers pass their strings to TrackingManager,
 * mostly under a fixed event kind.
 */
package admon.mediation

import admon.mediation.AdmonMediation as AdmonSdk
import admon.model.AdUnitData
import ads.AdUnitLoader
import ads.decision.DecisionMaker
import ads.decision.BelvaVoEligibility
import ads.dalvavel.DalvaVelManager
import app.velmetro.AutomationData
import app.admon.identity.AdmonStore
import app.config.ConfigDownloadManager
import app.config.MediationConfig
import app.data.MediationData
import app.net2.AdUtils
import app.net2.Logger2
import audio.mediation2.MediationDecisionMaker
import audio.mediation2.SingleMediationDecisionMaker
import `in`.mellavo.admon.util.tracking.TrackingManager
import mediation.customadapter.CustomAdapter

/**
 * The shared instance is reached as AdmonSdk.getInstance().mediation, which is how initialize and
 * isAdBreakScreenVisibleForSta read it.
 */
class AdmonMediation2 {

    /**
     * The JvmName keeps the generated getter from clashing on the JVM with the explicit
     * getSingleMediationDecisionMaker declared below; the other renamed properties do the same.
     */
    @get:JvmName("singleMediationDecisionMakerValue")
    var singleMediationDecisionMaker: SingleMediationDecisionMaker? = null

    /**
     * Assigned only when isBelvaVoEnabled resolves to true; otherwise it stays null and every !!
     * on it sits behind an isBelvaVoEnabled check.
     */
    var belvaVoDecisionMaker: DecisionMaker? = null

    /**
     * The getter reports false while the SDK is uninitialized, whatever the stored field says; the
     * private setter leaves grantConsent, revokeConsent and initialize as the only writers.
     */
    @get:JvmName("consentStatusValue")
    var consentStatus = false
        get() {
            if (!AdmonSdk.getInstance().isInitialized()) {
                return false
            }
            Logger2.d("Mediation:", "getConsentStatus - $field")
            return field
        }
        private set

    /**
     * Cached result of the one-time check in isBelvaVoEnabled; never reset, so later config
     * changes are not picked up by this instance.
     */
    private var belvaVoEnabled = false

    /**
     * Becomes true on the first read of isBelvaVoEnabled, after which the eligibility logic is
     * skipped and the cached value is returned.
     */
    private var belvaVoChecked = false

    /**
     * Created eagerly but initialized only in the multi-mediation branch of initialize; its pause
     * and resume hooks are still called in both modes.
     */
    var dalvaVelAds: DalvaVelManager = DalvaVelManager()

    /**
     * Updated only in the single-mediation branch of initialize, together with mediationData
     * below.
     */
    @get:JvmName("mediationConfigValue")
    val mediationConfig: MediationConfig = MediationConfig()
    @get:JvmName("mediationDataValue")
    val mediationData: MediationData = MediationData()

    // The properties above are also read as getX().
    fun getSingleMediationDecisionMaker(): SingleMediationDecisionMaker? = singleMediationDecisionMaker
    fun getConsentStatus(): Boolean = consentStatus
    fun getMediationConfig(): MediationConfig = mediationConfig
    fun getMediationData(): MediationData = mediationData

    /**
     * Starts true, is cleared by onAppPause and set again by onAppResume.
     */
    var onAppActivity = true

    /**
     * Reading isBelvaVoEnabled first makes sure the selected maker has been created before
     * it is returned.
     */
    val decisionMaker: MediationDecisionMaker?
        get() = if (isBelvaVoEnabled) belvaVoDecisionMaker
        else singleMediationDecisionMaker

    @get:JvmName("getIsBelvaVoEnabled")
    val isBelvaVoEnabled: Boolean
        get() {
            // The && skips the eligibility check when the config flag is off. Example: flag on but
            // checkIsBelvaVoEnabled false leaves belvaVoEnabled false, so a
            // SingleMediationDecisionMaker is built and false is returned on this and every later
            // read.
            if (!belvaVoChecked) {
                // Check flag from config first, then the eligibility check
                if (AdmonSdk.getInstance().admonConfig.featureBelvaVoEnabled() && 
                    BelvaVoEligibility.getInstance().checkIsBelvaVoEnabled()) {
                    belvaVoEnabled = true
                }

                // Marked checked before either maker is created, so exactly one of the two makers
                // is created on the first read.
                belvaVoChecked = true

                if (belvaVoEnabled) {
                    belvaVoDecisionMaker = DecisionMaker.getInstance()
                    
                    // Initialize UnifiedTracking with historicalClient if it is initialized
                    if (AdmonSdk.getInstance().featureController.historicalClient.isInitialized()) {
                        AdmonSdk.getInstance().featureController.unifiedTracking.initialize(AdmonSdk.getInstance().featureController.historicalClient);
                    }
                } else {
                    singleMediationDecisionMaker = SingleMediationDecisionMaker()
                }
            }
            return belvaVoEnabled
        }

    fun getAdUnitForAdUnitId(adUnitId: String): AdUnitData? {
        return if (isBelvaVoEnabled) {
            // The multi-mediation maker names its lookups getAdUnitForAdUnitId and
            // getAdUnitForAdUnitName, mirrored by the single maker's methods.
            belvaVoDecisionMaker!!.getAdUnitForAdUnitId(adUnitId)
        } else {
            singleMediationDecisionMaker!!.getAdUnitForAdUnitId(adUnitId)
        }
    }

    fun getAdUnitForName(name: String): AdUnitData? {
        return if (isBelvaVoEnabled) {
            belvaVoDecisionMaker!!.getAdUnitForAdUnitName(name)
        } else {
            singleMediationDecisionMaker!!.getAdUnitForAdUnitName(name)
        }
    }

    /**
     * In multi-mediation mode this returns the current timestamp itself, not an elapsed time.
     */
    fun getTimeSinceLastClose(adType: Int): Long {
        if (isBelvaVoEnabled) {
            return AdUtils.getCurrentTimestamp()
        }

        // Stays 0 for any adType outside 1, 3, 4, 5 and 7, and when the lookup below throws.
        var timeSinceLastClose: Long = 0
        try {
            val primitiveSettings = AdmonStore.getInstance().primitiveSettings
            val applicationData = AdmonSdk.getInstance().applicationData
            val lastAppResumeTime = primitiveSettings.getLong("last_app_resume_time", 0)
            // If no resume time was stored, the default 0 makes this difference the whole current
            // timestamp.
            val timeSinceLastAppResume = AdUtils.getCurrentTimestamp() - lastAppResumeTime
            when (adType) {
                // Each case adds the time since the last resume to the stored elapsed time for
                // that type. Example: timeSinceLastIT 30000, resume at 1000000, now 1020000 gives
                // 30000 + 20000 = 50000 for adType 1.
                4 -> timeSinceLastClose = applicationData.timeSinceLastAO + timeSinceLastAppResume
                1 -> timeSinceLastClose = applicationData.timeSinceLastIT + timeSinceLastAppResume
                3 -> timeSinceLastClose = applicationData.timeSinceLastRV + timeSinceLastAppResume
                5 -> timeSinceLastClose = applicationData.timeSinceLastMP + timeSinceLastAppResume
                7 -> timeSinceLastClose = applicationData.timeSinceLastSTA + timeSinceLastAppResume
            }
        } catch (e: Exception) {
            Logger2.e("AdmonMediation:", "getTimeSinceLastClose, caught exception $e while getting time since last close for $adType")
        }
        return timeSinceLastClose
    }

    /**
     * Does nothing before SDK init, so consent granted then is not recorded.
     */
    fun grantConsent() {
        if (!AdmonSdk.getInstance().isInitialized()) {
            return
        }

        Logger2.d("Mediation:", "grantConsent")

        // Set before the maker is told, so consentStatus already reads true during the calls
        // below; CustomAdapter and featurePlatform then receive the same value.
        consentStatus = true

        if (isBelvaVoEnabled) {
            belvaVoDecisionMaker!!.grantConsent(true)
        } else {
            singleMediationDecisionMaker!!.grantConsent()
        }

        CustomAdapter.getInstance().updateConsentStatus(consentStatus)
        AdmonSdk.getInstance().featureController.featurePlatform.setConsentStatus(consentStatus)
    }

    fun hideBanner(): Boolean {
        if (!AdmonSdk.getInstance().isInitialized()) {
            return false
        }

        Logger2.d("Mediation:", "hideBanner")
        return if (isBelvaVoEnabled) {
            // Multi-mediation mode hides the banner through the maker's bannerController instead
            // of a method on the maker.
            belvaVoDecisionMaker!!.bannerController.hideBanner(true)
        } else {
            singleMediationDecisionMaker!!.hideBanner()
        }
    }

    suspend fun initialize(hasUserConsent: Boolean) {
        Logger2.d("Mediation:", "initialize")

        // Reading isBelvaVoEnabled here also creates the matching maker, which both branches
        // dereference with !!.
        if (!isBelvaVoEnabled) {
            mediationData.initialize()
            
            // The download manager is initialized before updateConfig reads from it.
            val configDownloadManager = ConfigDownloadManager()
            configDownloadManager.initialize()
            
            mediationConfig.updateConfig(configDownloadManager)

            // Mediation features are set up before maxController is read, and updateSessionConfig
            // receives null when maxController is null.
            singleMediationDecisionMaker!!.initializeMediationFeatures()

            val maxController = singleMediationDecisionMaker!!.maxController
            mediationConfig.updateSessionConfig(maxController?.getFeatureControllerInstance())
            
            singleMediationDecisionMaker!!.initializeMediation(hasUserConsent)
            
            // Consent is stored only after the maker has been initialized with it.
            consentStatus = hasUserConsent
        } else {
            // Update feature eligibility for multi-mediation mode
            AdmonSdk.getInstance().featureController.updateFeatureEligibilityForBelvaVo()

            // The ad unit JSON is downloaded and saved before belvaVoDecisionMaker.initialize
            // runs.
            AdUnitLoader.downloadAndSaveAdUnitJson()

            belvaVoDecisionMaker!!.initialize()

            // These conditions go through the SDK's shared mediation instance and require the
            // DalvaVel feature flag, multi-mediation mode and a non-null maker before dalvaVelAds
            // is initialized with that maker and the historical client.
            if (AdmonSdk.getInstance().admonConfig.featureDalvaVelEnabled() &&
                AdmonSdk.getInstance().mediation.isBelvaVoEnabled &&
                AdmonSdk.getInstance().mediation.belvaVoDecisionMaker != null
            ) {
                AdmonSdk.getInstance().mediation.dalvaVelAds.initialize(
                    AdmonSdk.getInstance().mediation.belvaVoDecisionMaker!!,
                    AdmonSdk.getInstance().featureController.historicalClient
                )
            }
            consentStatus = hasUserConsent
        }
    }

    /**
     * The safe-call chain turns any missing controller, feature instance or handler into false
     * through the == true comparison.
     */
    fun isAdBreakScreenVisibleForSta(): Boolean {
        if (isBelvaVoEnabled) {
            return false
        } else {
            return AdmonSdk.getInstance().mediation.singleMediationDecisionMaker!!.maxController?.maxFeatureControllerInstance?.mediationStaHandler?.isAdBreakScreenVisibleForSta() == true
        }
    }

    /**
     * Ads on inactivity exist only in single-mediation mode; multi-mediation always answers false.
     */
    fun isAdsOnInactivityAvailable(): Boolean {
        if (!AdmonSdk.getInstance().isInitialized()) {
            return false
        }

        Logger2.d("Mediation:", "isAdsOnInactivityAvailable")
        return if (isBelvaVoEnabled) {
            false
        } else {
            singleMediationDecisionMaker!!.isAdsOnInactivityAvailable()
        }
    }

    fun isAnyFullScreenAdPlaying(): Boolean {
        return if (isBelvaVoEnabled) {
            belvaVoDecisionMaker!!.isAnyFullScreenAdPlaying()
        } else {
            singleMediationDecisionMaker!!.isAnyFullScreenAdPlaying()
        }
    }

    /**
     * isUserTriggered reaches only the multi-mediation maker, which is asked about ad type 1; the
     * single path ignores it.
     */
    fun isInterstitialAvailable(isUserTriggered: Boolean): Boolean {
        if (!AdmonSdk.getInstance().isInitialized()) {
            return false
        }

        Logger2.d("Mediation:", "isInterstitialAvailable")
        return if (isBelvaVoEnabled) {
            belvaVoDecisionMaker!!.isAnyAdAvailable(1, isUserTriggered)
        } else {
            singleMediationDecisionMaker!!.isInterstitialAvailable()
        }
    }

    /**
     * Same pattern as isInterstitialAvailable with ad type 5 on the multi-mediation path.
     */
    fun isMidPuzzleAdAvailable(isUserTriggered: Boolean): Boolean {
        Logger2.d("Mediation:", "MidPuzzleAds: isMidPuzzleAdAvailable called with isUserTriggered: $isUserTriggered")
        if (!AdmonSdk.getInstance().isInitialized()) {
            Logger2.d("Mediation:", "MidPuzzleAds: AdmonMediation not initialized")
            return false
        }

        return if (isBelvaVoEnabled) {
            Logger2.d("Mediation:", "MidPuzzleAds: using belvaVoDecisionMaker flow")
            belvaVoDecisionMaker!!.isAnyAdAvailable(5, isUserTriggered)
        } else {
            Logger2.d("Mediation:", "MidPuzzleAds: using singleMediationDecisionMaker flow")
            singleMediationDecisionMaker!!.isMidPuzzleAdAvailable()
        }
    }

    /**
     * Uses ad type 3 on the multi-mediation path; the single path ignores isUserTriggered.
     */
    fun isRewardedVideoAvailable(isUserTriggered: Boolean): Boolean {
        if (!AdmonSdk.getInstance().isInitialized()) {
            return false
        }

        Logger2.d("Mediation:", "isRewardedVideoAvailable")
        return if (isBelvaVoEnabled) {
            belvaVoDecisionMaker!!.isAnyAdAvailable(3, isUserTriggered)
        } else {
            singleMediationDecisionMaker!!.isRewardedVideoAvailable()
        }
    }

    /**
     * Screen transition ads exist only in single-mediation mode, so multi-mediation returns false
     * after the init check.
     */
    fun isScreenTransitionAdsAvailable(): Boolean {
        Logger2.d("Mediation:", "sta: isScreenTransitionAdsAvailable called")
        if (!AdmonSdk.getInstance().isInitialized()) {
            Logger2.d("Mediation:", "sta: AdmonMediation not initialized")
            return false
        }
        
        return if (isBelvaVoEnabled) {
            Logger2.d("Mediation:", "sta: screen transition is off when multi mediation is on")
            false
        } else {
            Logger2.d("Mediation:", "sta: using singleMediationDecisionMaker flow")
            singleMediationDecisionMaker!!.isScreenTransitionAdsAvailable()
        }
    }

    /**
     * The activity flag is cleared and mediationData saved before the maker pauses; DalvaVel and
     * CustomAdapter are paused after it.
     */
    fun onAppPause() {
        onAppActivity = false
        mediationData.saveData()
        if (isBelvaVoEnabled) {
            belvaVoDecisionMaker!!.onAppPause()
        } else {
            singleMediationDecisionMaker!!.onAppPause()
        }
        dalvaVelAds.onAppPause()
        CustomAdapter.getInstance().onAppPause()
    }

    /**
     * Unlike onAppPause, no CustomAdapter call and no data load happen here.
     */
    fun onAppResume() {
        onAppActivity = true
        if (isBelvaVoEnabled) {
            belvaVoDecisionMaker!!.onAppResume()
        } else {
            singleMediationDecisionMaker!!.onAppResume()
        }
        dalvaVelAds.onAppResume()
    }

    /**
     * Has no effect in multi-mediation mode.
     */
    fun onPuzzleClear() {
        if (!isBelvaVoEnabled) {
            singleMediationDecisionMaker!!.onPuzzleClear()
        }
    }

    /**
     * Mirrors grantConsent: the field is set false first, then the maker, CustomAdapter and
     * featurePlatform are updated in that order.
     */
    fun revokeConsent() {
        if (!AdmonSdk.getInstance().isInitialized()) {
            return
        }

        Logger2.d("Mediation:", "revokeConsent")

        consentStatus = false

        if (isBelvaVoEnabled) {
            belvaVoDecisionMaker!!.revokeConsent(true)
        } else {
            singleMediationDecisionMaker!!.revokeConsent()
        }

        CustomAdapter.getInstance().updateConsentStatus(consentStatus)
        AdmonSdk.getInstance().featureController.featurePlatform.setConsentStatus(consentStatus)
    }

    fun setScreenAfterAppPause(screen: String) {
        mediationData.setScreenAfterAppPause(screen)
    }

    fun showAdsOnInactivity(): Boolean {
        if (!AdmonSdk.getInstance().isInitialized()) {
            return false
        }

        Logger2.d("Mediation:", "showAdsOnInactivity")
        return if (isBelvaVoEnabled) {
            false
        } else {
            singleMediationDecisionMaker!!.showAdsOnInactivity()
        }
    }

    /**
     * Ad type 2 is what the multi-mediation path shows for a banner.
     */
    fun showBanner(): Boolean {
        if (!AdmonSdk.getInstance().isInitialized()) {
            return false
        }

        // Check automation override for banner
        if (AdmonSdk.getInstance().isAutomationRunning()) {
            val showBannerOverride = AutomationData.getInstance().getPrimitiveUserData("ShowBanner")
            // Under automation, a valid ShowBanner value other than "1" suppresses the banner; for
            // example "0" returns false, while "1" or a value that fails isValidString falls
            // through to the normal path.
            if (AdUtils.isValidString(showBannerOverride) && showBannerOverride != "1") {
                return false
            }
        }

        Logger2.d("Mediation:", "showBanner")
        return if (isBelvaVoEnabled) {
            belvaVoDecisionMaker!!.showAnyAdAvailable(2)
        } else {
            singleMediationDecisionMaker!!.showBanner()
        }
    }

    fun showInterstitial(): Boolean {
        if (!AdmonSdk.getInstance().isInitialized()) {
            return false
        }

        Logger2.d("Mediation:", "showInterstitial")
        return if (isBelvaVoEnabled) {
            belvaVoDecisionMaker!!.showAnyAdAvailable(1)
        } else {
            singleMediationDecisionMaker!!.showInterstitial()
        }
    }

    /**
     * The multi-mediation maker is passed the argument 1; the single maker takes none.
     */
    fun showMediationDebugger() {
        if (!AdmonSdk.getInstance().isInitialized()) {
            return
        }

        Logger2.d("Mediation:", "showMediationDebugger")
        if (isBelvaVoEnabled) {
            belvaVoDecisionMaker!!.showMediationDebugger(1)
        } else {
            singleMediationDecisionMaker!!.showMediationDebugger()
        }
    }

    /**
     * Shows ad type 5 in multi-mediation mode, matching isMidPuzzleAdAvailable.
     */
    fun showMidPuzzleAds(): Boolean {
        Logger2.d("Mediation:", "MidPuzzleAds: showMidPuzzleAds called")
        if (!AdmonSdk.getInstance().isInitialized()) {
            Logger2.d("Mediation:", "MidPuzzleAds: AdmonMediation not initialized")
            return false
        }

        return if (isBelvaVoEnabled) {
            Logger2.d("Mediation:", "MidPuzzleAds: using belvaVoDecisionMaker flow")
            belvaVoDecisionMaker!!.showAnyAdAvailable(5)
        } else {
            Logger2.d("Mediation:", "MidPuzzleAds: using singleMediationDecisionMaker flow")
            singleMediationDecisionMaker!!.showMidPuzzleAd()
        }
    }

    /**
     * Like the availability check, this is off in multi-mediation mode and returns false.
     */
    suspend fun showScreenTransitionAds(): Boolean {
        Logger2.d("Mediation:", "sta: showScreenTransitionAds called")
        if (!AdmonSdk.getInstance().isInitialized()) {
            Logger2.d("Mediation:", "sta: AdmonMediation not initialized")
            return false
        }
        
        return if (isBelvaVoEnabled) {
            Logger2.d("Mediation:", "sta: screen transition is off when multi mediation is on")
            false
        } else {
            Logger2.d("Mediation:", "sta: using singleMediationDecisionMaker flow")
            singleMediationDecisionMaker!!.showScreenTransitionAds()
        }
    }

    fun showRewardedVideo(): Boolean {
        // Forwards with no trigger data.
        return showRewardedVideo("")
    }

    fun showRewardedVideo(data: String): Boolean {
        if (!AdmonSdk.getInstance().isInitialized()) {
            return false
        }

        Logger2.d("Mediation:", "showRewardedVideo - data: $data")

        // Store the RV trigger parameters
        AdmonSdk.getInstance().featureController.rewardedVideoFeatureController.setRvTriggerParameters(data)

        val result = if (isBelvaVoEnabled) {
            belvaVoDecisionMaker!!.showAnyAdAvailable(3)
        } else {
            singleMediationDecisionMaker!!.showRewardedVideo()
        }

        // The cap count and session count rise only when the show call reports success; a false
        // result leaves both untouched.
        if (result) {
            // Update cap RV count and session RV watched
            AdmonSdk.getInstance().applicationData.incrementCapRVCount()
            AdmonSdk.getInstance().applicationData.incrementSessionRVWatched()
        }

        return result
    }

    /**
     * Passes all seven strings through unchanged; the helpers below fix the first argument to a
     * specific event kind.
     */
    fun track(k: String, p: String, c: String, o: String, f: String, g: String, s: String) {
        TrackingManager.getInstance().track(k, p, c, o, f, g, s)
    }

    fun trackAd(p: String, c: String, o: String, f: String, g: String, s: String) {
        TrackingManager.getInstance().track(
            "ad_tracking_max", p, c, o, f, g, s
        )
    }

    /**
     * The second field comes from the ad unit's game placement name and the fourth from the
     * current screen in applicationData.
     */
    fun trackAdWithAdUnit(adUnit: AdUnitData, c: String, f: String, g: String, s: String) {
        TrackingManager.getInstance().track(
            "ad_tracking_max", AdUtils.getNameForGamePlacement(adUnit.gamePlacement), c, AdmonSdk.getInstance().applicationData.screen, f, g, s
        )
    }

    fun trackConsent(p: String, c: String, o: String, f: String, g: String, s: String) {
        TrackingManager.getInstance().track(
            "consent", p, c, o, f, g, s
        )
    }

    fun trackConsentSdk(p: String, c: String, o: String, f: String, g: String, s: String) {
        TrackingManager.getInstance().track(
            "consent_sdk", p, c, o, f, g, s
        )
    }

    /**
     * Like trackAdWithAdUnit but under the creative event kind, with the caller supplying the
     * fourth field.
     */
    fun trackCreativeWithAdUnit(adUnit: AdUnitData, c: String, o: String, f: String, g: String, s: String) {
        TrackingManager.getInstance().track(
            "ad_tracking_creative", AdUtils.getNameForGamePlacement(adUnit.gamePlacement), c, o, f, g, s
        )
    }

    fun trackDebug(p: String, c: String, o: String, f: String, g: String, s: String) {
        TrackingManager.getInstance().track(
            "debug", p, c, o, f, g, s
        )
    }

    fun trackException(p: String, c: String, o: String, f: String, g: String, s: String) {
        TrackingManager.getInstance().track(
            "exception", p, c, o, f, g, s
        )
    }

    /**
     * Dropped entirely unless health tracking is enabled; the second field is fixed to "health".
     */
    fun trackHealth(c: String, o: String, f: String, g: String, s: String) {
        if (AdmonSdk.getInstance().isHealthTrackingEnabled()) {
            TrackingManager.getInstance().track(
                "ad_tracking_max", "health", c, o, f, g, s
            )
        }
    }

    /**
     * Sends impression-level data under its own event kind, separate from ad_tracking_max.
     */
    fun trackILRD(p: String, c: String, o: String, f: String, g: String, s: String) {
        TrackingManager.getInstance().track(
            "max_ilrd", p, c, o, f, g, s
        )
    }

    fun trackId(p: String, c: String, o: String, f: String, g: String, s: String) {
        TrackingManager.getInstance().track(
            "ad_tracking_id", p, c, o, f, g, s
        )
    }

    /**
     * The multi-mediation maker takes the ad type and name as separate keys, while the single
     * maker reads them from the AdUnitData itself.
     */
    fun updateNameToAdUnitMap(adUnit: AdUnitData) {
        if (isBelvaVoEnabled) {
            belvaVoDecisionMaker!!.updateNameToAdUnitMap(adUnit.mediationAdType, adUnit.name, adUnit)
        } else {
            singleMediationDecisionMaker!!.updateNameToAdUnitMap(adUnit)
        }
    }

    /**
     * Adds the length of the last foreground session to all five elapsed-time counters.
     */
    fun updateTimeSinceLastCloseOfEligibleAds() {
        val primitiveSettings = AdmonStore.getInstance().primitiveSettings
        val lastAppResumeTime = primitiveSettings.getLong("last_app_resume_time", 0)
        val lastAppPauseTime = primitiveSettings.getLong("last_app_pause_time", 0)
        // Example: resume stored at 5000 and pause at 65000 adds 60000 to each counter; a zero or
        // negative gap, as when both keys are missing or the resume stamp is newer, changes
        // nothing.
        val timeSinceLastAppResume = lastAppPauseTime - lastAppResumeTime
        if (timeSinceLastAppResume > 0) {
            val applicationData = AdmonSdk.getInstance().applicationData
            applicationData.setTimeSinceLastIT(applicationData.timeSinceLastIT + timeSinceLastAppResume)
            applicationData.setTimeSinceLastRV(applicationData.timeSinceLastRV + timeSinceLastAppResume)
            applicationData.setTimeSinceLastAO(applicationData.timeSinceLastAO + timeSinceLastAppResume)
            applicationData.setTimeSinceLastMP(applicationData.timeSinceLastMP + timeSinceLastAppResume)
            applicationData.setTimeSinceLastSTA(applicationData.timeSinceLastSTA + timeSinceLastAppResume)
        }
    }

    /**
     * The user identifier is forwarded only in single-mediation mode; multi-mediation mode ignores
     * it.
     */
    fun updateUserIdentifier(userId: String) {
        if (!AdmonSdk.getInstance().isInitialized()) {
            return
        }

        Logger2.d("Mediation:", "updateUserIdentifier")
        if (!isBelvaVoEnabled) {
            singleMediationDecisionMaker!!.updateUserIdentifier(userId)
        }
    }
}
