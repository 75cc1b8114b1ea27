/*
 * Routes every MAX mediation SDK ad callback, such as loaded, displayed, clicked, hidden and
 * revenue paid, through one controller. Each callback arrives keyed by ad unit id, is tracked
 * through AdmonMediation, and is forwarded to the banner, interstitial, rewarded or app-open
 * controller that owns that id, then to a handler picked by the unit's gamePlacement. Show and
 * availability requests build ordered candidate name lists, often mixing formats and sorted by
 * revenue with feature multipliers, and try each name through its owning controller with a
 * temporary interpreted ad type. Almost every show and availability call fails until
 * onInitialized, which follows mediationInitialize, has registered and initialized the ad units.
 * Display and hide flags and the last displayed ad are shared by onAdDisplayed, onAdHidden and
 * onAppResume, so interstitial and rewarded hidden logic is not run twice for one display.
 */
package admon.mediation.max

import admon.model.AdUnit2
import admon.model.AdUnitData
import admon.model.AdUnitInfo
import admon.model.AdUnitRv
import admon.model.BannerAdUnit
import ads.amazon.AmazonFeatureFlags
import ads.inactivity.AdsOnInactivityHandler
import ads.maxappopen.MaxAppOpenAdapter
import adapter.inmobi.ExternalFlowHandler
import admon.mediation.AdNetworkBridge
import admon.mediation.AdmonMediation
import admon.mediation.MaxPlatformProvider
import app.ads.max.MaxAdEventHandler
import app.velmetro.AutomationData
import app.mediation.max.MaxRewardedVideos
import app.net2.AdUtils
import app.net2.DeviceStats
import app.net2.Logger2
import app.net2.TaskScheduler
import banner.BannerPositionHandler
import ad.game.config.PlacementIdConfig as AdNetworkSet
import mediation2.MaxFeatureController as FeatureController
import feature.FeatureMediation
import mediation.customadapter.CustomAdapter
import mediation.interstitial.InterstitialController
import mediation2.MaxFeatureController
import midpuzzle.MidPuzzleController

class MaxMediationController : FeatureMediation {

    /**
     * Bridge to the MAX platform used for consent changes, SDK initialization (with or without a
     * selective list of ad unit ids) and the mediation debugger; its hasUserConsent and
     * isDoNotSell values are read back for consent tracking.
     */
    val maxPlatform: AdNetworkBridge = MaxPlatformProvider.getMaxPlatform()
    private val featureController: MaxFeatureController = MaxFeatureController()
    /**
     * Each handler gets this controller so it can call back into it. Only the banner,
     * interstitial, rewarded and app-open handlers own ad units; getAdUnitMap,
     * getAdUnitForAdUnitId and getMediationTypeForAdUnit consult only those four. The mid-puzzle,
     * screen-transition and inactivity handlers receive only the callbacks routed to them by
     * gamePlacement.
     */
    private val bannerController = BannerPositionHandler(this)
    private val interstitialController = InterstitialController(this)
    private val rewardedVideoController = MaxRewardedVideos(this)
    private val appOpenController = MaxAppOpenAdapter(this)
    private val midPuzzleController = MidPuzzleController(this)
    private val screenTransitionController = MaxAdEventHandler(this)
    private val adsOnInactivityController = AdsOnInactivityHandler(this)
    private val amazonController = AmazonFeatureFlags()
    /**
     * Set by onAdDisplayed for placement 1 and cleared by the hidden path. If the SDK hide
     * callback never arrives, onAppResume on Android uses this pair to run the interstitial hidden
     * logic itself, and onAdHidden then skips it because the hidden flag is already true.
     */
    private var interstitialDisplayed = false
    private var interstitialHidden = false
    /**
     * Same displayed/hidden pair for placement 3. When onAdHidden sees rewardedHidden already
     * true, it skips the reward and hidden logic but still resets the time since the last rewarded
     * video.
     */
    private var rewardedDisplayed = false
    private var rewardedHidden = false
    /**
     * Holds the last ad displayed at placement 1 or 3 (one slot shared by both). onAppResume
     * passes it to the late hidden logic, and onAdHidden clears it once the real hide callback has
     * been handled.
     */
    private var pendingMaxAd: MaxAdInfo? = null
    private var mediationInitialized = false
    private var sdkInitialized = false
    /**
     * Remembers that showBanner was called, including before SDK init; showBannerIfRequested
     * replays the request after init and on resume, and hideBanner clears it.
     */
    private var bannerRequested = false

    // Ad units that are not loaded are treated as excluded too
    private fun isLoadedInNetworkList(networkList:List<String>, adUnitName:String):Boolean{
        // Returns false only for a loaded unit whose network, lower-cased and passed through
        // AdUtils.sanitizeData, is not in networkList. A missing unit, a unit that is not loaded,
        // and a loaded unit on a listed network all give true, so removeAll in
        // getAdsOnInactivityPlacements keeps only loaded units on allowed networks.
        val adUnitData = getAdUnitForName(adUnitName)
        if (adUnitData!=null && adUnitData.loaded){
            if (!networkList.contains(AdUtils.sanitizeData(adUnitData.loadedNetwork.lowercase()))) return false
        }
        return true
    }

    /**
     * Ascending comparator on raw revenue, with missing units counted as 0.0.
     * checkAndReloadInterstitials uses it so the cheapest loaded units are considered for reload
     * first.
     */
    private fun compareAdUnitRevenue(a:String, b:String):Int{
        val adUnitData2 = getAdUnitForName(b)
        val cpmB = adUnitData2?.revenue?:0.0
        val adUnitData1 = getAdUnitForName(a)
        val cpmA = adUnitData1?.revenue?:0.0
        return cpmA.compareTo(cpmB)
    }

    /**
     * Descending comparator for app-open candidates: INTERSTITIAL and RV_BACKFILL revenue is
     * scaled by the app-open IT multiplier before comparing, other names use raw revenue. Example:
     * APP_OPEN at 0.003 versus INTERSTITIAL at 0.0025 with multiplier 1.4 (0.0035) puts
     * INTERSTITIAL first.
     */
    private fun compareInterstitialRevenue(interstitialAdTypeName1:String, interstitialAdTypeName2:String):Int{
        val adUnitData1 = getAdUnitForName(interstitialAdTypeName1)
        val cpmA = (adUnitData1?.revenue?:0.0) * if (interstitialAdTypeName1 == "INTERSTITIAL" || interstitialAdTypeName1 == "RV_BACKFILL") {this.featureController.getSurfacingAppOpen().getAppOpenITMultiplier()} else 1.0
        val adUnitData2 = getAdUnitForName(interstitialAdTypeName2)
        val cpmB = (adUnitData2?.revenue?:0.0) * if (interstitialAdTypeName2 == "INTERSTITIAL" || interstitialAdTypeName2 == "RV_BACKFILL") {this.featureController.getSurfacingAppOpen().getAppOpenITMultiplier()} else 1.0
        return cpmB.compareTo(cpmA)
    }

    /**
     * Descending comparator for the interstitial placement list: only VIDEO_1 and VIDEO_2 are
     * scaled by the rewarded inclusion multiplier, so rewarded units compete with interstitials on
     * adjusted revenue while everything else is compared raw.
     */
    private fun compareVideoRevenue(videoPlacement1:String, videoPlacement2:String):Int{
        val adUnitData1 = getAdUnitForName(videoPlacement1)
        val cpmA = (adUnitData1?.revenue?:0.0) * if (videoPlacement1 == "VIDEO_1" || videoPlacement1 == "VIDEO_2") {this.featureController.getItCachingV3().getRewardedVideoInclusionMultipliers()} else 1.0
        val adUnitData2 = getAdUnitForName(videoPlacement2)
        val cpmB = (adUnitData2?.revenue?:0.0) * if (videoPlacement2 == "VIDEO_1" || videoPlacement2 == "VIDEO_2") {this.featureController.getItCachingV3().getRewardedVideoInclusionMultipliers()} else 1.0
        return cpmB.compareTo(cpmA)
    }

    /**
     * Error callback for the delayed no_ad banner check scheduled in onAdRevenuePaid; it only
     * logs.
     */
    private fun handleNoAdTrackingError(error: Exception) {
        Logger2.e(
            "Mediation: Max:",
            "Could not schedule no ad tracking",
            error
        )
    }

    /**
     * Error callback for the background user id update started by updateUserIdentifier; it logs
     * the id with the error.
     */
    private fun handleUserSyncIdError(userId: String, error: Exception) {
        Logger2.e(
            "Mediation: Max:",
            "MaxController: Could not set user sync id - $userId",
            error
        )
    }

    /**
     * Sends a multiple_interstitials view_cpm event for the shown ad: loaded-unit counts in one
     * field, optional per-unit CPM data in another, the shown revenue, and the unit id and name.
     */
    internal fun trackMultipleInterstitialsViewCpm(adUnitData: AdUnitData, maxAdInfo:MaxAdInfo){
        val loadCount = this.interstitialController.getLoadedAdUnitCount()
        // A unit being shown is normally no longer loaded, so an interstitial-type unit adds
        // itself back to the loaded count. Example: 2 loaded, shown unit not loaded, 4 placement
        // names gives "3@4@"; with IT caching v3 on, the two inclusion flags are appended, giving
        // "3@4@true@false".
        var loadCountData = (if (!adUnitData.loaded && adUnitData.mediationAdType == 1) loadCount + 1 else loadCount).toString() + "@" + this.interstitialController.getInterstitialPlacementNames().size + "@"
        val cpm = "" + maxAdInfo.revenue
        var adUnitNameData = adUnitData.adUnitId + "@" + adUnitData.name
        // Units at gamePlacement 7 get an extra "screen_transition" segment after id@name.
        adUnitNameData = if (adUnitData.gamePlacement == 7) adUnitNameData + "@" + "screen_transition" else adUnitNameData
        val adUnitData1 = getAdUnitForName("RV_BACKFILL")
        val adUnitData2 = getAdUnitForName("VIDEO_1")
        val adUnitData3 = getAdUnitForName("VIDEO_2")
        // Backfill and both rewarded values are scaled by 1000 and formatted with "%.6f"; they
        // reach the event only when IT caching v3 is enabled, otherwise loadedData stays empty.
        val backfillCpm = AdUtils.formatStringDouble((adUnitData1?.revenue?:0.0) * 1000, "%.6f")
        val backfillRv1Cpm = AdUtils.formatStringDouble((adUnitData2?.revenue?:0.0) * 1000, "%.6f")
        val backfillRv2Cpm = AdUtils.formatStringDouble((adUnitData3?.revenue?:0.0) * 1000, "%.6f")
        var loadedData = ""
        if (this.featureController.getItCachingV3().isFeatureEnabled()) {
            loadCountData = loadCountData + this.featureController.getItCachingV3().isRewardedVideoBackfillInclusionEnabled() + "@" + this.featureController.getItCachingV3().isRewardedVideoInclusionEnabled()
            loadedData = this.interstitialController.getCPMDataForAllAdUnits() + "@VI-" + backfillCpm + "@RV1-" + backfillRv1Cpm + "@RV2-" + backfillRv2Cpm
        }
        AdmonMediation.instance.getMediation().trackAd(
            "multiple_interstitials",
            "view_cpm",
            loadCountData,
            loadedData,
            cpm,
            adUnitNameData
        )
    }

    /**
     * Builds three parallel strings (names, networks, values ×1000) in four "@"-separated
     * sections: interstitial placements, VIDEO_1/VIDEO_2, RV_BACKFILL, APP_OPEN. Entries within a
     * section are joined by "#". Only loaded units appear, and the event is keyed by the game
     * placement name of the shown unit.
     */
    internal fun trackInterstitialViewCpm(adUnitData:AdUnitData, maxAdInfo: MaxAdInfo) {
        val placementNames = StringBuilder()
        val loadedNetworks = StringBuilder()
        val revenues = StringBuilder()
        var spaceAdUnitData: AdUnitData?
        for (interstitial in this.interstitialController.getInterstitialPlacementNames()) {
            spaceAdUnitData = getAdUnitForName(interstitial)
            if (spaceAdUnitData == null || !spaceAdUnitData.loaded) {
                continue
            }
            placementNames.append(interstitial)
            placementNames.append("#")
            loadedNetworks.append(spaceAdUnitData.loadedNetwork)
            loadedNetworks.append("#")
            revenues.append(spaceAdUnitData.revenue * 1000)
            revenues.append("#")
        }
        // The trailing "#" is checked only on placementNames, but all three builders get their
        // entries appended in lockstep, so trimming all three keeps them aligned. An empty section
        // ends in "@" and is left alone.
        if (placementNames.isNotEmpty() && placementNames[placementNames.length - 1] == '#') {
            placementNames.deleteCharAt(placementNames.length - 1)
            loadedNetworks.deleteCharAt(loadedNetworks.length - 1)
            revenues.deleteCharAt(revenues.length - 1)
        }
        // Section separators are appended even for empty sections so field positions stay fixed.
        // Example: only INTERSTITIAL (network A, 0.002) and APP_OPEN (network B, 0.001) loaded
        // gives names "INTERSTITIAL@@@APP_OPEN", networks "A@@@B" and values "2.0@@@1.0".
        placementNames.append("@")
        loadedNetworks.append("@")
        revenues.append("@")
        val videoPlacementNames: List<String> = listOf(
            "VIDEO_1",
            "VIDEO_2"
        )
        for (videoPlacementName in videoPlacementNames) {
            spaceAdUnitData = getAdUnitForName(videoPlacementName)
            if (spaceAdUnitData == null || !spaceAdUnitData.loaded) continue
            placementNames.append(videoPlacementName)
            placementNames.append("#")
            loadedNetworks.append(spaceAdUnitData.loadedNetwork)
            loadedNetworks.append("#")
            revenues.append(spaceAdUnitData.revenue * 1000)
            revenues.append("#")
        }
        if (placementNames.isNotEmpty() && placementNames[placementNames.length - 1] == '#') {
            placementNames.deleteCharAt(placementNames.length - 1)
            loadedNetworks.deleteCharAt(loadedNetworks.length - 1)
            revenues.deleteCharAt(revenues.length - 1)
        }
        placementNames.append("@")
        loadedNetworks.append("@")
        revenues.append("@")
        val backfillAdUnitData = getAdUnitForName("RV_BACKFILL")
        if (backfillAdUnitData?.loaded == true) {
            placementNames.append("RV_BACKFILL")
            placementNames.append("#")
            loadedNetworks.append(backfillAdUnitData.loadedNetwork)
            loadedNetworks.append("#")
            revenues.append(backfillAdUnitData.revenue * 1000)
            revenues.append("#")
        }
        if (placementNames.isNotEmpty() && placementNames[placementNames.length - 1] == '#') {
            placementNames.deleteCharAt(placementNames.length - 1)
            loadedNetworks.deleteCharAt(loadedNetworks.length - 1)
            revenues.deleteCharAt(revenues.length - 1)
        }
        placementNames.append("@")
        loadedNetworks.append("@")
        revenues.append("@")
        val appOpenAdUnitData = getAdUnitForName("APP_OPEN")
        if (appOpenAdUnitData?.loaded == true) {
            placementNames.append("APP_OPEN")
            placementNames.append("#")
            loadedNetworks.append(appOpenAdUnitData.loadedNetwork)
            loadedNetworks.append("#")
            revenues.append(appOpenAdUnitData.revenue * 1000)
            revenues.append("#")
        }
        // The APP_OPEN section is last, so no "@" follows it.
        if (placementNames.isNotEmpty() && placementNames[placementNames.length - 1] == '#') {
            placementNames.deleteCharAt(placementNames.length - 1)
            loadedNetworks.deleteCharAt(loadedNetworks.length - 1)
            revenues.deleteCharAt(revenues.length - 1)
        }
        // Identifier fields: ad unit id, SDK placement, waterfall name (empty when null), retry
        // count and game-view request count, joined by "@".
        val placementId = adUnitData.adUnitId + "@" + maxAdInfo.placement + "@" + (maxAdInfo.waterfallName
            ?:"") + "@" + adUnitData.retryCount + "@" + adUnitData.gameViewRequestCount
        AdmonMediation.instance.getMediation().trackAd(
            AdUtils.getNameForGamePlacement(adUnitData.gamePlacement),
            "view_cpm",
            placementNames.toString(),
            loadedNetworks.toString(),
            revenues.toString(),
            placementId
        )
    }

    /**
     * Tries app-open candidates in getAppOpenPlacements order and stops at the first available
     * one, whether or not its show succeeds. Interstitial-type units are shown as app open through
     * interpreted ad type 4; app-open units go through the app-open controller. Returns false
     * before SDK init without tracking anything.
     */
    internal fun showAppOpen():Boolean {
        if (!this.sdkInitialized) return false
        var canShow = false
        Logger2.d("Mediation: Max:", "MaxController: showAppOpen")
        val appOpenPlacements = getAppOpenPlacements()
        for (placementName in appOpenPlacements) {
            // Names with no registered unit are skipped silently.
            val adUnitData = getAdUnitForName(placementName)?:continue
            when (adUnitData.mediationAdType){
                1->{
                    if (this.interstitialController.isAvailable(placementName)){
                        this.interstitialController.setInterpretedAdType(placementName, 4)

                        // The interpreted type is reset when show returns false, so a failed
                        // attempt does not leave the interstitial controller treating later shows
                        // as app open.
                        canShow = this.interstitialController.show(placementName)
                        if (!canShow) this.interstitialController.resetInterpretedAdType()

                        break
                    }
                }
                // An unavailable app-open unit logs and lets the loop go on to the next candidate.
                4->{
                    if (this.appOpenController.isAvailable(placementName)){
                        canShow = this.appOpenController.show(placementName)
                        break
                    }
                    Logger2.d("Mediation: Max:", "showAppOpen placement not eligible")
                }
                else->Logger2.e("Mediation: Max:", "showAppOpen placement not eligible")
            }
        }
        // Only reached when nothing was shown: tracks not_available with the current screen and
        // online state, then reports a display failure. getSingleMediationDecisionMaker must be
        // non-null here because of !!.
        if (!canShow){
            AdmonMediation.instance.getMediation().trackAd("app_open", "not_available", AdmonMediation.instance.getApplicationData().screen, "${DeviceStats.instance.isOnline()}", "", "")
            AdmonMediation.instance.getMediation().getSingleMediationDecisionMaker()!!.onAdDisplayFailed("APP_OPEN", "App Open not available")
        }
        return canShow
    }

    /**
     * Pushes the ad unit lists from the mediation config to each controller. Empty lists leave
     * that controller untouched, and must run before initAdUnits, which onInitialized calls right
     * after it.
     */
    internal fun updateAdUnits() {
        Logger2.d("Mediation: Max:", "MaxController: updateAdUnits")
        val config = AdmonMediation.instance.getMediation().getMediationConfig()
        var bannerAdUnits = config.getBannerAdUnit()
        // When confirmed-click is enabled and its alternate unit is active, that single unit
        // replaces the configured banner list.
        if (this.featureController.getConfirmedClick().isFeatureEnabled() && this.featureController.getConfirmedClick().isAlternateAdUnitActive()) {
            bannerAdUnits = listOf(this.featureController.getConfirmedClick().getAlternateAdUnit())
        }
        if (bannerAdUnits.isNotEmpty()) this.bannerController.updateAdUnit(
            "BANNER",
            bannerAdUnits
        )
        val interstitialAdUnits = config.getInterstitialAdUnit()
        if (interstitialAdUnits.isNotEmpty()) this.interstitialController.updateAdUnit(
            "INTERSTITIAL",
            interstitialAdUnits
        )
        val interstitialBackfillAdUnits = config.getRvBackfillAdUnit()
        // With reducedRewardedVideo enabled, the RV_BACKFILL slot is never registered with the
        // interstitial controller, so getAdUnitForName("RV_BACKFILL") stays null and every list
        // that names it skips it.
        if (interstitialBackfillAdUnits.isNotEmpty() && !AdmonMediation.instance.getFeatureController().reducedRewardedVideo.isFeatureEnabled()) this.interstitialController.updateAdUnit(
            "RV_BACKFILL",
            interstitialBackfillAdUnits
        )
        val videoAdUnits = config.getVideoAdUnit()
        if (videoAdUnits.isNotEmpty()) {
            // VIDEO_1 and VIDEO_2 are both filled from the same video unit list; VIDEO_2 is
            // dropped under reducedRewardedVideo, leaving one rewarded slot.
            this.rewardedVideoController.updateAdUnit(
                "VIDEO_1",
                videoAdUnits
            )
            if (!AdmonMediation.instance.getFeatureController().reducedRewardedVideo
                    .isFeatureEnabled()
            ) this.rewardedVideoController.updateAdUnit(
                "VIDEO_2",
                videoAdUnits
            )
        }
        val appOpenAdUnits = config.getAppOpenAdUnit()
        if (appOpenAdUnits.isNotEmpty()) this.appOpenController.updateAdUnit(
            "APP_OPEN",
            appOpenAdUnits
        )
    }

    /**
     * Maps the flag to grantConsent or revokeConsent, each of which also tracks the requested and
     * SDK-reported consent.
     */
    internal fun updateConsent(hasConsent: Boolean) {
        Logger2.d(
            "Mediation: Max:",
            "MaxController: updateConsent: hasConsent - $hasConsent"
        )
        if (hasConsent) {
            this.grantConsent()
        } else {
            this.revokeConsent()
        }
    }

    /**
     * With selective init on, the selective-init feature decides whether the id is accepted; with
     * it off, every id is accepted.
     */
    fun checkAndVerifyAdUnit(adUnitId: String): Boolean {
        if (this.featureController.getSelectiveInit().isFeatureEnabled()) {
            return this.featureController.getSelectiveInit().checkAndVerifyAdUnit(adUnitId)
        }
        return true
    }

    /**
     * Suspends while the MAX feature controller initializes; it touches no ad units.
     */
    override suspend fun featureInitialize() {
        Logger2.d(
            "Mediation: Max:",
            "MaxController: featureInitialize"
        )
        this.featureController.initialize()
    }

    /**
     * Does nothing for an ad unit id not owned by any of the four controllers.
     */
    fun fireItViewCpmTracking(maxAdInfo: MaxAdInfo){
        val adUnitData = this.getAdUnitForAdUnitId(maxAdInfo.adUnitId)?:return
        trackMultipleInterstitialsViewCpm(adUnitData,maxAdInfo)
    }

    /**
     * For custom adapter networks (name containing "psmaxcustomadapter", case-insensitive) the
     * shown network CPM from ExternalFlowHandler replaces the SDK revenue, divided by 1000 back to
     * the revenue scale. Example: CPM 2.5 returns 0.0025. Other networks, or a CPM of -1.0, keep
     * the passed revenue.
     */
    fun getActualRevenueForCustomAdapter(mediationType:Int,  networkName:String, revenue:Double):Double{
        if (networkName.lowercase().contains("psmaxcustomadapter")) {
            val cpm = ExternalFlowHandler.instance.getAdShownNetworkCpm(mediationType)
            if (cpm != -1.0) return cpm / 1000
        }
        return revenue
    }

    /**
     * Looks the id up in rewarded, interstitial, banner and then app-open maps; the first match
     * wins and null means no controller owns it.
     */
    override fun getAdUnitForAdUnitId(adUnitId: String): AdUnitData? {
        var adUnitData = this.rewardedVideoController.getAdUnitForAdUnitId(adUnitId)
        if (adUnitData == null) adUnitData = this.interstitialController.getAdUnitForAdUnitId(adUnitId)
        if (adUnitData == null) adUnitData = this.bannerController.getAdUnitForAdUnitId(adUnitId)
        if (adUnitData == null) adUnitData = this.appOpenController.getAdUnitForAdUnitId(adUnitId)
        return adUnitData
    }

    /**
     * Reads from a freshly merged map of all four controllers, so every call reflects their
     * current contents.
     */
    fun getAdUnitForName(adUnitName: String): AdUnitData? {
        return this.getAdUnitMap()[adUnitName]
    }

    override fun getFeatureControllerInstance(): FeatureController {
        return this.featureController
    }

    fun getInterstitialAdTypeLoadedCount(): Int {
        return this.interstitialController.getLoadedAdUnitCount()
    }

    /**
     * Starts from the interstitial controller's best loaded CPM and, with IT caching v3, raises it
     * to rewarded (value ×1000 × inclusion multiplier) or backfill (value ×1000, no multiplier)
     * units when those inclusions are on. Example: max 1.2, VIDEO_1 at 0.002 with multiplier 0.8
     * gives 1.6, which becomes the result.
     */
    fun getInterstitialAdTypeMaxLoadedCpm():Double {
        var maxCpm = this.interstitialController.getMaxLoadedCpmCount()
        if (this.featureController.getItCachingV3().isFeatureEnabled()) {
            if (this.featureController.getItCachingV3().isRewardedVideoInclusionEnabled()) {
                val multiplier = this.featureController.getItCachingV3().getRewardedVideoInclusionMultipliers()
                val rv1cpm = (getAdUnitForName("VIDEO_1")?.revenue?:0.0) * 1000
                val cpmData = rv1cpm * multiplier
                if (cpmData > maxCpm) maxCpm = cpmData
                val rv2cpm = multiplier * ((getAdUnitForName("VIDEO_2")?.revenue?:0.0) * 1000)
                if (rv2cpm > maxCpm) maxCpm = rv2cpm
            }
            // Backfill CPM is compared unscaled by any multiplier.
            if (this.featureController.getItCachingV3().isRewardedVideoBackfillInclusionEnabled()) {
                val videoBackfillCpm = (getAdUnitForName("RV_BACKFILL")?.revenue?:0.0) * 1000
                if (videoBackfillCpm > maxCpm) maxCpm = videoBackfillCpm
            }
        }
        return maxCpm
    }

    override fun getInterstitialAdTypeNames(): List<String> {
        return this.interstitialController.getInterstitialPlacementNames()
    }

    /**
     * Starts with the interstitial controller's placements. With IT caching v3 it may add
     * VIDEO_1/VIDEO_2 and RV_BACKFILL, then sorts the whole list by compareVideoRevenue, so show
     * and availability calls try the highest adjusted revenue first. Without v3 the controller's
     * order is kept. Names without unit data stay in the list and are skipped by callers.
     */
    override fun getInterstitialPlacementNames(): List<String> {
        val list = this.interstitialController.getInterstitialPlacementNames().toMutableList()
        if (this.featureController.getItCachingV3().isFeatureEnabled()) {
            if (this.featureController.getItCachingV3().isRewardedVideoInclusionEnabled()) {
                // The floor check applies only when the min-floor switch is on and no interstitial
                // is loaded. Example: floor 1.5, VIDEO_1 at 0.002 × 1000 × 0.8 = 1.6 is added,
                // VIDEO_2 at 0.001 gives 0.8 and is left out. Without bucket data the floor is
                // 0.0, so both pass.
                if (this.featureController.getItCachingV3().getMinFloorSwitchForRv() && this.interstitialController.getLoadedAdUnitCount() == 0) {
                    val floorCpm = this.featureController.getItCachingV3().getAdLoadedBucketData()?.cpmFloor?.toDouble() ?: 0.0
                    var videoRevenue = ((getAdUnitForName("VIDEO_1")?.revenue ?: 0.0) * 1000) * this.featureController.getItCachingV3().getRewardedVideoInclusionMultipliers()
                    if (videoRevenue >= floorCpm) list.add("VIDEO_1")
                    videoRevenue = ((getAdUnitForName("VIDEO_2")?.revenue ?: 0.0) * 1000) * this.featureController.getItCachingV3().getRewardedVideoInclusionMultipliers()
                    if (videoRevenue >= floorCpm) list.add("VIDEO_2")
                } else {
                    // Otherwise both rewarded slots are included unconditionally and left to the
                    // sort.
                    list.addAll(listOf("VIDEO_1", "VIDEO_2"))
                }
            }
            if (this.featureController.getItCachingV3().isRewardedVideoBackfillInclusionEnabled()) {
                list.add("RV_BACKFILL")
            }
            list.sortWith { interstitial1:String, interstitial2:String ->
                compareVideoRevenue(interstitial1, interstitial2)
            }
        }
        for (adUnitName in list) {
            val adUnitData = getAdUnitForName(adUnitName) ?: continue
            Logger2.d("Mediation: Max:", "MaxController: getInterstitialPlacementNames -> " + adUnitData.name + " : " + adUnitData.revenue)
        }
        return list
    }

    fun getMaxAmazon(): AmazonFeatureFlags {
        return this.amazonController
    }

    fun getMaxFeatureControllerInstance(): MaxFeatureController {
        return this.featureController
    }

    // Also read as a property.
    val maxFeatureControllerInstance: MaxFeatureController
        /**
         * A property named maxFeatureControllerInstance would get the JVM getter name
         * getMaxFeatureControllerInstance, which clashes with the function above; JvmName gives it
         * a distinct name so both can coexist.
         */
        @JvmName("maxFeatureControllerInstanceValue") get() = getMaxFeatureControllerInstance()
    override fun getMidPuzzlePlacementNames(): List<String> {
        // Mid-puzzle candidates are the interstitial placement list in the same order, including
        // anything IT caching v3 added such as RV_BACKFILL.
        val placements = getInterstitialPlacementNames()
            .toMutableList()

        // If the flag is OFF, remove the rewarded video placements
        if (!AdmonMediation.instance.getFeatureController().forceClose.rvShownAsMidPuzzleFlag) {
            // Only these three names are removed; RV_BACKFILL and interstitial placements stay
            // even with the flag off.
            placements.removeAll(listOf(
                "VIDEO_1",
                "VIDEO_2",
                AdNetworkSet.PB_REWARDED_AD_UNIT_NAME
            ))
        }

        return placements
    }

    override fun getRewardedVideoAdTypeNames(): List<String> {
        return listOf("VIDEO_1", "VIDEO_2")
    }

    /**
     * Without rvCaching the order is fixed: VIDEO_1, VIDEO_2, RV_BACKFILL. With it, the
     * interstitial controller's rewarded names (nulls dropped) are appended and the list is sorted
     * by raw revenue, highest first, missing units counted as 0.0.
     */
    override fun getRewardedVideoPlacementNames(): List<String> {
        val list = mutableListOf(
            "VIDEO_1",
            "VIDEO_2",
            "RV_BACKFILL"
        )
        if (AdmonMediation.instance.getFeatureController().rvCaching.isFeatureEnabled) {
            list.addAll(
                this.interstitialController.getRewardedVideoPlacementNames().filterNotNull())
            if (list.count() > 1) {
                list.sortWith(object : Comparator<String> {
                    override fun compare(placementName1: String, placementName2: String): Int {
                        // compare the second one first to get descending order
                        val adUnitData2 = getAdUnitForName(placementName2)
                        val cpmB = adUnitData2?.revenue ?: 0.0

                        val adUnitData1 = getAdUnitForName(placementName1)
                        val cpmA = adUnitData1?.revenue ?: 0.0

                        return cpmB.compareTo(cpmA)
                    }
                })
            }
        }
        for (adUnitName in list) {
            val adUnitData = getAdUnitForName(adUnitName) ?: continue
            Logger2.d("Mediation: Max:", "MaxController: getRewardedVideoPlacementNames -> "+adUnitData.name + " : " + adUnitData.revenue)
        }
        return list
    }

    /**
     * Tracks the request first, then grants consent on the platform, then tracks what the SDK
     * reports, so both the intended and the effective consent are recorded.
     */
    override fun grantConsent() {
        Logger2.d("Mediation: Max:", "MaxController: grantConsent")
        AdmonMediation.instance.getMediation().trackConsent("max_mediation", "true", "", "", "", "")
        this.maxPlatform.grantConsent()
        AdmonMediation.instance.getMediation().trackConsentSdk("max_mediation", this.maxPlatform.hasUserConsent().toString(), "", "", "", "")
    }

    /**
     * Clears the pending banner request even before SDK init, so a later onInitialized or
     * onAppResume does not show a banner the caller hid; before init it returns false without
     * touching the banner controller.
     */
    override fun hideBanner(): Boolean {
        this.bannerRequested = false
        return if (!this.sdkInitialized) false else {
            Logger2.d("Mediation: Max:", "MaxController: hideBanner")
            this.bannerController.hide()
        }
    }

    /**
     * Runs the full candidate selection, which also reports excluded networks to the inactivity
     * feature as a side effect.
     */
    fun isAdsOnInactivityAvailable(): Boolean {
        return getAdsOnInactivityPlacements().count() > 0
    }

    /**
     * Checks only the interstitial controller's own placements, without rewarded inclusion; true
     * on the first one the controller reports available.
     */
    override fun isInterstitialAdTypeAvailable(): Boolean {
        var canShow = false
        if (!this.sdkInitialized) return false
        Logger2.d("Mediation: Max:", "MaxController: isInterstitialAdTypeAvailable")
        val list = getInterstitialAdTypeNames()
        for (name in list) {
            if (this.interstitialController.isAvailable(name)) {
                canShow = true
                break
            }
        }
        return canShow
    }

    /**
     * Mirrors showInterstitialPlacement: candidates come from getInterstitialPlacementNames, and
     * each is checked on the controller matching its mediationAdType (1 interstitial, 3 rewarded).
     * Other types only log.
     */
    override fun isInterstitialPlacementAvailable(): Boolean {
        var canShow = false
        if (!this.sdkInitialized) return false
        Logger2.d("Mediation: Max:", "MaxController: isInterstitialPlacementAvailable")
        val list = getInterstitialPlacementNames()
        for (name in list) {
            val adUnitData = getAdUnitForName(name) ?: continue
            when (adUnitData.mediationAdType){
                1->{
                    if (this.interstitialController.isAvailable(name)){
                        canShow = true
                        break
                    }
                }
                3->{
                    if (this.rewardedVideoController.isAvailable(name)){
                        canShow = true
                        break
                    }
                }
                else->Logger2.e("Mediation: Max:", "isInterstitialPlacementAvailable placement not eligible")
            }
        }
        return canShow
    }

    /**
     * True when any placement with type 1 or 3 data is available, as showMidPuzzlePlacement skips
     * the unavailable ones.
     */
    override fun isMidPuzzlePlacementAvailable(): Boolean {
        if (!this.sdkInitialized) {
            Logger2.d("Mediation: Max:", "MaxController: MidPuzzleAds: SDK initialization not complete")
            return false
        }

        // Shares candidates with showMidPuzzlePlacement, so an availability answer here matches
        // what a show would try.
        val list = getMidPuzzlePlacementNames()
        Logger2.d("Mediation: Max:", "MaxController: MidPuzzleAds: placement names to check: $list")

        for (name in list) {
            val adUnitData = getAdUnitForName(name) ?: continue
            when (adUnitData.mediationAdType) {
                1 -> {
                    Logger2.d("Mediation: Max:", "MaxController: MidPuzzleAds: checking interstitial availability for: $name")
                    if (this.interstitialController.isAvailable(name)) return true
                }
                3 -> {
                    Logger2.d("Mediation: Max:", "MaxController: MidPuzzleAds: checking rewarded video availability for: $name")
                    if (this.rewardedVideoController.isAvailable(name)) return true
                }
                else -> Logger2.e("Mediation: Max:", "MaxController: MidPuzzleAds: placement not eligible: $name")
            }
        }

        Logger2.d("Mediation: Max:", "MaxController: MidPuzzleAds: no eligible placements available")
        return false
    }

    /**
     * True while any interstitial, rewarded or app-open controller reports a placement playing;
     * banners are not considered.
     */
    override fun isPlacementPlaying(): Boolean {
        return this.interstitialController.isPlacementPlaying() || this.rewardedVideoController.isPlacementPlaying() || this.appOpenController.isPlacementPlaying()
    }

    /**
     * Checks only VIDEO_1 and VIDEO_2 on the rewarded controller, ignoring backfill and cached
     * interstitial units.
     */
    override fun isRewardedVideoAdTypeAvailable(): Boolean {
        var canShow = false
        if (!this.sdkInitialized) return false
        Logger2.d("Mediation: Max:", "MaxController: isRewardedVideoAdTypeAvailable")
        val list = getRewardedVideoAdTypeNames()
        for (name in list) {
            if (this.rewardedVideoController.isAvailable(name)) {
                canShow = true
                break
            }
        }
        return canShow
    }

    /**
     * Mirrors showRewardedVideoPlacement, so interstitial-type units in the rewarded list, such as
     * RV_BACKFILL, count when the interstitial controller has them available.
     */
    override fun isRewardedVideoPlacementAvailable(): Boolean {
        var canShow = false
        if (!this.sdkInitialized) return false
        Logger2.d("Mediation: Max:", "MaxController: isRewardedVideoPlacementAvailable")
        val list = getRewardedVideoPlacementNames()
        for (name in list) {
            val adUnitData = getAdUnitForName(name) ?: continue
            when (adUnitData.mediationAdType){
                1->{
                    if (this.interstitialController.isAvailable(name)){
                        canShow = true
                        break
                    }
                }
                3->{
                    if (this.rewardedVideoController.isAvailable(name)){
                        canShow = true
                        break
                    }
                }
                else->Logger2.e("Mediation: Max:", "isRewardedVideoPlacementAvailable placement not eligible")
            }
        }
        return canShow
    }

    /**
     * Availability is decided by the screen-transition handler of the MAX feature controller once
     * the SDK has initialized.
     */
    fun isScreenTransitionAdsPlacementAvailable(): Boolean {
        if (!this.sdkInitialized) return false
        Logger2.d("Mediation: Max:", "MaxController: isScreenTransitionAdsPlacementAvailable")
        return this.featureController.getMediationStaHandler().isAnyAdAvailable()
    }

    fun isSdkInitialized(): Boolean {
        return this.sdkInitialized
    }

    /**
     * Called by onInitialized after updateAdUnits has given every controller its units.
     */
    internal fun initAdUnits() {
        Logger2.d("Mediation: Max:", "MaxController: checkAndInitAdUnits")
        this.bannerController.initialize()
        this.interstitialController.initialize()
        this.rewardedVideoController.initialize()
        // The app-open controller is initialized only when surfacing app open is eligible this
        // session or screen-transition ads are eligible; otherwise its units are never
        // initialized.
        if (this.featureController.getSurfacingAppOpen().isAppOpenAdsEligibleInTheSession || AdmonMediation.instance.getFeatureController().screenTransitionAds.featureEligibility) this.appOpenController.initialize()
    }

    internal fun initNetworks() {
        Logger2.d("Mediation: Max:", "MaxController: checkAndInitNetworks")
        // The Amazon integration is initialized only if at least one of banner, interstitial or
        // rewarded is eligible.
        if (this.amazonController.isBannerEligible() || this.amazonController.isInterstitialEligible() || this.amazonController.isRewardedVideoEligible()) this.amazonController.initialize()
    }

    /**
     * With IT caching v3, walks all units from lowest to highest revenue and reloads loaded
     * reload-listed units whose CPM (revenue ×1000) is below the IT or RV threshold, until the
     * configured count is used up. Each considered unit is tracked as ad_destroy with success
     * (reloaded) or fail.
     */
    internal suspend fun checkAndReloadInterstitials() {
        Logger2.d("Mediation: Max:", "MaxController: MaxMultipleInterstitials: checkAndReload")
        if (!this.featureController.getItCachingV3().isFeatureEnabled()) return
        val reloadPlacements = this.featureController.getItCachingV3().getReloadAdUnits()
        var remainingCount = this.featureController.getItCachingV3().getReloadAdUnitCount()
        // A zero count or empty reload list means nothing is reloaded or tracked.
        if (remainingCount == 0 || reloadPlacements.isEmpty()) return

        val itClientReloadThreshold = this.featureController.getItCachingV3().getReloadCpmThresholdForIt()
        val rvClientReloadThreshold = this.featureController.getItCachingV3().getReloadCpmThresholdForRv()

        val adUnitNamesByRevenue = this.getAdUnitMap().keys.toMutableList().apply { sortWith{name1, name2 -> compareAdUnitRevenue(name1, name2)} }
        var cpm: Double
        var threshold: Double
        var adStatus: String
        for (adUnitName in adUnitNamesByRevenue) {
            // Names not in the reload list, and listed units that are missing or not loaded, do
            // not consume the count.
            if (reloadPlacements.contains(adUnitName)) {
                val adUnit = getAdUnitForName(adUnitName)
                if (adUnit == null || !adUnit.loaded) continue
                // Any name containing INTERSTITIAL, case-insensitively, uses the IT threshold and
                // is reloaded through the interstitial controller.
                if (adUnitName.contains("INTERSTITIAL", true)){
                    cpm = adUnit.revenue*1000
                    threshold = itClientReloadThreshold
                    Logger2.d("Mediation: Max:", "MaxController: MaxMultipleInterstitials: checkAndReload: name - $adUnitName cpm - ${cpm} threshold - $threshold")
                    // Example: count 2, IT threshold 1.0, two loaded interstitial units with CPM
                    // 0.8 and 3.0 in that order: the first is reloaded (success, count 1), the
                    // second is kept (fail, count 0), and the loop stops.
                    if (cpm < threshold) {
                        this.interstitialController.reload(adUnit.name)
                        adStatus = "success"
                    } else adStatus = "fail"
                    --remainingCount
                    AdmonMediation.instance.getMediation()
                        .trackAd(
                            "multiple_interstitials",
                            "ad_destroy",
                            adStatus,
                            "ad_shown",
                            cpm.toString() + "@" + threshold,
                            adUnit.adUnitId + "@" + adUnit.name
                        )
                }
                else if ((adUnitName == "VIDEO_1" || adUnitName == "VIDEO_2") && this.featureController.getItCachingV3()
                        .isRewardedVideoInclusionEnabled()) {
                    // VIDEO_1 and VIDEO_2 count only while rewarded inclusion is enabled, and use
                    // the RV threshold and the rewarded controller; other listed names, such as
                    // RV_BACKFILL, match neither branch.
                    cpm = adUnit.revenue*1000
                    threshold = rvClientReloadThreshold
                    Logger2.d("Mediation: Max:", "MaxController: MaxMultipleInterstitials: checkAndReload: name - $adUnitName cpm - ${cpm} threshold - $threshold")
                    if (cpm < threshold) {
                        this.rewardedVideoController.reload(adUnit.name)
                        adStatus = "success"
                    } else adStatus = "fail"
                    --remainingCount
                    AdmonMediation.instance.getMediation()
                        .trackAd(
                            "multiple_interstitials",
                            "ad_destroy",
                            adStatus,
                            "ad_shown",
                            cpm.toString() + "@" + threshold,
                            adUnit.adUnitId + "@" + adUnit.name
                        )
                }
            }
            // Checked after every unit, so the loop ends as soon as the count reaches zero or
            // below.
            if (remainingCount <= 0) break
        }
    }

    /**
     * Runs once: sets consent, queues the user id update and tracks init_start before starting the
     * platform SDK, so the SDK starts with the consent already applied. SDK completion arrives
     * later through onInitialized.
     */
    override fun mediationInitialize(hasConsent: Boolean) {
        if (this.mediationInitialized) return
        Logger2.d("Mediation: Max:", "MaxController: mediationInitialize: hasConsent - $hasConsent")
        this.updateConsent(hasConsent)
        // An empty id is passed here; later calls with a real id go through the same background
        // update.
        this.updateUserIdentifier("")
        AdmonMediation.instance.getMediation()
            .trackAd(
                "", "init_start", "", "success","",
                "" + AdmonMediation.instance.getApplicationData().sessionNumOfTheDay
            )

        // Selective init starts the SDK with only this session's ad unit ids; otherwise the
        // platform initializes without a list.
        if (this.featureController.getSelectiveInit().isFeatureEnabled()){
            val adsUnitId = this.featureController.getSelectiveInit().getSessionAdUnitIds()
            Logger2.d("Mediation: Max:", "MaxController: mediationInitialize: SelectiveInit - $adsUnitId")
            this.maxPlatform.initialize(adsUnitId)
        }
        else this.maxPlatform.initialize()

        // Set only after platform initialize returns, so if that call throws, a later
        // mediationInitialize runs the whole sequence again.
        this.mediationInitialized = true
        this.featureController.getSelectiveInit().sendTracking()
    }

    /**
     * 1 when the APP_OPEN slot exists and is loaded, else 0; there is only that one app-open slot
     * name.
     */
    fun numberOfAppOpenAdUnitsLoaded(): Int {
        val adUnit: AdUnitData? = this.getAdUnitForName("APP_OPEN")
        return if (adUnit != null && adUnit.loaded) 1 else 0
    }

    /**
     * List order is banner count, interstitial count, then a fixed 3; cybeLia tracking in the
     * displayed, hidden and loaded callbacks receives it.
     */
    private fun buildAdUnitCounts(): List<Int> {
        val numberOfAdUnitsInitialised: MutableList<Int> = ArrayList()
        numberOfAdUnitsInitialised.add(this.bannerController.getNumberOfAdUnitsInitialised())
        numberOfAdUnitsInitialised.add(this.interstitialController.getNumberOfAdUnitsInitialised())
        numberOfAdUnitsInitialised.add(3)
        return numberOfAdUnitsInitialised
    }

    /**
     * Tracks the click with id, placement, waterfall and counters, then routes it: banners go
     * straight to the banner controller; other units get placement logic from the handler matching
     * their gamePlacement and the properties update from the controller that owns the id.
     */
    fun onAdClicked(adInfo: MaxAdInfo) {
        val adUnit: AdUnitData? = this.getAdUnitForAdUnitId(adInfo.adUnitId)
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxController: adUnit not present  in onAdDisplayFailed. AdUnitId - " + adInfo.adUnitId)
            return
        }
        Logger2.d("Mediation: Max:", "MaxController: Ad clicked - " + adUnit.name)

        val placementId = adUnit.adUnitId + "@" + adInfo.placement + "@" + (adInfo.waterfallName
            ?: "") + "@" + adUnit.requestCount + "@" + adUnit.gameViewRequestCount
        AdmonMediation.instance.getMediation()
            .trackAdWithAdUnit(adUnit, "click", "", adInfo.networkName, placementId)

        // Game placements: 1 interstitial, 3 rewarded video, 4 app open, 5 mid puzzle,
        // 7 screen transition, 10 ads on inactivity
        val placement: Int = adUnit.gamePlacement
        // Ids unknown to all controllers (-1) fall to the empty branch and get only the tracking
        // and feature call.
        when (getMediationTypeForAdUnit(adInfo.adUnitId)) {
            2->this.bannerController.onAdClicked(adInfo)

            1 -> {
                when (placement) {
                    3 -> this.rewardedVideoController.onAdClickedLogic(adInfo)
                    4 -> this.appOpenController.onAdClickedLogic(adInfo)
                    5 -> this.midPuzzleController.onAdClickedLogic(adInfo)
                    7 -> this.screenTransitionController.onAdClickedLogic(adInfo)
                    10 -> this.adsOnInactivityController.onAdClickedLogic(adInfo)
                    else -> this.interstitialController.onAdClickedLogic(adInfo)
                }
                // The properties call always goes to the owning controller, even when another
                // handler ran the placement logic.
                this.interstitialController.onAdClickedProperties(adInfo)
            }

            // Rewarded-owned units have no placement 7 case, so a rewarded unit at placement 7 is
            // handled by the rewarded controller.
            3 -> {
                when (placement) {
                    1 -> this.interstitialController.onAdClickedLogic(adInfo)
                    10 -> this.adsOnInactivityController.onAdClickedLogic(adInfo)
                    4 -> this.appOpenController.onAdClickedLogic(adInfo)
                    5 -> this.midPuzzleController.onAdClickedLogic(adInfo)
                    else -> this.rewardedVideoController.onAdClickedLogic(adInfo)
                }
                this.rewardedVideoController.onAdClickedProperties(adInfo)
            }

            4 -> {
                when (placement) {
                    1 -> this.interstitialController.onAdClickedLogic(adInfo)
                    3 -> this.rewardedVideoController.onAdClickedLogic(adInfo)
                    7 -> this.screenTransitionController.onAdClickedLogic(adInfo)
                    10 -> this.adsOnInactivityController.onAdClickedLogic(adInfo)
                    else -> this.appOpenController.onAdClickedLogic(adInfo)
                }
                this.appOpenController.onAdClickedProperties(adInfo)
            }
            else -> {}
        }

        // Units at gamePlacement 2 are not reported to the feature controller.
        if (adUnit.gamePlacement != 2) AdmonMediation.instance.getFeatureController()
            .onAdClicked(adUnit, 1)
    }

    /**
     * Only banner-owned units are forwarded; other formats just log.
     */
    fun onAdCollapsed(adInfo: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxController: Ad collapsed - " + adInfo.placement)
        if (getMediationTypeForAdUnit(adInfo.adUnitId) == 2) this.bannerController.onAdCollapsed(adInfo)
    }

    /**
     * Tracks view_fail with timing and trimmed error, tells the feature controller, then routes by
     * owning controller and gamePlacement the same way as onAdClicked.
     */
    fun onAdDisplayFailed(adInfo: MaxAdInfo, error: String) {
        val adUnit: AdUnitData? = this.getAdUnitForAdUnitId(adInfo.adUnitId)
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxController: adUnit not present  in onAdDisplayFailed. AdUnitId - " + adInfo.adUnitId)
            return
        }
        Logger2.d("Mediation: Max:", "MaxController: Ad view failed - " + adUnit.name)

        val eventData = adUnit.adTimeSinceLoad.toString() + "@" + adUnit.adTimeSinceView + "@" + adUnit.adTimeSinceGameViewRequest
        val networkInfo = adInfo.networkName + "@" + AdUtils.trimError(error)
        val placementId = adUnit.adUnitId + "@" + adInfo.placement + "@" + (adInfo.waterfallName
            ?: "") + "@" + adUnit.requestCount + "@" + adUnit.gameViewRequestCount
        AdmonMediation.instance.getMediation()
            .trackAdWithAdUnit(adUnit, "view_fail", eventData, networkInfo, placementId)
        AdmonMediation.instance.getFeatureController().onAdDisplayFailed(adUnit)

        val placement: Int = adUnit.gamePlacement

        when (this.getMediationTypeForAdUnit(adInfo.adUnitId)) {

            2 -> this.bannerController.onAdDisplayFailed(adInfo, error)

            1 -> {
                when (placement) {
                    3 -> this.rewardedVideoController.onAdDisplayFailedLogic(adInfo, error)
                    4 -> this.appOpenController.onAdDisplayFailedLogic(adInfo, error)
                    5 -> this.midPuzzleController.onAdDisplayFailedLogic(adInfo, error)
                    7 -> this.screenTransitionController.onAdDisplayFailedLogic(adInfo, error)
                    10 -> this.adsOnInactivityController.onAdDisplayFailedLogic(adInfo, error)
                    else -> this.interstitialController.onAdDisplayFailedLogic(adInfo, error)
                }
                this.interstitialController.onAdDisplayFailedProperties(adInfo)
            }

            3 -> {

                when (placement) {
                    1 -> this.interstitialController.onAdDisplayFailedLogic(adInfo, error)
                    10 -> this.adsOnInactivityController.onAdDisplayFailedLogic(adInfo, error)
                    4 -> this.appOpenController.onAdDisplayFailedLogic(adInfo, error)
                    5 -> this.midPuzzleController.onAdDisplayFailedLogic(adInfo, error)
                    else -> this.rewardedVideoController.onAdDisplayFailedLogic(adInfo, error)
                }

                this.rewardedVideoController.onAdDisplayFailedProperties(adInfo)
            }

            4 -> {
                when (placement) {
                    1 -> this.interstitialController.onAdDisplayFailedLogic(adInfo, error)
                    3 -> this.rewardedVideoController.onAdDisplayFailedLogic(adInfo, error)
                    7 -> this.screenTransitionController.onAdDisplayFailedLogic(adInfo, error)
                    10 -> this.adsOnInactivityController.onAdDisplayFailedLogic(adInfo, error)
                    else -> this.appOpenController.onAdDisplayFailedLogic(adInfo, error)
                }
                this.appOpenController.onAdDisplayFailedProperties(adInfo)
            }
        }
        // Resets the multiplier that showAnyStaAvailable may have set, so a failed show does not
        // carry it into later impressions.
        adUnit.showMultiplier = 1.0
    }

    /**
     * Tracks the view (not for banner-type units), pauses audio and inactivity on iOS, routes the
     * display to placement logic and owner properties, and records display state for the later
     * hidden callback.
     */
    fun onAdDisplayed(maxAd: MaxAdInfo) {
        val adUnit: AdUnitData? = this.getAdUnitForAdUnitId(maxAd.adUnitId)
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxController: adUnit not present  in onAdDisplayed. AdUnitId - " + maxAd.adUnitId)
            return
        }
        Logger2.d("Mediation: Max:", "MaxController: Ad view - " + adUnit.name)
        val mediationAdType = adUnit.mediationAdType

        if (mediationAdType != 2) {
            val eventData = adUnit.adTimeSinceLoad.toString() + "@" + adUnit.adTimeSinceView + "@" + adUnit.adTimeSinceGameViewRequest
            val networkInfo = maxAd.networkName + "@" + (maxAd.revenue*1000)
            val placementId = adUnit.adUnitId + "@" + maxAd.placement + "@" + (maxAd.waterfallName ?: "") + "@" + adUnit.requestCount + "@" + adUnit.gameViewRequestCount
            AdmonMediation.instance.getMediation().trackAdWithAdUnit(adUnit, "view", eventData, networkInfo, placementId)
        }

        // On iOS a full-screen ad pauses app audio; inactivity ads (placement 10) do not pause the
        // inactivity feature, whose own ad is the one being shown.
        if (AdUtils.isIOS() && adUnit.mediationAdType != 2) {
            AdmonMediation.instance.getAudioMediation().onAppPause()
            if (adUnit.gamePlacement != 10){
                AdmonMediation.instance.getFeatureController().adsOnInactivity.onAppPause()
            }
        }
        AdmonMediation.instance.getFeatureController().onAdDisplayed(adUnit)

        val mediationType = this.getMediationTypeForAdUnit(maxAd.adUnitId)
        val placement: Int = adUnit.gamePlacement
        when (mediationType) {
            1 -> {
                when (placement) {
                    3 -> this.rewardedVideoController.onAdDisplayedLogic(maxAd)
                    4 -> this.appOpenController.onAdDisplayedLogic(maxAd)
                    5 -> this.midPuzzleController.onAdDisplayedLogic(maxAd)
                    7 -> this.screenTransitionController.onAdDisplayedLogic(maxAd)
                    10 -> this.adsOnInactivityController.onAdDisplayedLogic(maxAd)
                    else -> this.interstitialController.onAdDisplayedLogic(maxAd)
                }
                this.interstitialController.onAdDisplayedProperties(maxAd)
            }

            3 -> {
                when (placement) {
                    1 -> this.interstitialController.onAdDisplayedLogic(maxAd)
                    10 -> this.adsOnInactivityController.onAdDisplayedLogic(maxAd)
                    4 -> this.appOpenController.onAdDisplayedLogic(maxAd)
                    5 -> this.midPuzzleController.onAdDisplayedLogic(maxAd)
                    else -> this.rewardedVideoController.onAdDisplayedLogic(maxAd)
                }
                this.rewardedVideoController.onAdDisplayedProperties(maxAd)
            }

            4 -> {
                when (placement) {
                    1 -> this.interstitialController.onAdDisplayedLogic(maxAd)
                    3 -> this.rewardedVideoController.onAdDisplayedLogic(maxAd)
                    7 -> this.screenTransitionController.onAdDisplayedLogic(maxAd)
                    10 -> this.adsOnInactivityController.onAdDisplayedLogic(maxAd)
                    else -> this.appOpenController.onAdDisplayedLogic(maxAd)
                }
                this.appOpenController.onAdDisplayedProperties(maxAd)
            }
            else -> {}
        }

        // Only interstitial and rewarded-owned units send start tracking; app-open units do not.
        if (mediationType == 1 || mediationType == 3) {
            val adTypeName = AdUtils.getTrackAdType(adUnit.mediationAdType)
            AdmonMediation.instance.getFeatureController().aldaVel.sendTracking(adTypeName, "start")
            AdmonMediation.instance.getFeatureController().cybeLia.sendTracking(adUnit, "view", this.buildAdUnitCounts())
        }

        // Track interstitial display state
        if (adUnit.gamePlacement == 1) {
            // A new display clears the hidden flag so exactly one hidden logic run is allowed for
            // it.
            this.interstitialDisplayed = true
            this.interstitialHidden = false
            this.pendingMaxAd = maxAd
        }

        // Track rewarded ad display state
        if (adUnit.gamePlacement == 3) {
            this.rewardedDisplayed = true
            this.rewardedHidden = false
            this.pendingMaxAd = maxAd
        }

        // Screen-transition displays also notify the screen-transition feature.
        if (adUnit.gamePlacement == 7){
            AdmonMediation.instance.getFeatureController().screenTransitionAds.onAdDisplayed()
        }
    }

    fun onAdExpanded(adInfo: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxController: Ad expanded - " + adInfo.placement)
        if (getMediationTypeForAdUnit(adInfo.adUnitId) == 2) this.bannerController.onAdExpanded(adInfo)
    }

    /**
     * Tracks close with force-close info, resumes audio on iOS, runs hidden logic for the unit's
     * placement, resets time-since-last counters, and for interstitial and rewarded placements
     * triggers a reload check and an availability update.
     */
    fun onAdHidden(adInfo: MaxAdInfo) {
        val adUnit: AdUnitData? = this.getAdUnitForAdUnitId(adInfo.adUnitId)
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxController: adUnit not present  in onAdHidden. AdUnitId - " + adInfo.adUnitId)
            return
        }
        Logger2.d("Mediation: Max:", "MaxController: Ad hidden - " + adUnit.name)
        Logger2.d(
            "Mediation: Max:",
            "ForceClose MaxController: Ad hidden - " + adUnit.name
        )

        // eventData is "<forced>@<time since view>"; when force-close V2 caused it, the close type
        // is appended as a third field.
        val forceClosed = AdmonMediation.instance.getFeatureController().forceClose.didForceCloseAd() || AdmonMediation.instance.getFeatureController().forceCloseV2.getDidForceCloseAd()
        var eventData = forceClosed.toString() +"@"+ adUnit.adTimeSinceView
        if (AdmonMediation.instance.getFeatureController().forceCloseV2.getDidForceCloseAd()) eventData = eventData + "@" + AdmonMediation.instance.getFeatureController().forceCloseV2.getAdCloseType()

        // Unlike the other callbacks, the close identifier also ends with the unit name.
        val placementId = adUnit.adUnitId + "@" + adInfo.placement + "@" + (adInfo.waterfallName
            ?: "") + "@" + adUnit.requestCount + "@" + adUnit.gameViewRequestCount + "@" + adUnit.name
        AdmonMediation.instance.getMediation()
            .trackAdWithAdUnit(adUnit, "close", eventData, adInfo.networkName, placementId)
        if (AdUtils.isIOS()){
            AdmonMediation.instance.getAudioMediation().onAppResume()
            if (adUnit.gamePlacement != 10){
                AdmonMediation.instance.getFeatureController().adsOnInactivity.onAppResume()
            }
        }

        val mediationAdType = this.getMediationTypeForAdUnit(adInfo.adUnitId)
        if (mediationAdType == 1 || mediationAdType == 3) {
            val adTypeName = AdUtils.getTrackAdType(adUnit.mediationAdType)
            AdmonMediation.instance.getFeatureController().aldaVel.sendTracking(adTypeName, "end")
            AdmonMediation.instance.getFeatureController().cybeLia
                .sendTracking(adUnit, "close", this.buildAdUnitCounts())
        }

        val placement: Int = adUnit.gamePlacement
        when (mediationAdType) {
            1 -> {
                when (placement) {
                    // An interstitial-owned unit shown at placement 3 grants the reward here,
                    // because onUserRewarded only runs reward logic for rewarded-owned units; the
                    // hidden flag stops a second reward if onAppResume already handled it.
                    3 -> {
                        if (!this.rewardedHidden) {
                            this.rewardedVideoController.onUserRewardedLogic(adInfo)
                            this.rewardedVideoController.onAdHiddenLogic(adInfo)
                            this.rewardedHidden = true
                        }
                        this.updateTimeSinceLastRV(0)
                    }
                    4 -> {this.appOpenController.onAdHiddenLogic(adInfo);this.updateTimeSinceLastAO(0)}
                    5 -> {this.midPuzzleController.onAdHiddenLogic(adInfo);this.updateTimeSinceLastMP(0)}
                    7 -> {this.screenTransitionController.onAdHiddenLogic(adInfo);this.updateTimeSinceLastSTA(0)}
                    10 -> this.adsOnInactivityController.onAdHiddenLogic(adInfo)
                    else -> {
                        // Interstitial-owned units at placements other than 3, 4, 5, 7 and 10 go
                        // through the guarded interstitial hidden logic, but the IT counter is
                        // reset only for placement 1.
                        if (!this.interstitialHidden) {
                            this.interstitialController.onAdHiddenLogic(adInfo)
                            this.interstitialHidden = true
                        }
                        if (placement == 1) this.updateTimeSinceLastIT(0)
                    }
                }
                // Owner properties run on every hidden callback, even when the guarded logic above
                // was skipped.
                this.interstitialController.onAdHiddenProperties(adInfo)
            }

            3 -> {
                when (placement) {
                    1 -> {
                        if (!this.interstitialHidden) {
                            this.interstitialController.onAdHiddenLogic(adInfo)
                            this.interstitialHidden = true
                        }
                        this.updateTimeSinceLastIT(0)
                    }
                    10 -> this.adsOnInactivityController.onAdHiddenLogic(adInfo)
                    4 -> {this.appOpenController.onAdHiddenLogic(adInfo);this.updateTimeSinceLastAO(0)}
                    5 -> {this.midPuzzleController.onAdHiddenLogic(adInfo);this.updateTimeSinceLastMP(0)}
                    else -> {
                        if (!this.rewardedHidden) {
                            this.rewardedVideoController.onAdHiddenLogic(adInfo)
                            this.rewardedHidden = true
                        }
                        if (placement == 3) this.updateTimeSinceLastRV(0)
                    }
                }
                this.rewardedVideoController.onAdHiddenProperties(adInfo)
            }

            4 -> {
                when (placement) {
                    1 -> {
                        if (!this.interstitialHidden) {
                            this.interstitialController.onAdHiddenLogic(adInfo)
                            this.interstitialHidden = true
                        }
                        this.updateTimeSinceLastIT(0)
                    }
                    // App-open-owned units shown at placement 3 also grant the reward here, for
                    // the same reason as the interstitial case.
                    3 -> {
                        if (!this.rewardedHidden) {
                            this.rewardedVideoController.onUserRewardedLogic(adInfo)
                            this.rewardedVideoController.onAdHiddenLogic(adInfo)
                            this.rewardedHidden = true
                        }
                        this.updateTimeSinceLastRV(0)
                    }
                    7 -> {this.screenTransitionController.onAdHiddenLogic(adInfo);this.updateTimeSinceLastSTA(0)}
                    10 -> this.adsOnInactivityController.onAdHiddenLogic(adInfo)
                    else -> {
                        this.appOpenController.onAdHiddenLogic(adInfo)
                        if (placement == 4) this.updateTimeSinceLastAO(0)
                    }
                }
                this.appOpenController.onAdHiddenProperties(adInfo)
            }

            else -> {}
        }

        // Cleared after routing so a later onAppResume cannot replay hidden logic for this ad.
        this.pendingMaxAd = null
        var checkReloadForITAddTypes = false

        // The reload check runs on a background coroutine, so it may finish after this method
        // returns.
        if (placement == 1) {
            TaskScheduler.launchDefault({ this@MaxMediationController.checkAndReloadInterstitials() })
            checkReloadForITAddTypes = true
        }

        // After an interstitial or rewarded close, listeners get fresh availability for both
        // formats.
        if (checkReloadForITAddTypes || placement == 3) {
            val isInters = AdmonMediation.instance.getMediation().isInterstitialAvailable(false)
            val isRv = AdmonMediation.instance.getMediation().isRewardedVideoAvailable(false)
            AdmonMediation.instance.getMediationListeners()?.onAdAvailabilityChanged(isInters, isRv)
        }
        AdmonMediation.instance.getFeatureController().onAdHidden(adUnit)
        // Resets any screen-transition multiplier set before the show.
        adUnit.showMultiplier = 1.0
    }

    /**
     * Tracks load_fail with request and load timing, tells the external flow logic the request
     * failed, routes the failure to the owning controller, and finally tells the feature
     * controller by unit name.
     */
    fun onAdLoadFailed(adUnitId: String, error: String, errorCode: String?) {
        val adUnit: AdUnitData? = this.getAdUnitForAdUnitId(adUnitId)
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxController: adUnit not present  in onAdLoadFailed. AdUnitId - $adUnitId")
            return
        }
        Logger2.d("Mediation: Max:", "MaxController: Ad load failed - " + adUnit.name + " Error - " + error)
        val timing = adUnit.adTimeSinceRequest.toString() + "@" + adUnit.adTimeSinceLoad.toString()
        val networkInfo = AdUtils.trimError(error)
        // The empty field between the two "@" is the placement slot, which a failed load does not
        // have; the error code follows it.
        val placementId = adUnit.adUnitId + "@" + "@" + (errorCode ?: "") + "@" + adUnit.requestCount
        AdmonMediation.instance.getMediation()
            .trackAdWithAdUnit(adUnit, "load_fail", timing, networkInfo, placementId)
        ExternalFlowHandler.instance.fireRequestTrackingForExternalFlowLogic(adUnit.mediationAdType, adUnit.adUnitId, false)

        // Ids owned by no controller (-1) are tracked but not routed.
        when (this.getMediationTypeForAdUnit(adUnitId)) {
            2 -> this.bannerController.onAdLoadFailed(adUnitId, error)
            1 -> this.interstitialController.onAdLoadFailed(adUnitId, error, errorCode)
            3 -> this.rewardedVideoController.onAdLoadFailed(adUnitId, error, errorCode)
            4 -> this.appOpenController.onAdLoadFailed(adUnitId, error, errorCode)
        }
        AdmonMediation.instance.getFeatureController().onAdLoadFailed(adUnit.name)
    }

    /**
     * Tracks the load (not for banner-type units), counts it for the custom adapter and the
     * external flow, routes it to the owning controller, then informs the feature controller.
     * Under automation the stored revenue is zeroed and loads may be delayed or have their network
     * name replaced.
     */
    fun onAdLoaded(maxAd: MaxAdInfo) {
        val adUnit: AdUnitData? = this.getAdUnitForAdUnitId(maxAd.adUnitId)
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxController: adUnit not present in onAdLoaded. AdUnitId - " + maxAd.adUnitId)
            return
        }
        Logger2.d("Mediation: Max:", "MaxController: Ad loaded - " + adUnit.name)
        Logger2.d("Mediation: Max:", "ForceClose MaxController: Ad loaded - " + adUnit.name + " network = " + adUnit.loadedNetwork)

        if (AdmonMediation.instance.isAutomationRunning()) {
            adUnit.revenue = 0.0
            // When automation asks to delay this unit, the whole callback is rescheduled after the
            // given seconds (×1000 ms) and returns before any tracking or routing; the rescheduled
            // call runs all checks again.
            if (AutomationData.instance.getShouldDelayBanner(adUnit)) {
                val secondsToLoadAfter = AutomationData.instance.getDelayTimeForBanner(adUnit)
                if (secondsToLoadAfter > 0) {
                    Logger2.e(
                        "Automation:",
                        "LoadAfter: scheduling load call after " + secondsToLoadAfter + " secs adunit name = " + adUnit.name
                    )
                    TaskScheduler.scheduleTask({ this.onAdLoaded(maxAd) }, secondsToLoadAfter * 1000L)
                    return
                }
            }
        }

        if (adUnit.mediationAdType != 2) {
            val timing = adUnit.adTimeSinceRequest.toString() + "@" + adUnit.adTimeSinceLoad
            val networkInfo = maxAd.networkName + "@" + AdUtils.formatStringDouble(maxAd.revenue*1000,"%.6f")
            // The load identifier uses the network placement rather than the SDK placement used by
            // view and click events.
            val placementId = adUnit.adUnitId + "@" + maxAd.networkPlacement + "@" + (maxAd.waterfallName
                ?: "") + "@" + adUnit.requestCount
            AdmonMediation.instance.getMediation()
                .trackAdWithAdUnit(adUnit, "load", timing, networkInfo, placementId)
        }
        CustomAdapter.instance.incrementLoadCountForAdUnit(adUnit.adUnitId)
        ExternalFlowHandler.instance.fireRequestTrackingForExternalFlowLogic(adUnit.mediationAdType, adUnit.adUnitId, true)

        val mediationType = this.getMediationTypeForAdUnit(maxAd.adUnitId)
        when (mediationType) {
            2 -> this.bannerController.onAdLoaded(maxAd)
            1 -> this.interstitialController.onAdLoaded(maxAd)
            3 -> this.rewardedVideoController.onAdLoaded(maxAd)
            4 -> this.appOpenController.onAdLoaded(maxAd)
        }

        if (mediationType == 1 || mediationType == 3) {
            AdmonMediation.instance.getFeatureController().cybeLia.sendTracking(adUnit, "load", this.buildAdUnitCounts())
        }
        if (AdmonMediation.instance.isAutomationRunning()) {
            // The automation network name is written after the controller handled the load,
            // overriding loadedNetwork for later exclusion and tracking.
            if (AutomationData.instance.getNetworkName(adUnit).length > 0) adUnit.loadedNetwork = AutomationData.instance.getNetworkName(adUnit)
        }

        AdmonMediation.instance.getFeatureController().onAdLoaded(adUnit.name)
    }

    /**
     * Tracks request_start for non-banner units; the identifier leaves placement and waterfall
     * fields empty, then gives the request count.
     */
    fun onAdRequestStarted(adUnitId: String) {
        val adUnit: AdUnitData? = this.getAdUnitForAdUnitId(adUnitId)
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxController: adUnit not present  in onAdRequestStarted. AdUnitId - $adUnitId")
            return
        }
        Logger2.d("Mediation: Max:", "MaxController: Ad request started - " + adUnit.name + " - " + adUnit.requestCount.toString())
        if (adUnit.mediationAdType != 2) {
            val placementId = adUnit.adUnitId + "@" + "@" + "@" + adUnit.requestCount
            AdmonMediation.instance.getMediation().trackAdWithAdUnit(adUnit, "request_start", "success","",placementId)
        }

        AdmonMediation.instance.getFeatureController().onAdRequest(adUnit.name)
    }

    /**
     * Handles an impression's revenue: resolves the real revenue for custom adapters, tracks ILRD
     * and view-CPM events, feeds impression revenue to both feature controllers, schedules a
     * banner no_ad check, and finally reports the revenue to mediation listeners.
     */
    fun onAdRevenuePaid(maxAd: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxController: ILRD: Ad Revenue Paid - " + maxAd.placement)
        val adUnit = this.getAdUnitForAdUnitId(maxAd.adUnitId)

        if (adUnit == null){
            Logger2.e("Mediation: Max:", "AdUnit is null in onAdRevenuePaid")
            return
        }

        // This local copy, possibly replaced by an automation CPM, is what the feature controllers
        // and listeners receive; the custom adapter correction below rewrites maxAd.revenue
        // instead, which ILRD and the multiple-interstitial event read.
        var revenue = maxAd.revenue

        if (AdmonMediation.instance.isAutomationRunning()) {
            if (AutomationData.instance.getAdUnitCpm(adUnit).length > 0
            ) revenue = AutomationData.instance.getAdUnitCpm(adUnit).toDouble() / 1000
            AutomationData.instance.onAdLoadedForHistoricalCpm(adUnit, revenue * 1000)
        }

        val mediationAdType = this.getMediationTypeForAdUnit(maxAd.adUnitId)
        val eventType = AdUtils.getTrackAdType(adUnit.mediationAdType)

        var untrackedNetwork = ""
        // For custom adapter impressions the actual shown network is appended to the network name
        // and then reset, so each shown network is reported for one impression only.
        if (maxAd.networkName.lowercase().contains("psmaxcustomadapter")) {
            maxAd.revenue = this.getActualRevenueForCustomAdapter(mediationAdType, maxAd.networkName.lowercase(), maxAd.revenue)
            untrackedNetwork = ExternalFlowHandler.instance.getNetworkShown(mediationAdType)
            ExternalFlowHandler.instance.resetNetworkShown(mediationAdType)
        }
        ExternalFlowHandler.instance.handleAdShownEvent(adUnit.name, maxAd.networkName)

        val adTypeName = if (untrackedNetwork.isEmpty()) maxAd.networkName else maxAd.networkName + "@" + untrackedNetwork
        val encryptedCpm = maxAd.encryptedCpm ?: ""
        // The ILRD network name is "<network>.<screen>" plus the placement suffix from
        // getAdTypeSuffix. Example: an interstitial-owned unit at placement 5 gets
        // ".mid_interstitial".
        val networkName = adTypeName + "." + AdmonMediation.instance.getApplicationData().screen + this.getAdTypeSuffix(adUnit)
        // An encrypted CPM, when present, is sent instead of the plain revenue.
        val cpm = if (encryptedCpm.isEmpty()) "" + maxAd.revenue else encryptedCpm
        AdmonMediation.instance.getMediation().trackILRD(maxAd.networkPlacement, maxAd.placement, maxAd.adUnitId, networkName, (maxAd.adReviewCreativeId ?: ""), cpm)

        when (mediationAdType) {
            // Every full-screen owner type (1, 3, 4) gets the sectioned view-CPM event; banners do
            // not.
            1, 3, 4 -> this.trackInterstitialViewCpm(adUnit, maxAd)
        }
        if (featureController.getItCachingV3().isFeatureEnabled() && adUnit.gamePlacement==1)
            trackMultipleInterstitialsViewCpm(adUnit, maxAd)

        AdmonMediation.instance.getFeatureController()
            .onImpressionReceived(adUnit, revenue, 1, adUnit.showMultiplier)
        this.featureController.onImpressionReceived(mediationAdType, revenue)
        // For banner-type units a no_ad event is scheduled 30 seconds later and sent only if the
        // banner controller's time since load for the unit is at least 30 by then.
        if (adUnit.mediationAdType == 2){
            TaskScheduler.scheduleTask({
                if (bannerController.getAdTimeSinceLoad(adUnit) < 30L) return@scheduleTask
                AdmonMediation.instance.getMediation().trackAdWithAdUnit(adUnit, "no_ad", adUnit.adTimeSinceLoad.toString(), "", "")
            }, 30000L) {error -> handleNoAdTrackingError(error)}
        }
        if (mediationAdType == 2) this.bannerController.onAdRevenuePaid(maxAd)

        // Records the ad type and time of this view as the app's last ad view.
        AdmonMediation.instance.getApplicationData().setLastAdViewName(eventType)
        AdmonMediation.instance.getApplicationData().setLastAdViewTime()

        // Listeners get the SDK placement when it is a valid string, otherwise the unit name, and
        // revenue formatted with "%.12f".
        val adName = if (AdUtils.isValidString(maxAd.placement)) maxAd.placement else adUnit.name
        val placement = maxAd.formatLabel ?: ""
        AdmonMediation.instance.getMediationListeners()
            ?.onAdRevenuePaid(adName, maxAd.adUnitId, maxAd.networkName, maxAd.networkPlacement,
                AdUtils.formatStringDouble(revenue, "%.12f"), placement, adUnit.mediationSource)
    }

    /**
     * Pauses the feature controller and banners only; full-screen controllers are not paused here.
     */
    override fun onAppPause() {
        this.featureController.appPause()
        this.bannerController.appPause()
    }

    /**
     * On resume, a pending banner request is replayed before the banner controller resumes, an
     * app-open ad may be shown, and on Android a lost hidden callback for the last interstitial or
     * rewarded display is handled.
     */
    override fun onAppResume() {
        this.featureController.appResume()
        this.showBannerIfRequested()
        this.bannerController.appResume()

        // App open is shown only when game status allows it, the session is eligible and the
        // surfacing feature allows a show now.
        if (AdmonMediation.instance.getAdmonConfig().getGameStatusToShowAppOpen() && this.featureController.getSurfacingAppOpen().isAppOpenAdsEligibleInTheSession && this.featureController.getSurfacingAppOpen().canShowAppOpen()) this.showAppOpen()
        // Reset screen after app pause when app resumes
        AdmonMediation.instance.getMediation().getMediationData().setScreenAfterAppPause("")

        // The interstitial case is checked first, and only one of the two is handled per resume;
        // each needs pendingMaxAd, which onAdHidden clears once the real callback has arrived.
        if (AdUtils.isAndroid()){
            if (this.interstitialDisplayed && !this.interstitialHidden){
                if (this.pendingMaxAd != null) {
                    this.interstitialController.onAdHiddenLogic(this.pendingMaxAd!!)
                    this.interstitialHidden = true
                }
            }
            else if (this.rewardedDisplayed && !this.rewardedHidden){
                if (this.pendingMaxAd != null) {
                    this.rewardedVideoController.onAdHiddenLogic(this.pendingMaxAd!!)
                    this.rewardedHidden = true
                }
            }
        }
        if (this.isPlacementPlaying() && !this.interstitialController.isPlacementPlaying() && !this.rewardedVideoController.isPlacementPlaying()){
            this.appOpenController.isPlacementPlaying()
        }
    }

    /**
     * Tracks the creative for the unit; unknown ids only log.
     */
    fun onCreativeIdGenerated(creativeId: String, adInfo: MaxAdInfo) {
        val adUnit = this.getAdUnitForAdUnitId(adInfo.adUnitId)
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxController: adUnit not present  in onCreativeIdGenerated. AdUnitId - " + adInfo.adUnitId)
            return
        }
        Logger2.d("Mediation: Max:", "MaxController: onCreativeIdGenerated " + creativeId)
        AdmonMediation.instance.getMediation().trackCreativeWithAdUnit(adUnit, adInfo.adReviewCreativeId?:"", adInfo.networkName, adInfo.networkPlacement, "", "" + adInfo.revenue)
    }

    /**
     * Runs when the MAX SDK finishes starting: tracks init and consent state, initializes
     * networks, registers and initializes ad units, marks the SDK ready, replays any banner
     * request made earlier, and may load custom adapter data.
     */
    fun onInitialized() {
        Logger2.d("Mediation: Max:", "MaxController: Ad SDK initialization finished")

        val runtimeDownloadTime = AdmonMediation.instance.getMediation().getMediationData().getRuntimeDownloadTime()
        val sessionNumOfTheDay = "" + AdmonMediation.instance.getApplicationData().sessionNumOfTheDay
        // "true@<time>" when a runtime download time above zero was recorded, otherwise "false@0"
        // or the stored non-positive value.
        val initTimeInfo = (runtimeDownloadTime > 0L).toString() + "@" + runtimeDownloadTime
        AdmonMediation.instance.getMediation().trackAd("", "init_callback", initTimeInfo, "success", "", sessionNumOfTheDay)

        val consentInfo = this.maxPlatform.hasUserConsent().toString() + "@" + true
        val donotSellInfo = (!this.maxPlatform.isDoNotSell).toString() + "@" + true
        AdmonMediation.instance.getMediation().trackAd("", "consent", consentInfo, donotSellInfo, "", "")

        this.initNetworks()
        this.updateAdUnits()
        this.initAdUnits()
        // Set only after ad units are registered and initialized, so the show and availability
        // calls, which all check this flag, never run against empty controllers.
        this.sdkInitialized = true
        // A showBanner call made before init returned true without showing anything; this is where
        // that request takes effect.
        this.showBannerIfRequested()
        val bannerName = AdmonMediation.instance.getMediation().getMediationConfig().getBannerVariant()
        val itName = AdmonMediation.instance.getMediation().getMediationConfig().getInterstitialVariant()
        val ousName = AdmonMediation.instance.getMediation().getMediationConfig().getVideoVariant()
        // Custom adapter data loads only with the feature enabled, using the configured banner,
        // interstitial and video variant names and the current consent status.
        if (AdmonMediation.instance.getAdmonConfig().featureCustomAdapterEnabled()){
            CustomAdapter.instance.loadCustomAdapterData(AdmonMediation.instance.getAdmonConfig().gameId(),
                AdUtils.getEnvString(), AdmonMediation.instance.getApplicationData().firstSessionOfTheDay, bannerName, itName, ousName, AdmonMediation.instance.getMediation().getConsentStatus())
        }
    }

    fun onPuzzleClear() {
        this.featureController.onPuzzleClear()
    }

    /**
     * Reward logic runs only for rewarded-owned units. Placements 1, 4, 7 and 10 skip it because
     * those shows are not rewarded; other owner types are rewarded in onAdHidden instead. Owner
     * properties and the feature controller are always updated.
     */
    fun onUserRewarded(adInfo: MaxAdInfo) {
        val adUnit: AdUnitData? = this.getAdUnitForAdUnitId(adInfo.adUnitId)
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxController: adUnit not present  in onUserRewarded. AdUnitId - " + adInfo.adUnitId)
            return
        }
        Logger2.d("Mediation: Max:", "MaxController: User rewarded - " + adUnit.name)
        val mediationAdType = this.getMediationTypeForAdUnit(adInfo.adUnitId)
        val placement: Int = adUnit.gamePlacement

        if (mediationAdType == 3) {
            when (placement) {
                1, 4, 7, 10 -> {}
                else -> this.rewardedVideoController.onUserRewardedLogic(adInfo)
            }
            this.rewardedVideoController.onUserRewardedProperties(adInfo)
        }
        AdmonMediation.instance.getFeatureController().onUserRewarded()
    }

    /**
     * Takes the inactivity feature's eligible names, reports the networks being excluded, drops
     * every unit that is not loaded or is on an excluded network, and sorts the rest by adjusted
     * CPM, highest first.
     */
    internal fun getAdsOnInactivityPlacements():List<String>{
        val adUnits = AdmonMediation.instance.getFeatureController().adsOnInactivity.getEligibleAdUnits().toMutableList()
        val excludedNetworks = AdmonMediation.instance.getFeatureController().adsOnInactivity.getExcludeNetworks()
        // Excluded networks of loaded units are joined by "@" and handed to the feature, even when
        // the result is empty.
        var excNws:String = ""
        for (au in adUnits){
            val adUnitData = getAdUnitForName(au)
            if (adUnitData!= null && adUnitData.loaded){
                if (excludedNetworks.contains(AdUtils.sanitizeData(adUnitData.loadedNetwork.lowercase()))){
                    if (excNws.isNotEmpty()) excNws += "@"
                    excNws += adUnitData.loadedNetwork
                }
            }
        }
        AdmonMediation.instance.getFeatureController().adsOnInactivity.setExcludedNetworks(excNws)
        adUnits.removeAll { isLoadedInNetworkList(excludedNetworks, it) }
        val appOpenMultiplier = AdmonMediation.instance.getFeatureController().adsOnInactivity.getAoMultiplier()
        val videoMultiplier = AdmonMediation.instance.getFeatureController().adsOnInactivity.getViMultiplier()
        val rewardedMultiplier = AdmonMediation.instance.getFeatureController().adsOnInactivity.getRvMultiplier()
        // Adjusted CPM: RV_BACKFILL uses the VI multiplier, other app-open units the AO
        // multiplier, rewarded units the RV multiplier, and anything else raw cpm. Example:
        // backfill cpm 2.0 × 1.2 = 2.4 sorts ahead of an interstitial at 2.2.
        adUnits.sortWith(object : Comparator<String> {
            override fun compare(a: String, b: String): Int {
                // compare b to get descending
                val adUnitData2 = getAdUnitForName(b)
                val cpmB = when {
                    adUnitData2 == null -> 0.0
                    adUnitData2.name == "RV_BACKFILL" -> adUnitData2.cpm * videoMultiplier
                    adUnitData2.mediationAdType == 4 -> adUnitData2.cpm * appOpenMultiplier
                    adUnitData2.mediationAdType == 3 -> adUnitData2.cpm * rewardedMultiplier
                    else -> adUnitData2.cpm
                }

                val adUnitData1 = getAdUnitForName(a)
                val cpmA = when {
                    adUnitData1 == null -> 0.0
                    adUnitData1.name == "RV_BACKFILL" -> adUnitData1.cpm * videoMultiplier
                    adUnitData1.mediationAdType == 4 -> adUnitData1.cpm * appOpenMultiplier
                    adUnitData1.mediationAdType == 3 -> adUnitData1.cpm * rewardedMultiplier
                    else -> adUnitData1.cpm
                }

                return cpmB.compareTo(cpmA)
            }
        })
        Logger2.d("Feature:", "AdsOnInactivity: Final Sorted Array Start ---------------------")

        // Logging only, using the same adjustment as the sort so the log shows the order actually
        // used.
        for (au in adUnits){
            val adUnitData = getAdUnitForName(au)
            if (adUnitData == null) break
            val cpm = when {
                adUnitData.name == "RV_BACKFILL" -> adUnitData.cpm * videoMultiplier
                adUnitData.mediationAdType == 4 -> adUnitData.cpm * appOpenMultiplier
                adUnitData.mediationAdType == 3 -> adUnitData.cpm * rewardedMultiplier
                else -> adUnitData.cpm
            }
            Logger2.d("Feature:", "AdsOnInactivity: adUnitName:${adUnitData.name} rawCpm: ${adUnitData.cpm} adjustedCpm: ${cpm}")
        }
        Logger2.d("Feature:", "AdsOnInactivity: Final Sorted Array End --------------------")
        return adUnits
    }

    /**
     * APP_OPEN is always the first candidate. The interstitial controller's app-open names and
     * RV_BACKFILL are added only when the IT compare switch or IT/VI as app open is on, and the
     * list is re-sorted by compareInterstitialRevenue only when the compare switch is on;
     * otherwise APP_OPEN keeps priority.
     */
    private fun getAppOpenPlacements(): List<String> {
        val placements = mutableListOf("APP_OPEN")
        if (featureController.getSurfacingAppOpen().getAppOpenITCompareSwitch() || featureController.getSurfacingAppOpen().canShowITOrVIAsAppOpen()) {
            placements.addAll(interstitialController.getAppOpenPlacementNames().filterNotNull())
            placements.add("RV_BACKFILL")
        }
        if (featureController.getSurfacingAppOpen().getAppOpenITCompareSwitch()) {
            placements.sortWith { interstitial1:String, interstitial2:String ->
                compareInterstitialRevenue(interstitial1, interstitial2)
            }
        }
        for (adUnitName in placements) {
            val adUnitData = getAdUnitForName(adUnitName) ?: continue
            Logger2.d("Mediation: Max:", "MaxController: getAppOpenPlacementNames -> " + adUnitData.name + " : " + adUnitData.revenue)
        }
        return placements
    }


    /**
     * Same tracking pattern as grantConsent: the requested value, then the SDK-reported value
     * after revoking.
     */
    override fun revokeConsent() {
        Logger2.d("Mediation: Max:", "MaxController: revokeConsent")
        AdmonMediation.instance.getMediation().trackConsent("max_mediation", "false", "", "", "", "")
        this.maxPlatform.revokeConsent()
        AdmonMediation.instance.getMediation().trackConsentSdk("max_mediation", this.maxPlatform.hasUserConsent().toString(), "", "", "", "")
    }

    /**
     * Tries candidates in getAdsOnInactivityPlacements order using interpreted ad type 10. The
     * first available unit decides the result: a failed show resets the type and returns false
     * without trying later units.
     */
    fun showAdsOnInactivity():Boolean{
        Logger2.d("Mediation: Max:", "showAdsOnInactivity")

        val adNames = getAdsOnInactivityPlacements()
        for (au in adNames){
            val adUnitData = getAdUnitForName(au)
            if (adUnitData!=null){
                var shown = false
                when(adUnitData.mediationAdType){
                    4->{
                        if (this.appOpenController.isAvailable(au)){
                            this.appOpenController.setInterpretedAdType(au, 10)
                            shown = this.appOpenController.show(au)
                            if (!shown) this.appOpenController.resetInterpretedAdType()
                            return shown
                        }

                    }
                    1->{
                        if (this.interstitialController.isAvailable(au)){
                            this.interstitialController.setInterpretedAdType(au, 10)
                            shown = this.interstitialController.show(au)
                            if (!shown) this.interstitialController.resetInterpretedAdType()
                            return shown
                        }

                    }
                    3->{
                        if (this.rewardedVideoController.isAvailable(au)){
                            this.rewardedVideoController.setInterpretedAdType(au, 10)
                            shown = this.rewardedVideoController.show(au)
                            if (!shown) this.rewardedVideoController.resetInterpretedAdType()
                            return shown
                        }
                    }

                    else->Logger2.e("Mediation: Max:", "showAdsOnInactivity: placement not eligible")
                }
            }
        }
        return false
    }

    /**
     * Tries the given names in order, considering only loaded app-open or interstitial-type units;
     * other types are skipped. A failed show resets the interpreted type and moves on to the next
     * name, so the first success returns true.
     */
    fun showAnyStaAvailable(staNames:Array<String>):Boolean{
        for (au in staNames){
            val adUnitData = this.getAdUnitForName(au)?: continue
            if (!adUnitData.loaded) continue
            when (adUnitData.mediationAdType){
                4->{
                    if (this.appOpenController.isAvailable(au)){
                        this.appOpenController.setInterpretedAdType(au, 7)
                        val result = this.appOpenController.show(au)
                        if (!result) this.appOpenController.resetInterpretedAdType()
                        // The CPM comparison multiplier is stored on the unit even when show
                        // fails; the hidden and display-failed callbacks reset it to 1.0.
                        adUnitData.showMultiplier = this.featureController.getMediationStaHandler().getCpmComparisonMultiplier(adUnitData)
                        if (result) return true
                    }
                }
                1->{
                    if (this.interstitialController.isAvailable(au)){
                        this.interstitialController.setInterpretedAdType(au, 7)
                        val result = this.interstitialController.show(au)
                        if (!result) this.interstitialController.resetInterpretedAdType()
                        adUnitData.showMultiplier = this.featureController.getMediationStaHandler().getCpmComparisonMultiplier(adUnitData)
                        if (result) return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Before SDK init it returns true and only records the request, which onInitialized replays;
     * after init the banner controller's result is returned.
     */
    override fun showBanner(): Boolean {
        this.bannerRequested = true
        return if (!this.sdkInitialized) true else {
            Logger2.d("Mediation: Max:", "MaxController: showBanner")
            this.bannerController.show()
        }
    }

    /**
     * Uses only the interstitial controller's own placements with interpreted type 1; the first
     * available one is shown and the loop stops even if that show fails, which then reports a
     * display failure.
     */
    override fun showInterstitialAdType(): Boolean {
        var canShow = false
        if (!this.sdkInitialized) return false
        Logger2.d("Mediation: Max:", "MaxController: isInterstitialAdTypeAvailable")
        val list = getInterstitialAdTypeNames()
        for (name in list) {
            if (!this.interstitialController.isAvailable(name)) continue
            this.interstitialController.setInterpretedAdType(name, 1)
            canShow = this.interstitialController.show(name)
            if (!canShow) this.interstitialController.resetInterpretedAdType()
            break
        }
        if (!canShow) AdmonMediation.instance.getMediation().getSingleMediationDecisionMaker()!!
            .onAdDisplayFailed("INTERSTITIAL", "Interstitial not available")
        return canShow
    }

    /**
     * Candidates come from getInterstitialPlacementNames, so with IT caching v3 a rewarded unit
     * may be shown as an interstitial (interpreted type 1). Unavailable names are skipped; the
     * first available one ends the search whatever its show result.
     */
    override fun showInterstitialPlacement(): Boolean {
        var canShow = false
        if (!this.sdkInitialized) return false
        Logger2.d("Mediation: Max:", "MaxController: showInterstitialPlacement")
        val list = getInterstitialPlacementNames()
        for (name in list) {
            val adUnitData = getAdUnitForName(name)?: continue
            when (adUnitData.mediationAdType){
                3->{
                    if (!this.rewardedVideoController.isAvailable(name)) continue
                    this.rewardedVideoController.setInterpretedAdType(name, 1)
                    canShow = this.rewardedVideoController.show(name)
                    if (!canShow) this.rewardedVideoController.resetInterpretedAdType()
                    break
                }
                1->{
                    if (!this.interstitialController.isAvailable(name)) continue
                    this.interstitialController.setInterpretedAdType(name, 1)
                    canShow = this.interstitialController.show(name)
                    if (!canShow) this.interstitialController.resetInterpretedAdType()
                    break
                }

                else-> Logger2.e("Mediation: Max:", "showInterstitialPlacement placement not eligible")
            }
        }
        if (!canShow) AdmonMediation.instance.getMediation().getSingleMediationDecisionMaker()!!
            .onAdDisplayFailed("INTERSTITIAL", "Interstitial not available")
        return canShow
    }

    override fun showMediationDebugger() {
        this.maxPlatform.showMediationDebugger()
    }

    /**
     * Same selection as showInterstitialPlacement but over mid-puzzle candidates with interpreted
     * type 5, reporting MID_INTERSTITIAL on failure.
     */
    override fun showMidPuzzlePlacement(): Boolean {
        if (!this.sdkInitialized) {
            Logger2.d("Mediation: Max:", "MaxController: MidPuzzleAds: SDK initialization not complete")
            return false
        }

        var canShow = false
        val list = getMidPuzzlePlacementNames()
        Logger2.d("Mediation: Max:", "MaxController: MidPuzzleAds: available placement names: $list")

        for (name in list) {
            val adUnitData = this.getAdUnitForName(name) ?: continue
            when (adUnitData.mediationAdType) {
                3 -> {
                    if (!this.rewardedVideoController.isAvailable(name)) continue
                    Logger2.d("Mediation: Max:", "MaxController: MidPuzzleAds: rewarded video available for: $name, attempting to show")
                    this.rewardedVideoController.setInterpretedAdType(name, 5)
                    canShow = this.rewardedVideoController.show(name)
                    Logger2.d("Mediation: Max:", "MaxController: MidPuzzleAds: rewarded video show result: $canShow")
                    if (!canShow) this.rewardedVideoController.resetInterpretedAdType()
                    break
                }
                1 -> {
                    if (!this.interstitialController.isAvailable(name)) continue
                    Logger2.d("Mediation: Max:", "MaxController: MidPuzzleAds: interstitial available for: $name, attempting to show")
                    this.interstitialController.setInterpretedAdType(name, 5)
                    canShow = this.interstitialController.show(name)
                    Logger2.d("Mediation: Max:", "MaxController: MidPuzzleAds: interstitial show result: $canShow")
                    if (!canShow) this.interstitialController.resetInterpretedAdType()
                    break
                }
                else -> Logger2.e("Mediation: Max:", "MaxController: MidPuzzleAds: placement not eligible: $name")
            }
        }

        // Reached both when nothing was available and when the chosen show failed.
        if (!canShow) {
            Logger2.d("Mediation: Max:", "MaxController: MidPuzzleAds: failed to show any mid puzzle ad, firing display failed callback")
            AdmonMediation.instance.getMediation().getSingleMediationDecisionMaker()!!.onAdDisplayFailed("MID_INTERSTITIAL", "MidPuzzleAd not available")
        }

        return canShow
    }


    /**
     * Only VIDEO_1 and VIDEO_2 on the rewarded controller with interpreted type 3; backfill and
     * cached interstitials are not tried.
     */
    override fun showRewardedVideoAdType(): Boolean {
        var canShow = false
        if (!this.sdkInitialized) return false
        Logger2.d("Mediation: Max:", "MaxController: showRewardedVideoAdType")
        val list = getRewardedVideoAdTypeNames()
        for (name in list) {
            if (!this.rewardedVideoController.isAvailable(name)) continue
            this.rewardedVideoController.setInterpretedAdType(name, 3)
            canShow = this.rewardedVideoController.show(name)
            if (!canShow) this.rewardedVideoController.resetInterpretedAdType()
            break
        }
        if (!canShow) AdmonMediation.instance.getMediation().getSingleMediationDecisionMaker()!!
            .onAdDisplayFailed("REWARDED", "Rewarded Video not available")
        return canShow
    }

    /**
     * Candidates from getRewardedVideoPlacementNames, so interstitial-type units such as
     * RV_BACKFILL can be shown as rewarded with interpreted type 3; the reward for them is granted
     * in onAdHidden.
     */
    override fun showRewardedVideoPlacement(): Boolean {
        var canShow = false
        if (!this.sdkInitialized) return false
        Logger2.d("Mediation: Max:", "MaxController: showRewardedVideo")
        val list = getRewardedVideoPlacementNames()
        for (name in list) {
            val adUnitData = getAdUnitForName(name)?: continue
            when (adUnitData.mediationAdType){
                3->{
                    if (!this.rewardedVideoController.isAvailable(name)) continue
                    this.rewardedVideoController.setInterpretedAdType(name, 3)
                    canShow = this.rewardedVideoController.show(name)
                    if (!canShow) this.rewardedVideoController.resetInterpretedAdType()
                    break
                }
                1->{
                    if (!this.interstitialController.isAvailable(name)) continue
                    this.interstitialController.setInterpretedAdType(name, 3)
                    canShow = this.interstitialController.show(name)
                    if (!canShow) this.interstitialController.resetInterpretedAdType()
                    break
                }

                else -> Logger2.e("Mediation: Max:", "showRewardedVideo placement not eligible")
            }
        }
        if (!canShow) AdmonMediation.instance.getMediation().getSingleMediationDecisionMaker()!!
            .onAdDisplayFailed("REWARDED", "Rewarded Video not available")
        return canShow
    }

    /**
     * Suspends while the screen-transition handler picks and shows an ad; returns false before SDK
     * init.
     */
    suspend fun showScreenTransitionAdsPlacement(): Boolean {
        if (!this.sdkInitialized) return false
        Logger2.d("Mediation: Max:", "MaxController: showScreenTransitionAdsPlacement")
        return this.featureController.getMediationStaHandler().showAnyAdAvailable()
    }

    /**
     * Suffix for the ILRD network name, based on owner type and gamePlacement; banners and
     * unlisted combinations get an empty suffix.
     */
    private fun getAdTypeSuffix(adUnitData: AdUnitData): String {
        val adType =  adUnitData.mediationAdType
        val placement = adUnitData.gamePlacement

        return when (adType) {
            1 -> when (placement) {
                4-> ".app_open"
                // RV_BACKFILL is interstitial-owned, so it gets no suffix at placement 3 but
                // ".inter" at placement 1, while other interstitial units get ".w2e" at placement
                // 3 and nothing at placement 1.
                3 -> if (adUnitData.name=="RV_BACKFILL") "" else ".w2e"
                5 -> ".mid_interstitial"
                1 -> if (adUnitData.name=="RV_BACKFILL") ".inter" else ""
                7 -> ".screen_transition"
                10 -> ".ad_on_inactivity"
                else-> ""
            }
            3 -> when (placement) {
                1 -> ".inter"
                5 -> ".mid_interstitial"
                10 -> ".ad_on_inactivity"
                else-> ""
            }
            4 -> when (placement){
                7 -> ".screen_transition"
                10 -> ".ad_on_inactivity"
                else -> ""
            }
            else -> ""
        }
    }

    /**
     * Registers the unit in the map of the controller matching its mediationAdType; other types
     * are ignored.
     */
    fun updateNameToAdUnitMap(adUnitData: AdUnitData) {
        try {
            when (adUnitData.mediationAdType) {
                4 -> this.appOpenController.updateNameToAdUnitMap(adUnitData.name, adUnitData as AdUnit2)
                2 -> this.bannerController.updateNameToAdUnitMap(adUnitData.name, adUnitData as BannerAdUnit)
                1 -> this.interstitialController.updateNameToAdUnitMap(adUnitData.name, adUnitData as AdUnitInfo)
                3 -> this.rewardedVideoController.updateNameToAdUnitMap(adUnitData.name, adUnitData as AdUnitRv)
            }
        } catch (ex: Exception) {
            // Reached when the unit is not the subclass its type implies; the map is left
            // unchanged.
            Logger2.e("Mediation: Max:", "Could not update AdUnit map from MaxController")
        }
    }

    /**
     * Called with 0 from onAdHidden to reset the app-open counter; the IT, MP, RV and STA setters
     * below work the same way for their formats.
     */
    fun updateTimeSinceLastAO(timeSinceLast:Long) {
        AdmonMediation.instance.getApplicationData().setTimeSinceLastAO(timeSinceLast)
    }

    fun updateTimeSinceLastIT(timeSinceLast:Long) {
        AdmonMediation.instance.getApplicationData().setTimeSinceLastIT(timeSinceLast)
    }

    fun updateTimeSinceLastMP(timeSinceLast:Long) {
        AdmonMediation.instance.getApplicationData().setTimeSinceLastMP(timeSinceLast)
    }

    fun updateTimeSinceLastRV(timeSinceLast:Long){
        AdmonMediation.instance.getApplicationData().setTimeSinceLastRV(timeSinceLast)
    }

    fun updateTimeSinceLastSTA(timeSinceLast:Long){
        AdmonMediation.instance.getApplicationData().setTimeSinceLastSTA(timeSinceLast)
    }

    /**
     * The update runs on a background coroutine, so the id may not be applied yet when this
     * returns; failures only reach handleUserSyncIdError.
     */
    override fun updateUserIdentifier(userId: String) {
        Logger2.d("Mediation: Max:", "MaxController: updateUserIdentifier - $userId")
        TaskScheduler.launchDefault({ UpdateUserIdLambda(userId, this@MaxMediationController).invoke() }) { error ->
            handleUserSyncIdError(userId, error)
        }
    }

    // Returns 1 for interstitial, 2 for banner, 3 for rewarded video, 4 for app open, -1 if unknown
    internal fun getMediationTypeForAdUnit(adUnitId: String): Int {
        // Checked in the order banner, interstitial, rewarded, app open; an id registered with two
        // controllers is reported as the first one, which can differ from getAdUnitForAdUnitId,
        // which checks rewarded first.
        val bannerName = this.bannerController.getNameForAdUnitId(adUnitId)
        if (AdUtils.isValidString(bannerName)) return 2
        if (AdUtils.isValidString(this.interstitialController.getNameForAdUnitId(adUnitId))) return 1
        if (AdUtils.isValidString(this.rewardedVideoController.getNameForAdUnitId(adUnitId))) return 3
        if (AdUtils.isValidString(this.appOpenController.getNameForAdUnitId(adUnitId))) return 4
        Logger2.e("Mediation: Max:", "MaxController: adUnitId not found to be any mediation ad type")
        return -1
    }

    /**
     * Merges all four controllers' name maps into a new map on each call. Later puts win on
     * duplicate names, so app open overrides rewarded, which overrides interstitial, which
     * overrides banner.
     */
    private fun getAdUnitMap(): HashMap<String, AdUnitData> {
        val adUnitMap = mutableMapOf<String, AdUnitData>().apply {
            putAll(this@MaxMediationController.bannerController.getNameToAdUnitMap())
            putAll(this@MaxMediationController.interstitialController.getNameToAdUnitMap())
            // Null entries in the rewarded and app-open maps are skipped, so lookups never return
            // a null value from them.
            this@MaxMediationController.rewardedVideoController.nameToAdUnitMap.forEach { (name, adUnit) -> if (adUnit != null) put(name, adUnit) }
            this@MaxMediationController.appOpenController.nameToAdUnitMap.forEach { (name, adUnit) -> if (adUnit != null) put(name, adUnit) }
        }
        return HashMap(adUnitMap)
    }

    /**
     * Routes through showBanner, so before SDK init this only re-records the request.
     */
    private fun showBannerIfRequested() {
        if (this.bannerRequested) {
            this.showBanner()
        }
    }
}
