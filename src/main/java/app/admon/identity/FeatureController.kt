/*
 * Fans ad, game, screen, purchase and app lifecycle events out to a set of feature modules that
 * this controller creates and owns. initialize must run first: it restores saved personalisation
 * state and then initializes each module whose config flag is on, while the banner, session and
 * rewarded-video modules always start. Calls to the historical client mostly run through
 * TaskScheduler.launchDefault with a per-event error logger, so failures are logged rather than
 * passed to the caller. Saved state goes to one settings key that loadFeatureState reads and
 * saveData writes. getSessionData threads one JsonObject through several modules in a fixed order.
 */
package app.admon.identity

import admon.mediation.AdmonMediation
import admon.mediation.BelvaVoTracker
import admon.mediation.UidPlatform
import admon.mediation.FeaturePlatformProvider
import admon.model.AdUnitData
import app.ads.inactivity.AdsOnInactivity
import app.forceclose.ForceCloseController
import ads.forceclose.ForceCloseController as ForceCloseV2Controller
import app.historical.HistoricalClient3
import app.mediation.tracking.BannerTrackingFeature
import app.mysterybox.MysteryBoxFeature
import app.net2.AdUtils
import app.net2.Logger2
import app.net2.TaskScheduler
import app.rewardedvideo.RewardedVideoFeatureController
import app.session.SessionManager2
import app.uid.UidIntegration
import ads.banner.BannerManager
import banner.config.BannerPositionFeature
import feature.LimitedAdTypesFeature
import feature.personalisation.ItAdsPersonalisation
import feature.reducedvideo.RewardedVideoFeature
import admon.screentransition.ScreenTransitionFeature
import app.cache.runtime.RvCachingFeature
import cybelia.CybeLiaFeature
import zentenor.ZenteNorFeature
import aldavel.AldaVel
import tallara.TallaRaWithAds
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

@Suppress("DuplicatedCode")
class FeatureController {
    /**
     * Serialises writes to the feature-state key, so saves that overlap on background tasks store
     * their JSON one at a time.
     */
    private val saveMutex = Mutex()

    /**
     * Resolved once, when the controller is constructed.
     */
    val featurePlatform: UidPlatform = FeaturePlatformProvider.getFeaturePlatform()
    val forceClose = ForceCloseController()
    val historicalClient = HistoricalClient3()
    val limitedAdTypesInit = LimitedAdTypesFeature()
    val cybeLia = CybeLiaFeature()
    val aldaVel = AldaVel()
    val uidIntegration = UidIntegration()
    val unifiedTracking = BelvaVoTracker()
    private val tallaRaWithAds = TallaRaWithAds()
    private val zenteNor = ZenteNorFeature()
    private val mysteryBox = MysteryBoxFeature()
    val screenTransitionAds = ScreenTransitionFeature()
    val itAdsPersonalisation = ItAdsPersonalisation()
    val forceCloseV2 = ForceCloseV2Controller()
    val adsOnInactivity = AdsOnInactivity()

    /**
     * Private modules below are reached only through the forwarding methods and getters further
     * down.
     */
    private val bannerController = BannerManager()
    private val itAvailability = SessionManager2()
    val rewardedVideoFeatureController = RewardedVideoFeatureController()

    /**
     * The config flags are read on every call, so a module is initialized only if its flag is on
     * at that moment.
     */
    suspend fun initialize() {
        Logger2.d("Feature:", "FeatureController: initialize")

        // A new AdmonStore is built here, and the historical client is given its database and
        // settings only when the store reports itself initialized.
        val admonStore = AdmonStore()
        if (admonStore.isInitialized()) {
            historicalClient.initialize(admonStore.database, admonStore.primitiveSettings)
        }

        // Runs before the module initializers, so itAdsPersonalisation already holds its restored
        // data when its own initialize runs.
        loadFeatureState()
        if (AdmonMediation.instance.admonConfig.featureForceClose()) {
            forceClose.initialize()
            forceCloseV2.initialize()
        }
        if (AdmonMediation.instance.admonConfig.featureLimitedAdTypesInit()) {
            limitedAdTypesInit.initialize()
        }
        if (AdmonMediation.instance.admonConfig.featureCybeLiaEnabled()) {
            cybeLia.initialize()
        }
        if (AdmonMediation.instance.admonConfig.featureAldaVel()) {
            aldaVel.initialize()
        }
        if (AdmonMediation.instance.admonConfig.featureUIDIntegration()) {
            uidIntegration.initialize()
        }
        if (AdmonMediation.instance.admonConfig.featureTallaRaWithAdsEnabled()) {
            tallaRaWithAds.initialize()
        }
        if (AdmonMediation.instance.admonConfig.featureZenteNorEnabled()) {
            zenteNor.initialize()
        }
        if (AdmonMediation.instance.admonConfig.featureMysteryBoxEnabled()) {
            mysteryBox.initialize()
        }
        // Screen transition ads need both the flag and an initialized store, unlike the other
        // flagged modules.
        if (AdmonMediation.instance.admonConfig.featureScreenTransitionAdsEnabled() && admonStore.isInitialized()) {
            screenTransitionAds.initialize()
        }
        if (AdmonMediation.instance.admonConfig.featureItAdsPersonalisationEnabled()) {
            itAdsPersonalisation.initialize()
        }
        if (AdmonMediation.instance.admonConfig.featureAdsOnInactivityEnabled()) {
            adsOnInactivity.initialize()
        }

        // These three modules start on every call, with no config check.
        bannerController.initialize()
        itAvailability.initialize()
        rewardedVideoFeatureController.initialize()
    }

    /**
     * Reads the JSON saved by saveData and hands the parsed object to itAdsPersonalisation only; a
     * null or blank value skips loading, and bad JSON is logged and ignored.
     */
    private fun loadFeatureState() {
        val data = AdmonStore.getInstance().primitiveSettings.getStringOrNull("ADMON_FEATURES_STATE_STORE")

        if(!data.isNullOrBlank()) {
            try {
                val json = Json.parseToJsonElement(data).jsonObject
                itAdsPersonalisation.loadData(json)
            } catch (e: Exception) {
                Logger2.e("Feature:", "Exception while loading admon features data", e)
            }
        }
    }

    suspend fun onRuntimeUpdated() {
        bannerController.onRuntimeUpdated()
    }

    /**
     * The historical click record runs on a background task, while both force-close controllers
     * are told on the calling thread.
     */
    fun onAdClicked(adUnit: AdUnitData, slot: Int) {
        TaskScheduler.launchDefault(
            { historicalClient.onAdClick(adUnit.mediationAdType, adUnit.gamePlacement, slot, adUnit.name) },
            { logAdClickedError(it) })

        forceClose.onAdClicked()
        forceCloseV2.onFullScreenAdClicked()
    }

    /**
     * The legacy force-close controller sees every display; the v2 controller is skipped for
     * placement 2, and placement 1 also resets personalisation parameters and clears the
     * main-puzzle flag.
     */
    fun onAdDisplayed(adUnit: AdUnitData) {
        forceClose.onAdDisplayed(adUnit.mediationAdType, adUnit.loadedNetwork, adUnit.gamePlacement, adUnit)
        if(adUnit.gamePlacement == 1) {
            itAdsPersonalisation.resetParameters()
            AdmonMediation.instance.applicationData.setItViewCallFromMainPuzzle(false)
        }

        if(adUnit.gamePlacement != 2) {
            forceCloseV2.forceCloseCurrentAd(adUnit, 0)
        }
    }

    /**
     * Placement 1 clears the main-puzzle flag and placement 3 marks the rewarded video as
     * completed with true; all other placements do nothing.
     */
    fun onAdDisplayFailed(adUnit: AdUnitData) {
        when (adUnit.gamePlacement) {
            1 -> {
                AdmonMediation.instance.applicationData.setItViewCallFromMainPuzzle(false)
            }
            3 -> {
                // Goes through the mediation singleton's controller rather than this instance.
                AdmonMediation.instance.featureController.rewardedVideoFeatureController.onRewardedVideoCompleted(true)
            }
            else -> {}
        }
    }

    /**
     * Everything runs in one background task, and the force-close controllers are told only for
     * mediation ad types 1, 3 and 4.
     */
    fun onAdHidden(adUnit: AdUnitData) {
        TaskScheduler.launchDefault(
            {
                historicalClient.onAdHidden()
                if (adUnit.mediationAdType == 1 || adUnit.mediationAdType == 3 || adUnit.mediationAdType == 4) {
                    forceClose.onAdHidden()
                    forceCloseV2.onAdHidden()
                }
            }, { logAdHiddenError(it) })
    }

    /**
     * The historical client is updated on a background task, while adsOnInactivity is told right
     * away on the calling thread.
     */
    fun onAdLoaded(adUnitName: String) {
        TaskScheduler.launchDefault(
            { historicalClient.onAdLoaded(adUnitName) },
            { logAdLoadedError(it) }
        )
        adsOnInactivity.onAdLoaded(adUnitName)
    }

    fun onAdLoadFailed(adUnitName: String) {
        TaskScheduler.launchDefault(
            { historicalClient.onAdLoadFailed(adUnitName) },
            { logAdLoadFailedError(it) }
        )
    }

    /**
     * Records a game view request for an interstitial or rewarded opportunity; any parse or lookup
     * error is caught and logged, so the caller never sees it.
     */
    suspend fun onAdOpportunity(data: JsonObject) {
        try {
            // A missing or non-boolean coolDownStatus counts as false, which means the request
            // counters below do run.
            val coolDownStatus = data["coolDownStatus"]?.jsonPrimitive?.booleanOrNull ?: false
            val adType = data["adType"]?.jsonPrimitive?.contentOrNull ?: ""

            val admonMediation = AdmonMediation.instance.mediation
            // The source of names depends on isBelvaVoEnabled: the BelvaVo decision maker's
            // controllers, or the single mediation decision maker. A missing decision maker or an
            // adType other than the two names gives an empty list.
            val adUnitNamesList: List<String> = when(adType) {
                "INTERSTITIAL" -> {
                    if(admonMediation.isBelvaVoEnabled) admonMediation.belvaVoDecisionMaker?.interstitialController?.eligibleAdUnitNames ?: ArrayList()
                    else admonMediation.singleMediationDecisionMaker?.getInterstitialPlacementNames() ?: ArrayList()
                }
                "REWARDED" -> {
                    if(admonMediation.isBelvaVoEnabled) admonMediation.belvaVoDecisionMaker?.rewardedController?.getEligibleAdUnitNames() ?: ArrayList()
                    else admonMediation.singleMediationDecisionMaker?.getRewardedVideoPlacementNames() ?: ArrayList()
                }
                else -> ArrayList()
            }

            // The label used for trackAd: "interstitial" or "w2e", or empty for any other type.
            val adType1 = when(adType) {
                "INTERSTITIAL" -> "interstitial"
                "REWARDED" -> "w2e"
                else -> ""
            }

            // Stops here when AdUtils.isValidList rejects the list, or when the first name has no
            // ad unit; the first name's ad unit stands for the whole request.
            if (!AdUtils.isValidList(adUnitNamesList)) return
            val adUnit = admonMediation.getAdUnitForName(adUnitNamesList[0]) ?: return

            // Availability tracking is sent for interstitials even while in cooldown.
            if(adType == "INTERSTITIAL") {
                itAvailability.itAvailableTracking.sendTracking(adUnit, coolDownStatus)
            }

            // The counters and the game_view_request event are recorded only outside cooldown.
            if(!coolDownStatus) {
                // Counts the listed names whose ad unit exists and is loaded; for names [a, b, c]
                // with a and c loaded, the value is 2.
                var gvReqEligibleNetworks = 0
                adUnitNamesList.forEach {
                    val adUnit2 = admonMediation.getAdUnitForName(it)
                    if (adUnit2 != null && adUnit2.loaded) {
                        gvReqEligibleNetworks++
                    }
                }

                // The first ad unit's count and timestamp change first and are then written back
                // through updateNameToAdUnitMap.
                adUnit.incGameViewRequestCount()
                adUnit.setGameViewRequestTimeStamp()
                val applicationData = AdmonMediation.instance.applicationData
                admonMediation.updateNameToAdUnitMap(adUnit)
                // Increments the app-wide counter for the type and reads back the new value; for
                // any other type the count sent is 0.
                val requestCount = when(adType) {
                    "INTERSTITIAL" -> {
                        applicationData.incInterstitialGameViewRequestCount()
                        applicationData.interstitialGameViewRequestCount
                    }
                    "REWARDED" -> {
                        applicationData.incRewardedVideoGameViewRequestCount()
                        applicationData.rewardedVideoGameViewRequestCount
                    }
                    else -> 0
                }
                // The eligible-network count and the request count are both sent as strings, with
                // an empty fourth argument.
                admonMediation.trackAd(adType1, "game_view_request", applicationData.screen, "", gvReqEligibleNetworks.toString(), requestCount.toString())
            }
        } catch (e: Exception){
            Logger2.e("Mediation: Max:", "Could not parse data for puzzle clear in feature controller", e)
        }
    }

    fun onAdRequest(adUnitName: String) {
        TaskScheduler.launchDefault(
            { historicalClient.onAdRequest(adUnitName) },
            { logAdRequestError(it) }
        )
    }

    /**
     * Screen transition handling runs only while that feature is eligible, but the debug log below
     * runs either way.
     */
    suspend fun onScreenChange(data: JsonObject) {
        try {
            val applicationData = AdmonMediation.instance.applicationData
            if(screenTransitionAds.featureEligibility) {
                var prevScreen = data["prevScreen"]?.jsonPrimitive?.contentOrNull ?: ""

                // When the stored current screen is valid and differs from the payload's
                // prevScreen, the stored screen is used as the previous screen.
                if(AdUtils.isValidString(applicationData.screen) && prevScreen != applicationData.screen) {
                    prevScreen = applicationData.screen
                }
                val currScreen = data["currScreen"]?.jsonPrimitive?.contentOrNull ?: ""
                val isPopup = data["isPopup"]?.jsonPrimitive?.booleanOrNull ?: false
                val upcomingPopup = data["upcomingPopup"]?.jsonPrimitive?.booleanOrNull ?: false
                val upcomingAd = data["upcomingAd"]?.jsonPrimitive?.booleanOrNull ?: false
                val upcomingFtue = data["upcomingFTUE"]?.jsonPrimitive?.booleanOrNull ?: false
                // Both screen names pass through sanitizeToLowercaseAlphabets; every missing
                // boolean flag counts as false.
                screenTransitionAds.onScreenChange(AdUtils.sanitizeToLowercaseAlphabets(currScreen), isPopup, AdUtils.sanitizeToLowercaseAlphabets(prevScreen), upcomingPopup, upcomingAd, upcomingFtue)
            }

            Logger2.d("Feature:", "FeatureController: onScreenChange: screen data updated - curScreen: ${applicationData.screen}, lastScreen: ${applicationData.lastSanitizeScreen}")
        } catch (e: Exception) {
            Logger2.e("Feature:", "FeatureController: Could not handle screen change for screen transition ads", e)
        }
    }

    /**
     * The overload without arguments only tells adsOnInactivity.
     */
    fun onScreenChange() {
        adsOnInactivity.onScreenChange()
    }

    /**
     * Passes the ad unit's name, type and placement to the historical client on a background task.
     */
    fun onImpressionReceived(adUnit: AdUnitData, revenue: Double, impressionCount: Int, placementRevenueRatio: Double) {
        TaskScheduler.launchDefault({
            historicalClient.onImpressionReceived(adUnit.name, adUnit.mediationAdType, adUnit.gamePlacement, impressionCount, revenue, placementRevenueRatio)
        }, { logImpressionError(it) })
    }

    /**
     * Uses the same historical call as ad impressions, with mediation type 6, placement 6 and a
     * revenue ratio of 1.0.
     */
    fun onAudioImpressionReceived(placementName: String, revenue: Double, impressionCount: Int) {
        val mediationAdType = 6
        val gamePlacement = 6
        val placementRevenueRatio = 1.0

        TaskScheduler.launchDefault({
            historicalClient.onImpressionReceived(placementName, mediationAdType, gamePlacement, impressionCount, revenue, placementRevenueRatio)
        }, { logAudioImpressionError(it) })
    }

    /**
     * Passed on only while screen transition ads are eligible.
     */
    fun onPayerStatusUpdate() {
        if(screenTransitionAds.featureEligibility) {
            screenTransitionAds.onPayerStatusUpdate()
        }
    }

    /**
     * Only the popup name "adsOnInactivity" is routed here; a blank or missing name returns early
     * and skips the rewarded-video call below.
     */
    fun onPopupDismissed(data: JsonObject) {
        try {
            val popupName = data["popup"]?.jsonPrimitive?.contentOrNull ?: ""
            if(!AdUtils.isValidString(popupName)) return

            when(popupName) {
                "adsOnInactivity" -> adsOnInactivity.onToasterClose(data)
            }
        } catch (e: Exception) {
            Logger2.e("Mediation: Max: Feature:", "Exception in onPopupDismissed in video feature controller")
        }

        // Outside the try, so a parse exception above still reaches this call, but an early return
        // does not.
        rewardedVideoFeatureController.onPopupDismissed(data)
    }

    /**
     * Missing fields default to 0.0 and false; payer status is set to true on the calling thread
     * before the background update of the historical client.
     */
    fun onPurchase(data: JsonObject) {
        try {
            val purchaseAmount = data["purchaseAmount"]?.jsonPrimitive?.doubleOrNull ?: 0.0
            val isSubscriptionPurchase = data["isSubscription"]?.jsonPrimitive?.booleanOrNull ?: false
            val inab = data["inab"]?.jsonPrimitive?.booleanOrNull ?: false

            AdmonMediation.instance.applicationData.updatePayerStatus(true)
            TaskScheduler.launchDefault({
                historicalClient.updateUserPurchase(purchaseAmount, isSubscriptionPurchase, inab)
            }, { logPurchaseError(it) })
        } catch (e: Exception) {
            Logger2.e("Mediation: Max:", "Could not parse data for purchase in feature controller", e)
        }
    }

    /**
     * Fans a puzzle clear out to four modules, and only the screen transition call has its own
     * try.
     */
    fun onPuzzleClear(data: JsonObject) {

        // A missing key, a null or a non-primitive value each lead to an empty puzzle type, though
        // a non-primitive value throws from jsonPrimitive instead.
        val puzzleType = if (data.containsKey("puzzleType")) {
            data["puzzleType"]?.jsonPrimitive?.contentOrNull ?: ""
        } else {
            ""
        }

        // The text is read as a string and parsed with toBoolean, so both a JSON true and the
        // string "TRUE" count, and any other text counts as false.
        val isFreshPuzzleClear = data["isFreshPuzzleClear"]?.jsonPrimitive?.contentOrNull?.toBoolean() ?: false
        if (isFreshPuzzleClear) {
            TaskScheduler.launchDefault({ historicalClient.onPuzzleClear(data) }, { logPuzzleClearError(it) })
        }
        // The rewarded-video module is told of every clear, fresh or not.
        rewardedVideoFeatureController.onPuzzleClear()
        try {
            screenTransitionAds.onPuzzleClear(puzzleType)
        } catch (e: Exception) {
            Logger2.e("Feature:", "Feature Controller: onPuzzleClear", e)
        }
        itAdsPersonalisation.onPuzzleClear(puzzleType)
    }

    fun onUserInteraction() {
        adsOnInactivity.onUserInteraction()
    }

    fun onUserRewarded() {
        forceClose.onUserRewarded()
        forceCloseV2.onUserRewarded()
    }

    /**
     * Saving, the historical pause and the screen transition pause happen only on a full pause;
     * adsOnInactivity is told about every pause.
     */
    fun onAppPause(fullPause: Boolean) {
        if (fullPause) {
            saveData()
            historicalClient.onAppPause()
            screenTransitionAds.onAppPause()
        }

        adsOnInactivity.onAppPause()
    }

    /**
     * Only the legacy force-close controller needs a full resume; adsOnInactivity is told about
     * every resume.
     */
    fun onAppResume(fullResume: Boolean) {
        if (fullResume) {
            forceClose.onAppResume()
        }

        adsOnInactivity.onAppResume()
    }

    /**
     * Builds and writes the state on a background task, and errors from both the body and the
     * scheduler go to logSaveDataError.
     */
    fun saveData() {
        TaskScheduler.launchDefault({
            try {
                val primitiveSettings = AdmonStore.getInstance().primitiveSettings

                // Only itAdsPersonalisation adds entries, filling a fresh map; each value is
                // wrapped as a JSON primitive under its key.
                val data = itAdsPersonalisation.saveData(mutableMapOf())
                val dataJson = buildJsonObject {
                    data.forEach {
                        put(it.key, JsonPrimitive(it.value))
                    }
                }.toString()

                // Only the write is under the lock, so two saves may both build JSON and then
                // store it in either order.
                saveMutex.withLock {
                    primitiveSettings.putString("ADMON_FEATURES_STATE_STORE", dataJson)
                }
            } catch (e: Exception) {
                logSaveDataError(e)
            }
        }, { logSaveDataError(it) })
    }

    /**
     * Only the screen transition module is reset when the BelvaVo state changes.
     */
    fun updateFeatureEligibilityForBelvaVo() {
        screenTransitionAds.resetFeatureEligibility()
    }

    /**
     * Each module receives the object returned by the one before, starting with the caller's data,
     * so a later module sees, and may overwrite, keys added earlier.
     */
    fun getSessionData(data: JsonObject): JsonObject {
        var resultParams: JsonObject = bannerController.getSessionData(data)
        resultParams = itAvailability.getSessionData(resultParams)
        resultParams = rewardedVideoFeatureController.getSessionData(resultParams)
        resultParams = tallaRaWithAds.getSessionData(resultParams)
        resultParams = zenteNor.getSessionData(resultParams)
        return itAdsPersonalisation.getSessionData(resultParams)
    }

    val bannerPosition: BannerPositionFeature
        get() = bannerController.bannerPosition

    val bannerRequestTrackingFraction: BannerTrackingFeature
        get() = bannerController.bannerRequestTrackingFraction

    /**
     * Builds a fresh empty object on each read and passes it to the rewarded-video controller to
     * fill.
     */
    val grantApprovedData: JsonObject
        get() = rewardedVideoFeatureController.getGrantApprovedData(buildJsonObject { })

    val rvCaching: RvCachingFeature
        get() = rewardedVideoFeatureController.getRvCaching()

    val reducedRewardedVideo: RewardedVideoFeature
        get() = rewardedVideoFeatureController.getReducedRewardedVideo()

    fun setAdSurfacingValuesReceived() {
        rewardedVideoFeatureController.setAdSurfacingValuesReceived()
    }

    /**
     * Error loggers for the background tasks; each has its tag and message fixed.
     */
    private fun logAdClickedError(e: Exception) {
        Logger2.e("Mediation: Max:", "FeatureController: Could not call onAdClicked", e)
    }

    private fun logAdHiddenError(e: Exception) {
        Logger2.e("Mediation: Max:", "FeatureController: Could not call onAdHidden", e)
    }

    private fun logAdLoadedError(e: Exception) {
        Logger2.e("Mediation: Max:", "FeatureController: Could not call onAdLoaded", e)
    }

    private fun logAdRequestError(e: Exception) {
        Logger2.e("Mediation: Max:", "FeatureController: Could not call onAdRequest", e)
    }

    private fun logAdLoadFailedError(e: Exception) {
        Logger2.e("Mediation: Max:", "FeatureController: Could not call onAdLoadFailed", e)
    }

    private fun logAudioImpressionError(e: Exception) {
        Logger2.e("Mediation: Max:", "FeatureController: Could not call onAudioImpressionReceived", e)
    }

    private fun logImpressionError(e: Exception) {
        Logger2.e("Mediation: Max:", "FeatureController: Could not call onImpressionReceived", e)
    }

    private fun logPurchaseError(e: Exception) {
        Logger2.e("Mediation: Max:", "FeatureController: Could not call onPurchase", e)
    }

    private fun logPuzzleClearError(e: Exception) {
        Logger2.e("Mediation: Max:", "FeatureController: Could not call onPuzzleClear", e)
    }

    /**
     * Shared by the scheduler error path and the inner catch in saveData.
     */
    private fun logSaveDataError(e: Exception) {
        Logger2.e("Feature:", "Exception while saving admon features data", e)
    }
}
