package audio.mediation2

import admon.mediation.AdmonMediation
import admon.mediation.max.MaxMediationController
import admon.model.AdUnitData
import ads.mediation.AudioAdRewardedModel
import ads.mediation.AudioAdSkippableModel
import app.audio.AudioCachingController
import app.net2.AdUtils
import app.net2.Logger2
import app.net2.TaskScheduler
import audio.ads.AudioAdCache
import audio.evtavio.EvtaVioAds

/**
 * Routes per-ad-unit calls by the unit's mediationSource (2 goes to AudioAdCache, 7 to
 * EvtaVioAds) and placement-level calls to the Max controller. Any unlisted source answers false
 * and has no side effects.
 */
class SingleMediationDecisionMaker: MediationDecisionMaker {

    /**
     * Backing field for the lazily built audioCachingController getter; it stays null until that
     * getter is first read.
     */
    private var _audioCachingController: AudioCachingController? = null
    /**
     * Backing fields for the rewarded and skippable model getters, each created on first read and
     * then reused. Reading either getter, including through getAdUnitForAdUnitName, is enough to
     * create the model.
     */
    private var _audioAdRewardedModel: AudioAdRewardedModel? = null
    private var _audioAdSkippableModel: AudioAdSkippableModel? = null
    /**
     * Public and mutable. Every Max-facing method checks isMaxAvailable() before using `!!`, so
     * setting this to null turns those methods into no-ops that return false, null or an empty
     * list.
     */
    var maxController: MaxMediationController? = null

    init {
        // isMaxEnabled() returns true, so in the shown code the controller is always created
        // during construction.
        if (isMaxEnabled()) {
            maxController = MaxMediationController()
        }
    }

    fun isMaxEnabled(): Boolean {
        return true
    }

    /**
     * Returns whatever the chosen SDK's initialize() reports. Source 1, which
     * getInitStatusOfSource treats as the Max source, is not started here and answers false.
     */
    override fun initMediation(mediationSource: Int): Boolean {
        return when (mediationSource) {
            2 -> {
                AudioAdCache.initialize()
            }
            7 -> {
                EvtaVioAds.initialize()
            }
            else -> {
                false
            }
        }
    }

    override fun onMediationSdkInitialized(mediationSource: Int) {
        Logger2.d("Audio: Caching", "SingleMediationDecisionMaker: onMediationSdkInitialized. mediationSource: ${mediationSource}")
        // Tracking is told about the SDK before the models. The model callbacks run later on the
        // default scheduler, so this method returns before they finish.
        AdmonMediation.instance.featureController.unifiedTracking.initCallback()

        TaskScheduler.launchDefault({
            // The rewarded and skippable getters create their models here if they do not exist
            // yet, so both are notified even if nothing has read them before.
            audioAdRewardedModel.onSdkInitialized(mediationSource)
            audioAdSkippableModel.onSdkInitialized(mediationSource)
        })
    }

    override fun onAppResume() {
        // Lifecycle events are forwarded only to Max; the per-unit sources 2 and 7 get no resume
        // or pause call from here.
        if (isMaxAvailable()) {
            maxController!!.onAppResume()
        }
    }

    override fun onAppPause() {
        if (isMaxAvailable()) {
            maxController!!.onAppPause()
        }
    }

    override fun showAnyAdAvailable(mediationSource: Int): Boolean {
        Logger2.d("Audio: Caching", "SingleMediationDecisionMaker: showAnyAdAvailable: ${mediationSource}")

        return when (mediationSource) {
            // Only source 6 reaches the caching controller. The getter always returns a non-null
            // instance, so the `?: false` applies only when the controller's own result is used.
            6 -> {
                audioCachingController?.showAnyAdAvailable() ?: false
            }
            else -> {
                false
            }
        }
    }

    override suspend fun sendRequestForAdUnit(adUnitName: String, requestType: String): Boolean {
        Logger2.d("Mediation:", "sending load call to adUnit $adUnitName")
        // An unknown name ends the request with false and leaves every ad unit untouched.
        val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return false

        // A unit that is already loaded counts as a success without a new SDK request, so callers
        // may call this repeatedly.
        if (adUnit.loaded) {
            Logger2.d("Mediation:", "$adUnitName adUnit already loaded, returning ")
            return true
        }

        val requestSuccess = when (adUnit.mediationSource) {
            2 -> {
                AudioAdCache.requestAdUnit(adUnit)
            }
            7 -> {
                EvtaVioAds.requestAdUnit(adUnit)
            }
            else -> {
                false
            }
        }

        // Unit state is prepared and tracked only after the SDK accepts the request. A rejected
        // request leaves loaded, revenue and the timestamps as they were.
        if (requestSuccess) {
            adUnit.updateDataBeforeRequest(requestType)
            AdmonMediation.instance.featureController.unifiedTracking.requestTracking(adUnit, requestType)
            // The unit is marked not loaded and its revenue is cleared until onAdLoaded reports a
            // fill. For example, a unit that last loaded at 0.02 reads 0.0 while the new request
            // is pending.
            adUnit.loaded = false
            adUnit.revenue = 0.0

            // Retries keep the original request timestamp. Every other request type, including the
            // "view" request sent from onAdHidden, resets it.
            if (requestType != "retry_request") {
                adUnit.setRequestTimeStamp()
            }
        }

        return requestSuccess
    }

    override fun checkAndShowAd(adUnitName: String, gamePlacement: Int): Boolean {
        Logger2.d("Audio: Caching", "SingleMediationDecisionMaker: checkAndShowAd: $adUnitName gamePlacement: $gamePlacement")
        val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return false
        // The placement is cleared and then set before the SDK show call, so the chosen SDK sees
        // this call's placement rather than a leftover one.
        adUnit.resetGamePlacement()
        adUnit.gamePlacement = gamePlacement

        // Sources other than 2 and 7 never show. They fall into the failure branch, which clears
        // the placement again.
        val successfullyShown = when (adUnit.mediationSource) {
            2 -> {
                AudioAdCache.showAnyAdUnitAvailable(adUnit)
            }
            7 -> {
                EvtaVioAds.showAnyAdUnitAvailable(adUnit)
            }
            else -> false
        }

        return if (successfullyShown) {
            // A successful show sends a view-request event, clears revenue and loaded, and stores
            // the placement again. The unit then needs a new request before its next show.
            AdmonMediation.instance.featureController.unifiedTracking.viewRequest(adUnit)
            adUnit.revenue = 0.0
            adUnit.loaded = false
            adUnit.gamePlacement = gamePlacement
            true
        } else {
            // A failed show leaves no placement on the unit, so later callbacks for it carry no
            // stale placement.
            adUnit.resetGamePlacement()
            false
        }
    }

    /**
     * Always non-null. The model is built once and kept in _audioAdRewardedModel.
     */
    override val audioAdRewardedModel: AudioAdRewardedModel get() {
        if (_audioAdRewardedModel == null) {
            _audioAdRewardedModel = AudioAdRewardedModel()
        }
        return _audioAdRewardedModel!!
    }

    override val audioAdSkippableModel: AudioAdSkippableModel get() {
        if (_audioAdSkippableModel == null) {
            _audioAdSkippableModel = AudioAdSkippableModel()
        }
        return _audioAdSkippableModel!!
    }

    override fun initAudioCachingController() {
        // Initialization runs on the default scheduler, so this call returns before the caching
        // controller has initialized.
        TaskScheduler.launchDefault({
            audioCachingController?.initialize()
        })
    }

    override fun onRevenuePaid(mediationSource: Int, adUnitName: String, revenue: Double, isConversion: Boolean,
                               revenueData: String, customAdapterNetwork: String, adLabel: String, networkName: String) {
        // Any exception thrown while handling revenue is logged and swallowed, so a failing
        // listener cannot break the SDK callback that called this.
        try {
            Logger2.d("Audio: Caching", "SingleMediationDecisionMaker: onRevenuePaid. mediationSource: $mediationSource adUnitName: $adUnitName adRevenue: $revenue")
            val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return
            // The revenue timestamp is recorded for every known unit. Only conversions reach the
            // app listeners, which receive the revenue as text, for example 0.0125 becomes
            // "0.0125".
            adUnit.setRevenueReceivedTimeStamp()
            if (isConversion) {
                AdmonMediation.instance.mediationListeners?.onAdRevenuePaid(adUnit.name, adUnit.adUnitId, adUnit.loadedNetwork, adUnit.networkPlacement, revenue.toString(),
                    adLabel, mediationSource)

            }
        } catch (e: Exception) {
            Logger2.e("Audio: Caching", "SingleMediationDecisionMaker: Exception occurred in onRevenuePaid:", e)
        }

    }

    override fun onAdLoadFailed(mediationSource: Int, adUnitName: String, error: String) {
        Logger2.d("Audio: Caching", "SingleMediationDecisionMaker: onAdLoadFailed. mediationSource: $mediationSource adUnitName: $adUnitName error: $error")

        val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return
        // Tracking reads the unit before its flags change, and the load-in-progress flag is then
        // cleared so a new request can be made.
        AdmonMediation.instance.featureController.unifiedTracking.loadFail(adUnit, error)

        adUnit.loadInProgress = false
        adUnit.loaded = false
        // Each failure adds one to the unit's request count. onAdLoaded resets only the retry
        // count, not this one.
        adUnit.incRequestCount()
    }

    override fun onAdLoaded(mediationSource: Int, adUnitName: String, revenue: Double) {
        // All the unit updates run on the default scheduler. The `return@launchDefault` below
        // exits only the scheduled block, not onAdLoaded itself.
        TaskScheduler.launchDefault({
            Logger2.d("Audio: Caching", "SingleMediationDecisionMaker: onAdLoaded. mediationSource: $mediationSource adUnitName: $adUnitName revenue: $revenue")

            val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return@launchDefault
            // The reported revenue is stored before the unit is marked loaded.
            // sendRequestForAdUnit and checkAndShowAd clear it back to 0.0 on their next success.
            adUnit.revenue = revenue
            adUnit.loadInProgress = false
            adUnit.loaded = true

            AdmonMediation.instance.featureController.unifiedTracking.loadTracking(adUnit)
            adUnit.setLoadTimeStamp()
            // A successful load clears the retry count and records the load time, after tracking
            // has seen the unit.
            adUnit.resetRetryCount()
        })
    }

    override fun onAdClicked(mediationSource: Int, adUnitName: String) {
        Logger2.d("Audio: Caching", "SingleMediationDecisionMaker: onAdClicked. mediationSource: $mediationSource adUnitName: $adUnitName")

        val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return
        // Clicks are timestamped and tracked; this per-unit handler does not notify the app
        // listeners.
        adUnit.setClickTimeStamp()
        AdmonMediation.instance.featureController.unifiedTracking.clickTracking(adUnit)
    }

    override fun onAdDisplayed(mediationSource: Int, adUnitName: String, revenue: Double) {
        Logger2.d("Audio: Caching", "SingleMediationDecisionMaker: onAdDisplayed. mediationSource: $mediationSource adUnitName: $adUnitName revenue: $revenue")

        val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return
        // The displayed revenue goes to view tracking together with the fixed value -1L. The
        // unit's stored revenue is not changed.
        AdmonMediation.instance.featureController.unifiedTracking.viewTracking(adUnit, revenue, -1L)

        adUnit.setViewTimeStamp()
        // Each display adds one to the unit's view count after the view timestamp is set.
        adUnit.incViewCount()
    }

    override fun onAdDisplayFailed(mediationSource: Int, adUnitName: String, reason: String) {
        Logger2.d("Audio: Caching", "SingleMediationDecisionMaker: onAdDisplayFailed. mediationSource: $mediationSource adUnitName: $adUnitName reason: $reason")

        val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return
        // Only tracking is told about a display failure; the unit's flags and counters stay as
        // they are.
        AdmonMediation.instance.featureController.unifiedTracking.viewFailTracking(adUnit, reason)
    }

    override fun onAdHidden(mediationSource: Int, adUnitName: String) {
        // Runs on the default scheduler because it ends with the suspend call
        // sendRequestForAdUnit.
        TaskScheduler.launchDefault({
            Logger2.d("Audio: Caching", "SingleMediationDecisionMaker: onAdHidden. mediationSource: $mediationSource adUnitName: $adUnitName")

            val adUnit = getAdUnitForAdUnitName(adUnitName)?: return@launchDefault
            adUnit.setCloseTimeStamp()

            // The force-close state is read when the close is handled and passed to close
            // tracking.
            val isForceClosed = AdmonMediation.instance.featureController.forceClose.didForceCloseAd()
            AdmonMediation.instance.featureController.unifiedTracking.closeTracking(adUnit, isForceClosed)

            adUnit.resetGamePlacement()
            // Each close starts a new request for the same unit with type "view". Because that
            // type is not "retry_request", the request timestamp is reset if the SDK accepts it.
            sendRequestForAdUnit(adUnit.name, "view")
        })
    }

    /**
     * Declared nullable but built on first read, with this decision maker passed in. After that it
     * returns the same instance.
     */
    override val audioCachingController: AudioCachingController? get() {
        if (_audioCachingController == null) {
            _audioCachingController = AudioCachingController(this)
        }
        return this._audioCachingController
    }

    override fun getAdUnitForAdUnitId(adUnitId: String): AdUnitData? {
        // Look-ups by id go only to Max. The audio models are not searched, so audio units are
        // found by name only.
        return if (isMaxAvailable()) {
            maxController!!.getAdUnitForAdUnitId(adUnitId)
        } else {
            null
        }
    }

    /**
     * Units are searched in order: Max, then the rewarded model, then the skippable model, and the
     * first match wins. A name present in more than one place resolves to the Max unit.
     */
    override fun getAdUnitForAdUnitName(name: String): AdUnitData? {
        var adUnitData = if (isMaxAvailable()) {
            maxController!!.getAdUnitForName(name)
        } else {
            null
        }

        if (adUnitData == null) {
            // The rewarded model is searched only when Max had no match, and reading the getter
            // creates the model if needed.
            adUnitData = audioAdRewardedModel.getAdUnitForName(name)
        }

        if (adUnitData == null) {
            adUnitData = audioAdSkippableModel.getAdUnitForName(name)
        }

        return adUnitData
    }

    override fun getInitStatusOfSource(mediationSource: Int): Boolean {
        return when (mediationSource) {
            2 -> {
                AudioAdCache.getIsSdkInitialized()
            }
            // Source 1 is served by the Max controller
            1 -> {
                // The elvis operator binds tighter than &&, so this reads as Max available and
                // (the SDK initialized, or false when the controller is null).
                isMaxAvailable() && maxController?.isSdkInitialized() ?: false
            }
            7 -> {
                EvtaVioAds.getIsSdkInitialized()
            }
            else -> {
                false
            }
        }
    }

    fun initializeMediation(shouldAdsBeAvailable: Boolean) {
        // Passes the flag straight to Max. Nothing happens when the controller is absent.
        if (isMaxAvailable()) {
            maxController!!.mediationInitialize(shouldAdsBeAvailable)
        }
    }

    /**
     * Suspends while Max initializes its features; it is a no-op without Max.
     */
    suspend fun initializeMediationFeatures() {
        if (isMaxAvailable()) {
            maxController!!.featureInitialize()
        }
    }

    suspend fun getInterstitialPlacementNames(): List<String> {
        // A new list is returned on each call, so callers may change it freely. It is empty when
        // Max is unavailable.
        val interstitialPlacements = ArrayList<String>()

        if (isMaxAvailable()) {
            interstitialPlacements.addAll(maxController!!.getInterstitialPlacementNames())
        }

        return interstitialPlacements
    }

    /**
     * Same pattern as the interstitial list: a fresh copy of Max's names, or an empty list.
     */
    fun getRewardedVideoPlacementNames(): List<String> {
        val interstitialPlacements = ArrayList<String>()

        if (isMaxAvailable()) {
            interstitialPlacements.addAll(maxController!!.getRewardedVideoPlacementNames())
        }

        return interstitialPlacements
    }

    /**
     * Returns a fresh copy of Max's mid-puzzle names, or an empty list when Max is unavailable.
     */
    fun getMidPuzzleAdsPlacementNames(): List<String> {
        val interstitialPlacements = ArrayList<String>()

        if (isMaxAvailable()) {
            interstitialPlacements.addAll(maxController!!.getMidPuzzlePlacementNames())
        }

        return interstitialPlacements
    }

    fun isMaxAvailable():Boolean {
        // Both conditions must hold. Because isMaxEnabled() returns true, this comes down to
        // maxController not being null.
        return (isMaxEnabled() && maxController != null)
    }

    fun isInterstitialAvailable(): Boolean {
        // Availability and show calls for placements go only to Max and report false without it,
        // whatever the audio sources hold.
        return if (isMaxAvailable()) {
            maxController!!.isInterstitialPlacementAvailable()
        } else {
            false
        }
    }

    fun isAdsOnInactivityAvailable(): Boolean {
        return if (isMaxAvailable()) {
            maxController!!.isAdsOnInactivityAvailable()
        } else {
            false
        }
    }

    fun isRewardedVideoAvailable(): Boolean {
        return if (isMaxAvailable()) {
            maxController!!.isRewardedVideoPlacementAvailable()
        } else {
            false
        }
    }

    fun isMidPuzzleAdAvailable(): Boolean {
        // The result is logged before it is returned, so false from a missing controller and false
        // from Max look the same in the log.
        val isMidPuzzleAdAvailable =
            if (isMaxAvailable()) {
                maxController!!.isMidPuzzlePlacementAvailable()
            } else {
                false
            }
        Logger2.d("Mediation: Max:", "MidPuzzle: isMidPuzzleAdAvailable returning: ${isMidPuzzleAdAvailable}")
        return isMidPuzzleAdAvailable
    }

    /**
     * Only Max placements are checked; audio ads from sources 2 and 7 are not considered here.
     */
    fun isAnyFullScreenAdPlaying(): Boolean {
        return if (isMaxAvailable()) {
            maxController!!.isPlacementPlaying()
        } else {
            false
        }
    }

    /**
     * Returns Max's own result for the show request, or false when Max is unavailable.
     */
    fun showInterstitial(): Boolean {
        return if (isMaxAvailable()) {
            maxController!!.showInterstitialPlacement()
        } else {
            false
        }
    }

    /**
     * Only "BANNER" is handled; any other placement string is ignored.
     */
    fun onAdExpanded(adPlacement: String) {
        when (adPlacement) {
            "BANNER" -> {
                AdmonMediation.instance.mediationListeners?.onBannerAdExpanded()
            }
        }
    }

    /**
     * Counterpart to onAdExpanded, and it too reacts only to "BANNER".
     */
    fun onAdCollapsed(adPlacement: String) {
        when (adPlacement) {
            "BANNER" -> {
                AdmonMediation.instance.mediationListeners?.onBannerAdCollapsed()
            }
        }
    }

    fun showAdsOnInactivity(): Boolean {
        return if (isMaxAvailable()) {
            maxController!!.showAdsOnInactivity()
        } else {
            false
        }
    }

    fun showRewardedVideo(): Boolean {
        return if (isMaxAvailable()) {
            maxController!!.showRewardedVideoPlacement()
        } else {
            false
        }
    }

    fun isScreenTransitionAdsAvailable(): Boolean {
        return if (isMaxAvailable()) {
            maxController!!.isScreenTransitionAdsPlacementAvailable()
        } else {
            false
        }
    }

    /**
     * Suspends while Max shows the screen-transition placement; returns false at once without Max.
     */
    suspend fun showScreenTransitionAds(): Boolean {
        return if (isMaxAvailable()) {
            maxController!!.showScreenTransitionAdsPlacement()
        } else {
            false
        }
    }

    fun showMidPuzzleAd(): Boolean {
        // As with the availability check, the show result is logged before it is returned.
        val isMidPuzzleShown = if (isMaxAvailable()) {
            maxController!!.showMidPuzzlePlacement()
        } else {
            false
        }
        Logger2.d("Mediation: Max:", "MidPuzzle: showMidPuzzleAd returning: ${isMidPuzzleShown}")
        return isMidPuzzleShown
    }

    /**
     * Opens Max's debugger only when the controller exists.
     */
    fun showMediationDebugger() {
        if (isMaxAvailable()) {
            maxController!!.showMediationDebugger()
        }
    }

    /**
     * Banner show and hide calls return Max's result, or false when Max is unavailable.
     */
    fun showBanner(): Boolean {
        return if (isMaxAvailable()) {
            maxController!!.showBanner()
        } else {
            false
        }
    }

    fun hideBanner(): Boolean {
        return if (isMaxAvailable()) {
            maxController!!.hideBanner()
        } else {
            false
        }
    }

    /**
     * Consent changes and the user identifier are passed only to Max; the audio sources get
     * nothing from these methods.
     */
    fun grantConsent() {
        if (isMaxAvailable()) {
            maxController!!.grantConsent()
        }
    }

    fun revokeConsent() {
        if (isMaxAvailable()) {
            maxController!!.revokeConsent()
        }
    }

    fun updateUserIdentifier(userId: String) {
        if (isMaxAvailable()) {
            maxController!!.updateUserIdentifier(userId)
        }
    }

    /**
     * Placement-level overload, separate from the per-unit onAdLoaded that takes a source and a
     * unit name. For interstitial or rewarded loads it re-reads both availabilities and reports
     * them together.
     */
    fun onAdLoaded(adPlacement: String) {
        when (adPlacement) {
            "BANNER" -> {
                AdmonMediation.instance.mediationListeners?.onBannerAdLoaded()
            }
            "INTERSTITIAL", "REWARDED" -> {
                // Both flags are requested with false and sent as one pair, so a rewarded load
                // also refreshes the interstitial state the app sees.
                val isInterstitialAvailable = AdmonMediation.instance.mediation.isInterstitialAvailable(false)
                val isRewardedAvailable = AdmonMediation.instance.mediation.isRewardedVideoAvailable(false)

                AdmonMediation.instance.mediationListeners?.onAdAvailabilityChanged(isInterstitialAvailable,
                    isRewardedAvailable)
            }
        }
    }

    fun onAdClicked(adPlacement: String) {
        // Each known placement maps to one listener call. Unknown strings do nothing, and so does
        // a null listener set because of `?.`.
        when (adPlacement) {
            "MID_INTERSTITIAL" -> {
                AdmonMediation.instance.mediationListeners?.onMidPuzzleAdClicked()
            }
            "INTERSTITIAL" -> {
                AdmonMediation.instance.mediationListeners?.onInterstitialAdClicked()
            }
            "REWARDED" -> {
                AdmonMediation.instance.mediationListeners?.onRewardedVideoAdClicked()
            }
            "BANNER" -> {
                AdmonMediation.instance.mediationListeners?.onBannerAdClicked()
            }
            "AD_ON_INACTIVITY" -> {
                AdmonMediation.instance.mediationListeners?.onAdOnInactivityClicked()
            }
            "SCREEN_TRANSITION" -> {
                AdmonMediation.instance.mediationListeners?.onScreenTransitionAdClicked()
            }
            "APP_OPEN" -> {
                AdmonMediation.instance.mediationListeners?.onAppOpenAdClicked()
            }
        }
    }

    fun onAdDisplayed(adPlacement: String) {
        // Placement-level display event; the per-unit overload is what updates tracking and
        // counters.
        when (adPlacement) {
            "MID_INTERSTITIAL" -> {
                AdmonMediation.instance.mediationListeners?.onMidPuzzleAdDisplayed()
            }
            "INTERSTITIAL" -> {
                AdmonMediation.instance.mediationListeners?.onInterstitialAdDisplayed()
            }
            "REWARDED" -> {
                AdmonMediation.instance.mediationListeners?.onRewardedVideoAdDisplayed()
            }
            "AD_ON_INACTIVITY" -> {
                AdmonMediation.instance.mediationListeners?.onAdOnInactivityDisplayed()
            }
            "SCREEN_TRANSITION" -> {
                AdmonMediation.instance.mediationListeners?.onScreenTransitionAdDisplayed()
            }
            "APP_OPEN" -> {
                AdmonMediation.instance.mediationListeners?.onAppOpenAdDisplayed()
            }
        }
        // On iOS every non-banner placement string, including unknown ones, triggers the
        // pause-params check after the listener call.
        if (adPlacement != "BANNER" && AdUtils.isIOS()) {
            AdmonMediation.instance.checkAndSetAppPauseParams()
        }
    }

    /**
     * isDelayed is used only for "REWARDED"; every other placement ignores it.
     */
    fun onAdHidden(adPlacement: String, isDelayed: Boolean = false) {
        when (adPlacement) {
            "MID_INTERSTITIAL" -> {
                AdmonMediation.instance.mediationListeners?.onMidPuzzleAdHidden()
            }
            "INTERSTITIAL" -> {
                AdmonMediation.instance.mediationListeners?.onInterstitialAdHidden()
            }
            "REWARDED" -> {
                // The reward is settled with the feature controller before the hidden event, and
                // its result is handed to the listener.
                val rewardTobeAwarded =
                    AdmonMediation.instance.featureController.rewardedVideoFeatureController.onRewardedVideoCompleted(false)

                AdmonMediation.instance.mediationListeners?.onRewardedVideoAdHidden(isDelayed,
                    rewardTobeAwarded)
            }
            "AD_ON_INACTIVITY" -> {
                AdmonMediation.instance.mediationListeners?.onAdOnInactivityHidden()
            }
            "SCREEN_TRANSITION" -> {
                val screenTransitionAdsConfig = AdmonMediation.instance.featureController.screenTransitionAds
                // A reward is passed only when the feature is eligible, the reward flow is
                // switched on and the value is above zero. For example, eligible with the flow on
                // and value 5 gives 5; value -2 or the flow off gives 0.
                val rewardValue =
                if (screenTransitionAdsConfig.featureEligibility
                    && screenTransitionAdsConfig.rewardFlowSwitch
                    && screenTransitionAdsConfig.getRewardValue() > 0) {
                    screenTransitionAdsConfig.getRewardValue()
                } else {
                    0
                }
                AdmonMediation.instance.mediationListeners?.onScreenTransitionAdHidden(rewardValue)
            }
            "APP_OPEN" -> {
                AdmonMediation.instance.mediationListeners?.onAppOpenAdHidden()
            }
        }

        // Mirrors onAdDisplayed: on iOS every non-banner close triggers the resume-params check
        // after the listener call.
        if (adPlacement != "BANNER" && AdUtils.isIOS()) {
            AdmonMediation.instance.checkAndSetAppResumeParams()
        }
    }

    /**
     * Each known placement, banner included, forwards the error text unchanged to its listener;
     * unknown placements are ignored.
     */
    fun onAdDisplayFailed(adPlacement: String, error: String) {
        when (adPlacement) {
            "MID_INTERSTITIAL" -> {
                AdmonMediation.instance.mediationListeners?.onMidPuzzleAdDisplayFailed(error)
            }
            "INTERSTITIAL" -> {
                AdmonMediation.instance.mediationListeners?.onInterstitialAdDisplayFailed(error)
            }
            "REWARDED" -> {
                AdmonMediation.instance.mediationListeners?.onRewardedVideoAdDisplayFailed(error)
            }
            "BANNER" -> {
                AdmonMediation.instance.mediationListeners?.onBannerAdDisplayFailed(error)
            }
            "AD_ON_INACTIVITY" -> {
                AdmonMediation.instance.mediationListeners?.onAdOnInactivityDisplayFailed(error)
            }
            "SCREEN_TRANSITION" -> {
                AdmonMediation.instance.mediationListeners?.onScreenTransitionAdDisplayFailed(error)
            }
            "APP_OPEN" -> {
                AdmonMediation.instance.mediationListeners?.onAppOpenAdDisplayFailed(error)
            }
        }
    }

    fun onPuzzleClear() {
        // Puzzle-clear events go to Max only.
        if (isMaxAvailable()) {
            maxController!!.onPuzzleClear()
        }
    }

    fun updateNameToAdUnitMap(adUnit: AdUnitData) {
        // The unit is registered only in Max's name map. getAdUnitForAdUnitName then finds it
        // there before searching the audio models.
        if (isMaxAvailable()) {
            maxController!!.updateNameToAdUnitMap(adUnit)
        }
    }
}
