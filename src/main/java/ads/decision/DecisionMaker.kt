/*
 * Routes ad loading, showing and SDK callbacks between the game-facing API and several mediation
 * back ends, choosing the back end by integer mediation source, ad type and game placement codes.
 * One lazily created instance owns per-type models, which hold ad units and calculate floors, and
 * per-type controllers, which handle eligibility, ordering and showing; every lookup by name or id
 * searches the models in a fixed order. Startup runs `initialize` once, then tries eligible
 * mediation SDKs in list order, and starts the controllers on the first SDK init callback or after
 * 30 seconds. A unit's `loaded`, `loadInProgress`, `revenue` and `gamePlacement` fields are
 * written by `sendRequestForAdUnit`, the load, show and hide callbacks and `checkAndShowAd`, so
 * these methods share that state. `onAdHidden` ends each full-screen show by triggering a reload.
 */
package ads.decision

import admob.AdmobAdsManager
import ad.midpuzzle.MidPuzzleAdController
import admon.mediation.AdmonMediation
import admon.model.AdUnitData
import admon.model.AdUnitInfo
import admon.model.AdUnitRv
import admon.model.BannerAdUnit
import ads.AdUnitRegistry
import ads.appopen.AppOpenController
import ads.bannercaching.BannerController
import ads.mediation.AppOpenModel
import ads.mediation.AudioAdRewardedModel
import ads.mediation.AudioAdSkippableModel
import ads.mediation.BannerModel
import ads.mediation.InterstitialModel
import ads.mediation.RewardedFloorModel
import ads.rewarded2.RewardedController
import app.audio.AudioCachingController
import app.belvavo.InterstitialController
import app.net2.AdUtils
import app.net2.Logger2
import app.net2.TaskScheduler
import audio.ads.AudioAdCache
import audio.mediation2.MediationDecisionMaker
import audio.evtavio.EvtaVioAds as AudioSdkAds
import adapter.inmobi.ExternalFlowHandler
import ads.decision.BelvaVoEligibility as ListFiller
import `in`.mellavo.admon.util.tracking.TrackingManager
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import mediation.customadapter.CustomAdapter
import mediation.max2.MaxMediator

/**
 * Decision Maker decides which adUnit to be used across the mediation sources.
 */
class DecisionMaker : MediationDecisionMaker {
    /**
     * Holds the single `DecisionMaker`; `by lazy` uses Kotlin's default synchronized mode, so
     * concurrent first accesses still build only one instance.
     */
    companion object {
        @get:JvmName("instanceValue")
        val instance: DecisionMaker by lazy { DecisionMaker() }

        // Callers use both DecisionMaker.instance and DecisionMaker.getInstance().
        @JvmStatic
        fun getInstance(): DecisionMaker = instance
    }

    private var _bannerAdModel:  BannerModel? = null
    /**
     * Built on first access and cached afterwards; the banner, interstitial and rewarded models
     * receive this `DecisionMaker` as their owner.
     */
    val bannerAdModel: BannerModel
    get() {
        if (_bannerAdModel ==  null) {
            _bannerAdModel = BannerModel(this)
        }
        return _bannerAdModel!!
    }

    private var _interstitialModel:  InterstitialModel? = null
    val interstitialModel: InterstitialModel
    get() {
        if (_interstitialModel ==  null) {
            _interstitialModel = InterstitialModel(this)
        }
        return _interstitialModel!!
    }

    private var _rewardedModel:  RewardedFloorModel? = null
    val rewardedModel: RewardedFloorModel
        get() {
            if (_rewardedModel ==  null) {
                _rewardedModel = RewardedFloorModel(this)
            }
            return _rewardedModel!!
        }

    private var _appOpenModel: AppOpenModel?=null
    val appOpenModel: AppOpenModel
    get() {
        if (_appOpenModel == null) {
            _appOpenModel = AppOpenModel()
        }
        return _appOpenModel!!
    }

    private var _audioAdSkippableModel: AudioAdSkippableModel?=null
    override val audioAdSkippableModel: AudioAdSkippableModel
        get() {
            if (_audioAdSkippableModel == null) {
                _audioAdSkippableModel = AudioAdSkippableModel()
            }
            return _audioAdSkippableModel!!
        }

    private var _audioAdRewardedModel: AudioAdRewardedModel?=null
    override val audioAdRewardedModel: AudioAdRewardedModel
        get() {
            if (_audioAdRewardedModel == null) {
                _audioAdRewardedModel = AudioAdRewardedModel()
            }
            return _audioAdRewardedModel!!
        }

    private var _bannerController:  BannerController? = null
    /**
     * Locks on this `DecisionMaker`, so background tasks that reach the getter at the same time
     * still share one `BannerController`; the interstitial and rewarded getters below follow the
     * same pattern.
     */
    val bannerController: BannerController
        get() = synchronized(this) {
            if (_bannerController == null) {
                _bannerController = BannerController(this)
            }
            _bannerController!!
        }

    private var _interstitialController:  InterstitialController? = null
    val interstitialController: InterstitialController
        get() = synchronized(this) {
            if (_interstitialController == null) {
                _interstitialController = InterstitialController(this)
            }
            _interstitialController!!
        }

    private var _rewardedController:  RewardedController? = null
    val rewardedController: RewardedController
        get() = synchronized(this) {
            if (_rewardedController ==  null) {
                _rewardedController = RewardedController(this)
            }
            _rewardedController!!
        }

    private var _appOpenController:  AppOpenController? = null
    val appOpenController: AppOpenController
        get() {
            if (_appOpenController ==  null) {
                _appOpenController = AppOpenController()
            }
            return _appOpenController!!
        }

    private var _midPuzzleController:  MidPuzzleAdController? = null
    val midPuzzleController: MidPuzzleAdController
        get() {
            if (_midPuzzleController ==  null) {
                _midPuzzleController = MidPuzzleAdController(this)
            }
            return _midPuzzleController!!
        }

    private var _audioCachingController: AudioCachingController? = null
    /**
     * Declared nullable for the `MediationDecisionMaker` interface, but the getter assigns a
     * controller before it returns, so callers get a non-null value.
     */
    override val audioCachingController: AudioCachingController?
        get() {
            if (_audioCachingController == null) _audioCachingController = AudioCachingController(this)
            return _audioCachingController
        }

    /**
     * Set inside a `synchronized` block in `initialize`, which makes the body of that method run
     * only once per process.
     */
    private var mediationInitialized:Boolean=false
    private var isAppPaused: Boolean = false
    /**
     * Set to true in `onAdDisplayed` and back to false in `onAdDisplayFailed` or `onAdHidden`, but
     * only for ad types 1, 3 and 4; banner callbacks never change it.
     */
    private var fullScreenAdPlaying: Boolean = false

    var userId: String? = ""
    /**
     * Starts out true; `grantConsent` and `revokeConsent` overwrite it from a background task
     * before they call `initialize`.
     */
    var consentStatus: Boolean = true

    @Volatile
    var controllerInitStarted: Boolean = false

    /**
     * Both mediator wrappers are created on first use, so a back end that is never used is never
     * constructed.
     */
    private val _maxAds: MaxMediator by lazy { MaxMediator(this) }
    private val _adMobAds: AdmobAdsManager by lazy { AdmobAdsManager(this) }

    fun getAdMobAds() : AdmobAdsManager {
        return _adMobAds
    }

    fun getMaxAds() : MaxMediator {
        return _maxAds
    }

    fun showOrHideFlutterBanner(show: Boolean) {}

    fun addBannerToFlutterView() {}

    /**
     * Returns true only when "AM" is in the eligible mediation list and some eligible unit name
     * starts with "AM" and contains "IT" (adType 1) or "RV" (adType 3). Any other adType returns
     * false.
     */
    fun admobEnabledForAdType(adType: Int) : Boolean {
        if (!ListFiller.instance.eligibleMediationList.contains("AM")) {
            return false
        }
        // The interstitial and rewarded lists are merged before the scan, so a matching name from
        // either list counts for either ad type; for example, "AM_IT_1" taken from the rewarded
        // list still makes adType 1 return true.
        val adunitList : MutableList<String> = mutableListOf()
        adunitList.addAll(interstitialController.eligibleAdUnits)
        adunitList.addAll(rewardedController.getEligibleAdUnits())
        when (adType) {
            // interstitial
            1 -> {
                if (adunitList.isNotEmpty()) {
                    for (adUnitName in adunitList) {
                        if (adUnitName.contains("IT") && adUnitName.startsWith("AM")) {
                            return true
                        }
                    }
                }
            }
            // rewarded video
            3 -> {
                if (adunitList.isNotEmpty()) {
                    for (adUnitName in adunitList) {
                        if (adUnitName.contains("RV") && adUnitName.startsWith("AM")) {
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Starts the banner, interstitial and rewarded controllers at most once; the flag is set
     * before the background task runs, so a second caller returns immediately even while
     * initialization is still in progress.
     */
    fun checkAndInitAdTypeControllers() {
        if (controllerInitStarted) {
            return
        }
        controllerInitStarted = true
        // The controllers are initialized first because the custom-adapter call below reads each
        // controller's `variant`.
        TaskScheduler.launchDefault {
            bannerController.initialize()
            interstitialController.initialize()
            rewardedController.initialize()
            val isAudioEligible =
                AdmonMediation.instance.audioMediation.audioController.audioFeatureController.audioSurfacingEligibility
            // Custom adapter data is loaded only when the config feature flag is on; the
            // placement-type tracking call after it runs in both cases.
            if (AdmonMediation.instance.admonConfig.featureCustomAdapterEnabled()) {
                CustomAdapter.instance.loadCustomAdapterData(
                    AdmonMediation.instance.admonConfig.gameId(),
                    AdUtils.getEnvString(),
                    AdmonMediation.instance.applicationData.firstSessionOfTheDay,
                    bannerController.variant,
                    interstitialController.variant,
                    rewardedController.variant,
                    AdmonMediation.instance.mediation.consentStatus
                )
            }
            AdmonMediation.instance.featureController.unifiedTracking.multiMedPlacementTypeInfo(
                false,
                false,
                isAudioEligible
            )
        }
    }

    /**
     * Shows a named unit through the back end selected by its `mediationSource`: 5 goes to
     * `getAdMobAds()`, 3 to `dalvaVelAds` by name, 2 to `AudioAdCache`, 1 to `getMaxAds()` and 7
     * to `AudioSdkAds`. Any other source, or an unknown name, returns false.
     */
    override fun checkAndShowAd(adUnitName:String, gamePlacement: Int): Boolean {
        Logger2.d("BelvaVo:", "DM: showAdUnitForAdUnitName: $adUnitName")
        var result = false
        val adUnit = getAdUnitForAdUnitName(adUnitName)
        if (adUnit != null) {
            val mediationSource = adUnit.mediationSource
            // The placement is cleared and then set before the show call, so callbacks fired
            // during the show already see the requesting placement.
            adUnit.resetGamePlacement()
            adUnit.gamePlacement = gamePlacement
            Logger2.d("BelvaVo:", "DM: sending show call: ${adUnit.name}")
            when(mediationSource) {
                5 -> {
                    result = getAdMobAds().showAd(adUnit)
                }
                3 -> {
                    result = AdmonMediation.instance.mediation.dalvaVelAds.showAnyAdUnitAvailable(adUnitName)
                }
                2 -> {
                    result = AudioAdCache.showAnyAdUnitAvailable(adUnit)
                }
                1 -> {
                    result = getMaxAds().showAd(adUnit)
                }
                7 -> {
                    result = AudioSdkAds.showAnyAdUnitAvailable(adUnit)
                }
            }
            // After a successful show, the unit is marked as not loaded and its revenue is set to
            // 0.0, so it cannot be shown again until a new load succeeds. A failed show clears the
            // placement so later callbacks are not credited to this request.
            if (result) {
                AdmonMediation.instance.featureController.unifiedTracking.viewRequest(adUnit)
                adUnit.revenue=0.0
                adUnit.loaded = false
                adUnit.gamePlacement=gamePlacement
            } else {
                adUnit.resetGamePlacement()
            }
        }
        return result
    }

    /**
     * Reloads a unit after it has been viewed by asking its model to calculate a floor. Only
     * interstitial (1) and rewarded (3) units are reloaded; every other ad type returns without a
     * request.
     */
    private suspend fun loadAdUnitWithFloor(adUnit: AdUnitData , loadReason: String) {
        // Preload units are skipped here, the same way `onAdLoadFailed` keeps their failures away
        // from the controllers.
        if (getAdMobAds().isPreloadAdUnit(adUnit.name)) return
        when(adUnit.mediationAdType) {
            // interstitial
            1 -> {
                interstitialModel.calculateFloorAndLoad(adUnit.name, loadReason)
            }
            // rewarded video
            3 -> {
                rewardedModel.calculateFloorAndLoad(adUnit.name, loadReason)
            }
        }
    }

    /**
     * Checks the banner, interstitial, rewarded and app-open models in that order and returns the
     * first match. Unlike the name lookup below, it does not search the audio models. An invalid
     * id returns null.
     */
    override fun getAdUnitForAdUnitId(adUnitId: String): AdUnitData? {
        if (!AdUtils.isValidString(adUnitId)) {
            return null
        }
        var adUnit: AdUnitData? = null
        adUnit = bannerAdModel.getAdUnitForAdUnitId(adUnitId)
        if (adUnit == null) {
            adUnit = interstitialModel.getAdUnitForAdUnitId(adUnitId)
        }
        if (adUnit == null) {
            adUnit = rewardedModel.getAdUnitForAdUnitId(adUnitId)
        }
        if (adUnit == null) {
            adUnit = appOpenModel.getAdUnitForAdUnitId(adUnitId)
        }
        return adUnit
    }

    /**
     * Returns the first unit whose name matches, checking banner, interstitial, rewarded,
     * app-open, audio-rewarded and then audio-skippable models; if two models hold the same name,
     * the earlier model wins. Every callback handler below resolves its unit through this method.
     */
    override fun getAdUnitForAdUnitName(adUnitName: String): AdUnitData? {
        if (!AdUtils.isValidString(adUnitName)) {
            return null
        }
        var adUnit: AdUnitData? = null
        adUnit = bannerAdModel.getAdUnitForName(adUnitName)
        if (adUnit == null) {
            adUnit = interstitialModel.getAdUnitForName(adUnitName)
        }
        if (adUnit == null) {
            adUnit = rewardedModel.getAdUnitForName(adUnitName)
        }
        if (adUnit == null) {
            adUnit = appOpenModel.getAdUnitForName(adUnitName)
        }
        if (adUnit == null) {
            adUnit = audioAdRewardedModel.getAdUnitForName(adUnitName)
        }
        if (adUnit == null) {
            adUnit = audioAdSkippableModel.getAdUnitForName(adUnitName)
        }
        return adUnit
    }

    /**
     * Returns the unit's 1-based position in the sorted "name:cpm" list as a string. For example,
     * ["A:2.5", "B:1.0"] gives "2" for B. An unknown unit, an empty list, a cpm of zero or less,
     * or a unit missing from the list gives an empty string.
     */
    fun getAdUnitRankForPlacement(gamePlacement: Int, adUnitName: String): String {
        var rank = ""
        try {
            val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return ""
            val cpmArray = getSortedCpmArray(gamePlacement, true)
            if (cpmArray.isEmpty()) {
                return ""
            }
            for (i in cpmArray.indices) {
                val data: List<String> = cpmArray[i].split(":")
                // Entries are split on ":", so an entry that splits into more or fewer than two
                // parts is never matched.
                if (data.size == 2 && data[0] == adUnit.name) {
                    if (data[1].toDouble() <= 0)
                        break
                    return (i + 1).toString()
                }
            }
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
        return rank
    }

    /**
     * Joins the unit names held by the banner (2), interstitial (1) or rewarded (3) model with
     * ":", for example "A:B"; any other type gives an empty string.
     */
    fun getAdUnitsForAdType(adType: Int): String {
        val list = when(adType) {
            2 -> bannerAdModel.nameToAdUnitMap.keys.toMutableList()
            1 -> interstitialModel.getNameToAdUnitMap().keys.toMutableList()
            3 -> rewardedModel.getNameToAdUnitMap().keys.toMutableList()
            else -> mutableListOf<String>()
        }
        return list.joinToString(":")
    }

    fun getBannerHiddenCount(): Int {
        return bannerAdModel.bannerHiddenCount
    }

    /**
     * Returns 1.0 for every unit, so a cpm multiplied by it stays unchanged.
     */
    fun getCpmComparisonMultiplier(adUnit: AdUnitData): Double {
        return 1.0
    }

    /**
     * Returns the controller's eligible unit names for placement 2, 1 or 3 joined with ":", in the
     * order the controller gives them.
     */
    fun getEligibleAdUnitNamesForPlacement(gamePlacement: Int): String {
        val list  = when(gamePlacement) {
            2 -> bannerController.getEligibleAdUnitNames()
            1 -> interstitialController.eligibleAdUnitNames
            3 -> rewardedController.getEligibleAdUnitNames()
            else -> arrayListOf<String>()
        }
        return list.joinToString(":")
    }

    /**
     * Reports SDK initialization for sources 1, 5, 3, 2 and 7; any other code is reported as not
     * initialized.
     */
    override fun getInitStatusOfSource(mediationSource: Int) : Boolean {
        return when (mediationSource) {
            1 -> getMaxAds().getSdkInitStatus()
            5 -> getAdMobAds().sdkInitStatus
            3 -> AdmonMediation.instance.mediation.dalvaVelAds.getIsInitialized()
            2 -> AudioAdCache.getIsSdkInitialized()
            7 -> AudioSdkAds.getIsSdkInitialized()
            else -> false
        }
    }

    fun getIsAppPaused(): Boolean {
        return isAppPaused
    }

    fun getLastBannerLoadTime(): Long {
        return bannerAdModel.getLastBannerLoadTime()
    }

    /**
     * Only the interstitial (1) and rewarded (3) placements have a value; the controller's cpm is
     * divided by 1000 to give revenue per impression, so a cpm of 2.5 returns 0.0025. Other
     * placements return 0.0.
     */
    fun getMaxLoadedRevenueForGamePlacement(gamePlacement: Int): Double {
        var cpm = 0.0
        when(gamePlacement) {
            1 -> {
                cpm = interstitialController.maxItPlacementCpm
            }
            3 -> {
                cpm = rewardedController.getMaxRvPlacementCpm()
            }
        }
        return cpm/1000
    }

    fun getSortedCpmArray(gamePlacement: Int, isLoadedAdShown: Boolean): Array<String> {
        val sortedList = when(gamePlacement) {
            2 -> bannerController.getSortedAdUnitNames()
            1 -> interstitialController.getSortedAdUnitNames()
            3 -> rewardedController.getSortedAdUnitNames()
            else -> null
        }
        if (sortedList == null) {
            return arrayOf<String>()
        }
        val tempSortedList = mutableListOf<String>()
        for (adUnitName in sortedList) {
            // Names that no model can resolve are dropped, so the array can be shorter than the
            // controller's list.
            val adUnit = getAdUnitForAdUnitName(adUnitName) ?: continue
            tempSortedList.add("${adUnit.name}:${AdUtils.toNonScientificString(adUnit.cpm)}")
        }
        return tempSortedList.toTypedArray()
    }

    fun getTimeFromLastBannerHide(): Long {
        return bannerAdModel.getTimeFromLastBannerHide()
    }

    fun getTimeFromLastBannerViewRequest(): Long {
        return bannerAdModel.getTimeFromLastGameViewRequest()
    }

    /**
     * Counts the sorted entries whose cpm is above zero; ["A:2.5", "B:0"] gives 1. An unknown
     * placement gives 0.
     */
    fun getTotalLoadedAdUnits(adType: Int): Int {
        var totalUnits: Int = 0
        try {
            val cpmArray = getSortedCpmArray(adType, true)
            if (cpmArray.isEmpty()) {
                return 0
            }
            for (i in cpmArray.indices) {
                val data: List<String> = cpmArray[i].split(":")
                if (data.size == 2 && data[1].toDouble() > 0)
                    totalUnits += 1
            }
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
            return 0
        }
        return totalUnits
    }

    /**
     * The consent flag is set before `initialize`; because `initialize` does its work only once, a
     * grant that arrives after startup only updates `consentStatus`.
     */
    fun grantConsent(value: Boolean) {
        TaskScheduler.launchDefault {
            Logger2.d("BelvaVo:", "consent: got grant consent call")
            consentStatus = true
            initialize()
        }
    }

    fun handleOnLowMemoryWarning() {
    }

    /**
     * The back end is chosen from the unit name through `AdUtils`, not from a looked-up unit; only
     * sources 1 and 5 can hide a banner, and any other source returns false.
     */
    fun hideBanner(adUnitName: String): Boolean {
        var hideStatus: Boolean = false
        when(AdUtils.getMediationSourceForAdUnitName(adUnitName)) {
            1 -> {
                hideStatus = getMaxAds().hideBanner(adUnitName)
            }
            5 -> {
                hideStatus = getAdMobAds().hideBanner(adUnitName)
            }
        }
        Logger2.d("BelvaVo:", "bannerHideCall: status: $hideStatus")
        return hideStatus
    }

    override fun initAudioCachingController() {
        TaskScheduler.launchDefault {
            audioCachingController?.initialize()
        }
    }

    /**
     * Returns the SDK's own start result for sources 1, 5, 2 and 7; any other code, source 3
     * included, returns false, so `initializeEligibleMediation` moves on to the next eligible
     * code.
     */
    override fun initMediation(mediationSource: Int): Boolean {
        when(mediationSource) {
            1 -> {
                return getMaxAds().initialize()
            }
            5 -> {
                return getAdMobAds().initialize()
            }
            2 -> {
                return AudioAdCache.initialize()
            }
            7 -> {
                return AudioSdkAds.initialize()
            }
            else -> return false
        }
    }

    /**
     * Suspending startup: loads ad unit data from the registry, refreshes the three controllers'
     * variants, then starts eligible mediation.
     */
    suspend fun initialize() {
        // The check and the set happen under one lock, so two concurrent callers cannot both get
        // past this point.
        synchronized(this) {
            if (mediationInitialized) {
                return
            }
            mediationInitialized = true
        }
        Logger2.d("BelvaVo:", "got initialize call on DM, initializing Mediation")
        AdUnitRegistry.getInstance().loadAdUnitData()
        bannerController.updateVariant()
        interstitialController.updateVariant()
        rewardedController.updateVariant()
        initializeEligibleMediation()
    }

    /**
     * Tries mediation codes in list order and stops at the first SDK whose start call returns
     * true. For example, with ["A", "B"], if A starts then B is never started here.
     */
    fun initializeEligibleMediation() {
        val eligibleMediationList: List<String> = ListFiller.instance.eligibleMediationList
        Logger2.d("BelvaVo:", "eligible mediation list: $eligibleMediationList")
        for (mediationCode in eligibleMediationList) {
            val source = AdUtils.getMediationSourceForMediationCode(mediationCode)
            // stop at the first mediation that initializes
            if (initMediation(source)) {
                break
            }
        }
        //if any one SDK initialization takes longer time than expected, then init all early adTypeControllers
        TaskScheduler.launchDefault {
            // Waits 30 seconds; if an SDK init callback has already started the controllers,
            // `checkAndInitAdTypeControllers` returns immediately.
            delay(30000)
            checkAndInitAdTypeControllers()
        }
    }

    /**
     * Requires both source 5 and membership in the preload set; a unit with the same name under
     * another source gives false.
     */
    fun isAdmobPreloadingAdUnit(adUnit: AdUnitData): Boolean {
        return adUnit.mediationSource == 5 && getAdMobAds().isPreloadAdUnit(adUnit.name)
    }

    /**
     * Placement 2 (banner) always answers true; 1, 3 and 5 ask their controllers, and 6 asks the
     * audio caching controller for the first value of its result pair. Unknown placements give
     * false.
     */
    fun isAnyAdAvailable(gamePlacement: Int, isRetryServerCall: Boolean): Boolean {
        Logger2.d("BelvaVo:", "isAnyAdAvailable: $gamePlacement")
        when(gamePlacement) {
            2 -> return true
            1 -> return interstitialController.isAnyAdAvailable(isRetryServerCall)
            3 -> return rewardedController.isAnyAdAvailable(isRetryServerCall)
            5 ->  return midPuzzleController.isAnyAdAvailable(isRetryServerCall)
            // audio caching
            6 -> {
                val adUnitAvailable = audioCachingController?.isAnyAdAvailable()
                return adUnitAvailable!!.first
            }
        }
        return false
    }

    fun isAnyFullScreenAdPlaying(): Boolean {
        return fullScreenAdPlaying
    }

    fun isCachingMultipleItEnabledForUser(): Boolean {
        return interstitialController.isInterstitialCachingEnabled
    }

    override fun onAdClicked(mediationSource: Int, adUnitName: String) {
        val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return
        adUnit.setClickTimeStamp()
        // banner
        if (adUnit.mediationAdType == 2) {
            // A banner click marks the app as paused for "BANNER" and records the banner screen
            // name, so the resume path knows which screen to return to; clicks on other ad types
            // go to the feature controller.
            AdmonMediation.instance.applicationData.setAdAppPauseStatus(true, "BANNER")
            AdmonMediation.instance.mediation.mediationData.screenAfterAppPause = AdUtils.getNameForGamePlacement(2)
        }
        else {
            AdmonMediation.instance.featureController.onAdClicked(adUnit, mediationSource)
        }
        // Game listeners are notified only for placements 1, 3 and 5; history and click tracking
        // below run for every clicked unit.
        when(adUnit.gamePlacement) {
            1 -> {
                AdmonMediation.instance.mediationListeners?.onInterstitialAdClicked()
            }
            3 -> {
                AdmonMediation.instance.mediationListeners?.onRewardedVideoAdClicked()
            }
            5 -> {
                AdmonMediation.instance.mediationListeners?.onMidPuzzleAdClicked()
            }
        }
        AdmonMediation.instance.featureController.historicalClient.onAdClick(adUnit.gamePlacement, adUnit.gamePlacement, mediationSource, adUnit.name)
        AdmonMediation.instance.featureController.unifiedTracking.clickTracking(adUnit)
    }

    /**
     * Tracks the failure first, then clears `fullScreenAdPlaying` for ad types 1, 3 and 4 so a
     * failed full-screen show does not leave the flag set.
     */
    override fun onAdDisplayFailed(mediationSource: Int, adUnitName: String, error: String) {
        val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return
        AdmonMediation.instance.featureController.unifiedTracking.viewFailTracking(adUnit, error)
        when(adUnit.mediationAdType) {
            // interstitial, rewarded video, app open
            1, 3, 4 -> {
                fullScreenAdPlaying = false
            }
        }
        AdmonMediation.instance.featureController.onAdDisplayFailed(adUnit)
        when(adUnit.gamePlacement) {
            1 -> {
                AdmonMediation.instance.mediationListeners?.onInterstitialAdDisplayFailed(error)
            }
            3 -> {
                AdmonMediation.instance.mediationListeners?.onRewardedVideoAdDisplayFailed(error)
            }
            4 -> {
                appOpenController.onAdDisplayed()
            }
            5 -> {
                AdmonMediation.instance.mediationListeners?.onMidPuzzleAdDisplayFailed(error)
            }
        }
    }

    /**
     * Records a show: for full-screen types (1, 3, 4) it sets the playing flag, runs creative and
     * volume-start tracking and records the screen to return to, then sends view tracking for
     * every unit and dispatches to the controller for the unit's placement.
     */
    override fun onAdDisplayed(mediationSource: Int, adUnitName: String, revenue: Double) {
        Logger2.d(
            "BelvaVo:",
            "decisionMaker: onAdDisplayed received for source:" + mediationSource + " name:" + adUnitName + ", revenue:" + revenue
        )
        val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return
        // -1 is kept for banners and other non-full-screen types; full-screen types take the
        // configured force-close time before it goes to view tracking as a Long.
        var forceCloseTime: Int = -1
        when(adUnit.mediationAdType) {
            // interstitial, rewarded video, app open
            1, 3, 4 -> {
                fullScreenAdPlaying = true
                forceCloseTime = AdmonMediation.instance.featureController.forceClose.forceCloseTime
                AdmonMediation.instance.featureController.unifiedTracking.creativeTracking(adUnit, revenue)
                // Placement 5 units are tracked under one shared label instead of their own names;
                // the same label is used for the matching "end" event in `onAdHidden`.
                val volumePercentLabel = if (adUnit.gamePlacement == 5) "MID_INTERSTITIAL" else adUnit.name
                AdmonMediation.instance.featureController.unifiedTracking.trackDeviceVolumePercentage(volumePercentLabel, "start")
                AdmonMediation.instance.featureController.onAdDisplayed(adUnit)
                AdmonMediation.instance.mediation.mediationData.screenAfterAppPause = AdUtils.getNameForGamePlacement(adUnit.gamePlacement)
                if (AdUtils.isIOS) {
                    AdmonMediation.instance.checkAndSetAppPauseParams()
                }
            }
        }
        // View time stamp and view count are updated after tracking and before the controllers are
        // told, so controller code reading them sees this view counted.
        AdmonMediation.instance.featureController.unifiedTracking.viewTracking(adUnit, revenue, forceCloseTime.toLong())
        adUnit.setViewTimeStamp()
        adUnit.incViewCount()
        when(adUnit.gamePlacement) {
            1 -> {
                interstitialController.onAdDisplayed(adUnitName)
                AdmonMediation.instance.mediationListeners?.onInterstitialAdDisplayed()
            }
            3 -> {
                rewardedController.onAdDisplayed(adUnitName)
                AdmonMediation.instance.mediationListeners?.onRewardedVideoAdDisplayed()
            }
            4 -> {
                appOpenController.onAdDisplayed()
                AdmonMediation.instance.mediationListeners?.onAppOpenAdDisplayed()
            }
            5 -> {
                midPuzzleController.onAdDisplayed(adUnitName)
                AdmonMediation.instance.mediationListeners?.onMidPuzzleAdDisplayed()
            }
            2 -> {
                bannerController.onAdDisplayed(adUnitName)
            }
        }
    }

    /**
     * Runs in a background task: it finishes a full-screen show, grants any reward for placement
     * 3, notifies the controller, then clears the placement and reloads the unit.
     */
    override fun onAdHidden(mediationSource: Int, adUnitName: String) {
        TaskScheduler.launchDefault {
            val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return@launchDefault
            var notifyStateChange = true
            when (adUnit.mediationAdType) {
                // interstitial, rewarded video, app open
                1, 3, 4 -> {
                    fullScreenAdPlaying = false
                    adUnit.setCloseTimeStamp()
                    val isForcedFinish = AdmonMediation.instance.featureController.forceClose.didForceCloseAd()
                    AdmonMediation.instance.featureController.unifiedTracking.closeTracking(adUnit, isForcedFinish)
                    val volumePercentLabel = if (adUnit.gamePlacement == 5) "MID_INTERSTITIAL" else adUnit.name
                    AdmonMediation.instance.featureController.unifiedTracking.trackDeviceVolumePercentage(volumePercentLabel, "end")
                    AdmonMediation.instance.featureController.onAdHidden(adUnit)
                    if (AdUtils.isIOS) {
                        AdmonMediation.instance.checkAndSetAppResumeParams()
                    }
                }
            }
            when(adUnit.gamePlacement) {
                1 -> {
                    interstitialController.onAdHidden(adUnitName)
                }
                3 -> {
                    // An interstitial-type unit shown in the rewarded placement goes through
                    // `onUserRewarded` before the controller checks and grants the reward.
                    if (adUnit.mediationAdType == 1) {
                        onUserRewarded(adUnitName)
                    }
                    rewardedController.checkAndGrantReward(adUnit)
                    rewardedController.onAdHidden(adUnitName)
                }
                4 -> {
                    appOpenController.onAdHidden()
                    notifyStateChange = false
                }
                5 -> {
                    midPuzzleController.onAdHidden(adUnitName)
                    notifyStateChange = false
                }
                else -> {
                    notifyStateChange = false
                }
            }
            // Only placements 1 and 3 reach here with the flag still true; app-open, mid-puzzle
            // and unknown placements skip the availability broadcast.
            if (notifyStateChange) {
                val isInterstitialReady = AdmonMediation.instance.mediation.isInterstitialAvailable(false)
                val isRVReady = AdmonMediation.instance.mediation.isRewardedVideoAvailable(false)
                AdmonMediation.instance.mediationListeners?.onAdAvailabilityChanged(isInterstitialReady, isRVReady)
            }
            adUnit.resetGamePlacement()
            // The placement is cleared before the reload so the next request starts without it;
            // the reload uses the reason "view".
            loadAdUnitWithFloor(adUnit, "view")
        }
    }

    /**
     * Marks the unit as neither loaded nor loading and counts the request. A preload unit stops
     * after history tracking, so no controller is asked to retry it.
     */
    override fun onAdLoadFailed(mediationSource: Int, adUnitName: String, error: String) {
        val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return
        AdmonMediation.instance.featureController.unifiedTracking.loadFail(adUnit, error)
        adUnit.loadInProgress = false
        adUnit.loaded = false
        // The request count is increased on failure; a successful load resets the retry count in
        // `onAdLoaded`.
        adUnit.incRequestCount()
        // not a dalvavel adUnit
        if (adUnit.mediationSource != 3) {
            AdmonMediation.instance.featureController.historicalClient.onAdLoadFailed(adUnit.name)
        }
        if (getAdMobAds().isPreloadAdUnit(adUnit.name) ) {
            Logger2.d("BelvaVo:", "onAdLoadFailed: current adUnit is PRELOAD adUnit, not forwarding request to controllers to reload");
            return;
        }
        ExternalFlowHandler.instance.fireRequestTrackingForExternalFlowLogic(adUnit.mediationAdType, adUnit.adUnitId, false)
        Logger2.d("BelvaVo:", "onAdLoadFailed: mediationSource:" + mediationSource + " adUnitName:" + adUnitName);
        when(adUnit.mediationAdType) {
            2 -> {
                bannerController.onAdLoadFailed(adUnitName)
            }
            1 -> {
                interstitialController.onAdLoadFailed(adUnitName)
            }
            3 ->  {
                rewardedController.onAdLoadFailed(adUnitName)
            }
        }
    }

    override fun onAdLoaded(mediationSource: Int, adUnitName: String, revenue: Double) {
        // The state update runs in a background task, so `sendRequestForAdUnit` can return before
        // this callback's changes are visible.
        TaskScheduler.launchDefault {
            Logger2.d("BelvaVo:", "decisionMaker: onAdLoaded. mediationSource: $mediationSource adUnitName: $adUnitName revenue: $revenue")
            val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return@launchDefault
            // The unit is marked loaded with its revenue before the availability check, so
            // `isInterstitialAvailable` and `isRewardedVideoAvailable` already count this unit.
            adUnit.loadInProgress = false
            adUnit.revenue = revenue
            adUnit.loaded = true
            AdmonMediation.instance.featureController.unifiedTracking.loadTracking(adUnit)
            val isInterstitialReady = AdmonMediation.instance.mediation.isInterstitialAvailable(false)
            val isRVReady = AdmonMediation.instance.mediation.isRewardedVideoAvailable(false)
            AdmonMediation.instance.mediationListeners?.onAdAvailabilityChanged(isInterstitialReady, isRVReady)
            adUnit.setLoadTimeStamp()
            adUnit.resetRetryCount()
            // not a dalvavel adUnit
            if (adUnit.mediationSource != 3) {
                // History tracking and the `dalvaVelAds` notifications run only for units whose
                // source is not 3; the notifications are also limited to full-screen types 1, 3
                // and 4.
                AdmonMediation.instance.featureController.historicalClient.onAdLoaded(adUnit.name)
                if (adUnit.mediationAdType == 1 || adUnit.mediationAdType == 3 || adUnit.mediationAdType == 4) {
                    // Pass callback to Dalvavel after Not a Dalvavel ad load received
                    AdmonMediation.instance.mediation.dalvaVelAds.adLoadedOtherSourcesCallback(adUnit.gamePlacement)
                    // Check if PB retrying after Not a Dalvavel ad load received
                    AdmonMediation.instance.mediation.dalvaVelAds.checkReloadRequired()
                }
            }
            // custom-adapter code, increment load count for this adUnit
            CustomAdapter.instance.incrementLoadCountForAdUnit(adUnit.adUnitId)
            ExternalFlowHandler.instance.fireRequestTrackingForExternalFlowLogic(adUnit.mediationAdType, adUnit.adUnitId, true)
            Logger2.d("BelvaVo:", "onAdLoaded4 mediationSource: $mediationSource adUnitName: $adUnitName revenue: $revenue")
            when(adUnit.mediationAdType)  {
                1 -> {
                    interstitialController.onAdLoaded(adUnitName)
                }
                3 -> {
                    rewardedController.onAdLoaded(adUnitName)
                }
                2 -> {
                    bannerController.onAdLoaded(adUnitName)
                }
            }
        }
    }

    /**
     * The flag is what `getIsAppPaused` returns; the banner is hidden with `false`, the same flag
     * value `onAppResume` passes to `showAnyAdAvailable`.
     */
    override fun onAppPause() {
        this.isAppPaused = true
        // remove added banners on app pause
        bannerController.hideBanner(false)
    }

    /**
     * The banner is shown again before `bannerAdModel.onResume()` runs.
     */
    override fun onAppResume() {
        this.isAppPaused = false
        // show banner without trying to reload it
        bannerController.showAnyAdAvailable(false)
        bannerAdModel.onResume()

    }

    /**
     * The first init callback only starts the controllers and returns, so the models'
     * `onSdkInitialized` hooks run only for callbacks after that point.
     */
    override fun onMediationSdkInitialized(mediationSource: Int) {
        Logger2.d("BelvaVo:", "initializingMediation: gotInitCallback: $mediationSource")
        AdmonMediation.instance.featureController.unifiedTracking.initCallback()
        // initialize AdTypeControllers if not started already
        if (!controllerInitStarted) {
            checkAndInitAdTypeControllers()
            return
        }
        // All five models receive the source code and each decides whether it applies to them.
        TaskScheduler.launchDefault {
            bannerAdModel.onSdkInitialized(mediationSource)
            interstitialModel.onSdkInitialized(mediationSource)
            rewardedModel.onSdkInitialized(mediationSource)
            audioAdRewardedModel.onSdkInitialized(mediationSource)
            audioAdSkippableModel.onSdkInitialized(mediationSource)
        }
    }

    /**
     * Handles a paid-revenue event: it chooses the cpm and network to report, builds a placement
     * label of the form "network.screen[.suffix]", sends ILRD tracking, records impressions and
     * notifies the game. Any exception is logged and the event is dropped.
     */
    override fun onRevenuePaid(
        mediationSource:Int,
        adUnitName: String,
        revenue: Double,
        isImpression: Boolean,
        revenueData: String,
        dummy: String,
        adLabel: String,
        networkName: String
    ) {
        try {
            val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return
            val screenName = AdmonMediation.instance.applicationData.screen
            adUnit.setRevenueReceivedTimeStamp()
            ExternalFlowHandler.instance.handleAdShownEvent(adUnitName, adUnit.loadedNetwork)
            var trackedRevenueData = revenueData
            var adUnitCpm: Double = revenue
            var trackingNetwork: String = adUnit.loadedNetwork
            // Network names are compared in lowercase, so "Custom Event" matches as well as
            // "custom event".
            if (adUnit.loadedNetwork.lowercase().contains("custom event") ||
                adUnit.loadedNetwork.lowercase().contains("psmaxcustomadapter")) {
                // Custom Adapter: track the cpm and network of the ad that was actually shown
                adUnitCpm = ExternalFlowHandler.instance.getAdShownNetworkCpm(adUnit.mediationAdType)
                val adShownNetworkData = ExternalFlowHandler.instance.getNetworkShown(adUnit.mediationAdType)
                // A revenue of -1.0 keeps the original `revenueData` string and reports -1.0 as
                // the cpm; any other value reports the shown network's cpm.
                if (revenue != -1.0) {
                    trackedRevenueData = AdUtils.toNonScientificString(adUnitCpm)
                } else {
                    adUnitCpm = revenue
                }
                // The shown network data is appended after "@" to the loaded network name, and
                // then reset so the next event for this ad type does not reuse it.
                trackingNetwork += "@$adShownNetworkData"
                ExternalFlowHandler.instance.resetNetworkShown(adUnit.mediationAdType)
            }
            var placement = "${trackingNetwork}.${screenName}"
            var placementSuffix = "inter"
            // Interstitial type (1) maps placement 4 to "app_open", placement 3 to "w2e" unless
            // the name is "RV_BACKFILL", and placement 5 to "mid_interstitial"; only "RV_BACKFILL"
            // at placement 1 keeps "inter", and every other case gets no suffix.
            when (adUnit.mediationAdType) {
                // interstitial
                1 -> {
                    if (adUnit.gamePlacement == 4) {
                        placementSuffix = "app_open"
                    } else if (adUnit.gamePlacement == 3 && (adUnit.name != "RV_BACKFILL")) {
                        placementSuffix = "w2e"
                    } else if (adUnit.gamePlacement != 1 ||
                        (adUnit.name != "RV_BACKFILL")) {
                        placementSuffix = if (adUnit.gamePlacement == 5) {
                            "mid_interstitial"
                        } else {
                            ""
                        }
                    }
                }
                // rewarded video
                3 -> {
                    // Rewarded type (3) gets "inter" at placement 1, "mid_interstitial" at
                    // placement 5 and no suffix otherwise; for example, network "N" on screen "S"
                    // at placement 1 gives "N.S.inter".
                    placementSuffix = if (adUnit.gamePlacement != 1) {
                        if (adUnit.gamePlacement == 5) {
                            "mid_interstitial"
                        } else {
                            ""
                        }
                    } else {
                        "inter"
                    }
                }
                else -> {
                    placementSuffix = ""
                }
            }
            if (!placementSuffix.isEmpty()) {
                placement += ".$placementSuffix"
            }
            // The creative id is tagged with "@" plus the unit name, so events from different
            // units sharing a creative can still be told apart.
            val trackingKey = AdUtils.getILRDTrackK(mediationSource)
            val creativeId = "${adUnit.creativeId}@${adUnit.name}"
            TrackingManager.instance.track(
                    trackingKey,
                    adUnit.networkPlacement,
                    AdUtils.getTrackAdType(adUnit.mediationAdType),
                    adUnit.adUnitId,
                    placement,
                    creativeId,
                    trackedRevenueData
            );
            val adUnitRevenue = AdUtils.toNonScientificString(adUnitCpm)
            // Impressions go to the history client with the chosen cpm; banner impressions also
            // update the banner model. The listener and the impression logger below run for every
            // event.
            if (isImpression) {
                AdmonMediation.instance.featureController.historicalClient.onImpressionReceived(adUnitName, adUnit.mediationAdType, adUnit.gamePlacement, mediationSource, adUnitCpm, adUnit.showMultiplier)
                if (adUnit.mediationAdType == 2) {
                    bannerAdModel.onBannerRevenuePaid();
                }
            }
            AdmonMediation.instance.mediationListeners?.onAdRevenuePaid(adUnit.name, adUnit.adUnitId, adUnit.loadedNetwork, adUnit.networkPlacement, adUnitRevenue, adLabel,  mediationSource);
            ImpressionLogger.sendImpressionInfoToFirebase(adUnit, adUnitCpm)
        } catch (e: java.lang.Exception) {
            Logger2.e("BelvaVo:", "Exception occurred ILRD:", e)
        }
    }

    /**
     * Marks the rewarded video as fully seen and sends reward tracking, except for rewarded-type
     * or "RV_BACKFILL" units shown at placement 1, which return without any reward.
     */
    fun onUserRewarded(adUnitName: String) {
        val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return
        if ((adUnit.mediationAdType == 3 || adUnit.name == "RV_BACKFILL")
                && adUnit.gamePlacement == 1) {
            return
        }
        rewardedController.videoSeenCompletely = true
        AdmonMediation.instance.featureController.unifiedTracking.grantApprovedTracking(adUnit)
        AdmonMediation.instance.featureController.onUserRewarded()
    }

    /**
     * Both models add their `dalvaVel` units once that SDK reports it has finished initializing.
     */
    fun dalvaVelInitComplete() {
        interstitialModel.initDalvaVelAdUnits()
        rewardedModel.initDalvaVelAdUnits()
    }

    /**
     * Same flow as `grantConsent`, but sets `consentStatus` to false before `initialize`.
     */
    fun revokeConsent(value: Boolean) {
        // user deny the consent, consent is set to false
        TaskScheduler.launchDefault {
            Logger2.d("BelvaVo:", "consent: got revoke  consent call")
            consentStatus = false
            initialize()
        }
    }

    fun sendDataBeforeAdLoad() {
        // single call used to send data as required before requesting the ad, currently the uid token to networks
        AdmonMediation.instance.featureController.uidIntegration.setUidTokenToNetworks()
    }

    /**
     * Returns true without a new request when the unit is already loaded or a load is in flight.
     * Otherwise it returns the selected source's acceptance; sources other than 1, 5, 2 and 7 are
     * not handled here and return false.
     */
    override suspend fun sendRequestForAdUnit(adUnitName: String, loadReason: String): Boolean {
        Logger2.d("BelvaVo:", "sending load call to adUnit $adUnitName")
        val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return false
        if (adUnit.loaded) {
            Logger2.d("BelvaVo:", "$adUnitName adUnit already loaded, returning ")
            return true
        } else if (adUnit.loadInProgress) {
            Logger2.d("BelvaVo:", "$adUnitName adUnit load already in progress, returning ")
            return true
        }
        // The uid token is pushed to the networks before every new load request.
        sendDataBeforeAdLoad()
        var status = false
        when(adUnit.mediationSource) {
            1 -> {
                status = getMaxAds().requestAdUnit(adUnit)
            }
            5 -> {
                status = getAdMobAds().requestAdUnit(adUnit, loadReason)
            }
            2 -> {
                status = AudioAdCache.requestAdUnit(adUnit)
            }
            7 -> {
                status = AudioSdkAds.requestAdUnit(adUnit)
            }
        }
        // Load state changes only after the source accepts the request, and before the request's
        // tracking, so a load answered meanwhile is not undone. A "retry_request" keeps the
        // earlier request timestamp.
        if (status) {
            adUnit.loaded = false
            adUnit.loadInProgress = true
            adUnit.revenue = 0.0
            ExternalFlowHandler.instance.processLoadAdEvent(adUnit.adUnitId, adUnit.mediationAdType)
            adUnit.updateDataBeforeRequest(loadReason)
            AdmonMediation.instance.featureController.unifiedTracking.requestTracking(adUnit, loadReason)
            if (loadReason != "retry_request") {
                adUnit.setRequestTimeStamp()
            }
        }
        return status
    }

    fun setMediationUid(value:String?) {
        userId = value
    }

    /**
     * Blocks the calling thread for up to 2 seconds while a background task picks and shows an ad
     * for the placement. A timeout or any exception returns false, and a successful show on any
     * placement except banner marks the app as paused.
     */
    override fun showAnyAdAvailable(gamePlacement: Int): Boolean {
        Logger2.d("BelvaVo:", "showAnyAdAvailable: $gamePlacement")
        val result = CompletableDeferred<Boolean>()
        // Game requests are counted for every placement, including banners, before the controller
        // is asked to show anything.
        val job = TaskScheduler.launchDefault {
            try {
                AdmonMediation.instance.featureController.historicalClient.incGameRequestCountForPlacement(gamePlacement)
                if (gamePlacement != 2) {
                    AdmonMediation.instance.featureController.unifiedTracking.gameViewRequest(gamePlacement)
                }
                var retVal: Boolean = false
                when(gamePlacement) {
                    2 -> {
                        retVal = bannerController.showAnyAdAvailable(true)
                    }
                    1 -> {
                        retVal = interstitialController.showAnyAdAvailable()
                    }
                    3 -> {
                        retVal = rewardedController.showAnyAdAvailable()
                    }
                    5 -> {
                        retVal = midPuzzleController.showAnyAdAvailable()
                    }
                }
                // Banners are shown inside the app, so only full-screen placements set the pause
                // status, which is named after the placement.
                if (retVal && gamePlacement != 2) {
                    AdmonMediation.instance.applicationData.setAdAppPauseStatus(true, AdUtils.getNameForGamePlacement(gamePlacement))
                }
                result.complete(retVal)
            } catch (e: Exception) {
                Logger2.e("BelvaVo:", "Exception in showAnyAdAvailable", e)
                result.complete(false)
            }
        }
        // On timeout, `withTimeout` throws; the catch cancels the task, so a show cannot finish
        // after the caller has already been told false.
        return try {
            runBlocking {
                withTimeout(2000) {
                    result.await()
                }
            }
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception in showAnyAdAvailable return block", e)
            job.cancel()
            false
        }
    }

    /**
     * Only placements 1 and 5 open a debugger, each through its own SDK.
     */
    fun showMediationDebugger(gamePlacement: Int) {
        when(gamePlacement) {
            1 -> {
                getMaxAds().showMediationDebugger();
            }
            5 -> {
                getAdMobAds().showMediationDebugger()
            }
        }
    }
    /**
     * Copies network, placement, creative and waterfall fields from a load callback onto the unit;
     * null arguments leave the existing values unchanged, and a null or unknown name does nothing.
     */
    fun updateAdInfo(adUnitName: String?, network: String?, networkPlacement: String?, creativeIdentifier: String?, adReviewCreativeId: String?, wfname: String?) {
        if (adUnitName == null) return;
        val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return
        Logger2.d("BelvaVo:", "updating ad data for adUnit: ${adUnit.name} network: $network networkPlacement: $networkPlacement creativeId: $creativeIdentifier")
        network?.let {
            adUnit.loadedNetwork = network
        }
        networkPlacement?.let {
            adUnit.networkPlacement = networkPlacement
        }
        creativeIdentifier?.let {
            adUnit.creativeId = creativeIdentifier
        }
        adReviewCreativeId?.let {
            adUnit.adReviewCreativeId = adReviewCreativeId
        }
        wfname?.let {
            adUnit.waterFallName = it
        }
    }

    /**
     * Adds or replaces a unit in the model for placement 2, 1 or 3; a null unit is ignored and
     * other placements do nothing.
     */
    fun updateNameToAdUnitMap(gamePlacement: Int, adUnitName: String , adUnit: AdUnitData?) {
        if (adUnit == null) {
            return
        }
        // Each placement needs its own `AdUnitData` subtype; a unit of the wrong subtype throws
        // `ClassCastException`, which is logged, and the map is left unchanged.
        try {
            when(gamePlacement) {
                2 -> {
                    bannerAdModel.updateNameToAdUnitMap(adUnitName, adUnit as BannerAdUnit)
                }
                1 -> {
                    interstitialModel.updateNameToAdUnitMap(adUnitName, adUnit as AdUnitInfo)
                }
                3 -> {
                    rewardedModel.updateNameToAdUnitMap(adUnitName, adUnit as AdUnitRv)
                }
            }
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

}
