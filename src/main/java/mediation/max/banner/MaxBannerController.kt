package mediation.max.banner

import ads.mediation.MediationAdapter
import app.health.MediationHealth
import app.net2.AdUtils
import app.net2.DeviceStats
import app.net2.Logger2 as Logger
import banner.BannerPositionHandler
import admon.mediation.AdmonMediation as MediationSdk
import admon.mediation.max.MaxAdInfo
import admon.mediation.max.MaxMediationController
import admon.model.AdUnitData
import admon.model.BannerAdUnit

private const val LOG_TAG = "Mediation: Max:"

internal class MaxBannerController(private var maxController: MaxMediationController, val bannerController: BannerPositionHandler) :
    MediationAdapter {
    private var initialized: Boolean = false
    private var showRequested = false
    private var firstShow: Boolean = true
    private var lastPlacement: String = ""

    /**
     * Create banner ad unit data
     * @param name ad unit name
     * @param adUnitId ad unit id
     * @return ad unit instance
     *  */
    private fun createBannerAdUnit(name: String?, adUnitId: String?): BannerAdUnit? {
        Logger.d(LOG_TAG, "MaxBanners: createBannerAdUnit: name - $name adUnitId - $adUnitId")
        // Only the exact name "BANNER" is accepted, so any other placement yields no unit.
        if (!AdUtils.isValidString(name) || name != "BANNER") {
            return null
        }
        if (!AdUtils.isValidString(adUnitId)) {
            return null
        }
        return BannerAdUnit(
            name,
            2,
            2,
            adUnitId!!,
            "banner",
            1
        )
    }

    /**
     * Create banner adview
     * @param adUnit ad unit
     * */
    private fun createBannerAdView(adUnit: BannerAdUnit?) {
        Logger.d(LOG_TAG, "MaxBanners: createBannerAdView: adUnit - $adUnit")
        if (adUnit == null) {
            return
        }
        val maxFeatureConfirmedClick = maxController.getMaxFeatureControllerInstance().getConfirmedClick()
        maxController.maxPlatform.bannerCreateAdView(adUnit, maxFeatureConfirmedClick.isFeatureEnabled())
    }

    /**
     * Get latest banner ad unit
     * @param name of the ad unit
     * @return ad unit data
     * */
    private fun getBannerAdUnitForName2(name: String): BannerAdUnit? {
        return maxController.maxPlatform.getBannerAdUnitForName(name)
    }

    /**
     * Update ad unit id to name map
     * @param adUnitId banner ad unit id
     * @param name banner ad unit name
     * */
    private fun updateAdUnitIdToNameMap(adUnitId: String, name: String) {
        maxController.maxPlatform.updateBannerAdUnitIdToNameMap(adUnitId, name)
    }

    /**
     * Toggle banner position on user activation
     * */
    fun changePosition(placementName: String, isTop: Boolean) {
        Logger.d(LOG_TAG, "MaxBanners: show: changePosition - $placementName")
        if (!initialized) {
            return
        }
        if (!AdUtils.isValidString(placementName)) {
            Logger.e(LOG_TAG, "MaxBanners: placement name not valid for banner in show")
            return
        }
        // Unlike hide and load, the unit is looked up by the given placement name.
        val adUnit = getBannerAdUnitForName2(placementName)
        if (adUnit == null) {
            Logger.e(LOG_TAG, "MaxBanners: adUnit not present for banner in show")
            return
        }
        maxController.maxPlatform.bannerChangePosition(adUnit, isTop)
        // The platform moves the banner first, then the handler adjusts to the new position.
        bannerController.handleBannerPositionOnChange(maxController.maxPlatform, adUnit)
    }

    /**
     * Get latest banner ad unit data for ad unit id
     * @param adUnitId ad unit id for which lates data to be found
     * @return ad unit data
     * */
    fun getAdUnitForAdUnitId(adUnitId: String): AdUnitData? {
        return maxController.maxPlatform.getBannerAdUnitForAdUnitId(adUnitId)
    }

    /**
     * Get latest banner ad unit name for ad unit id
     * @param adUnitId ad unit id for which lates data to be found
     * @return Ad unit name
     * */
    fun getNameForAdUnitId(adUnitId: String): String? {
        return maxController.maxPlatform.getBannerNameForAdUnitId(adUnitId)
    }

    /**
     * Get name to ad unit map
     * @return hashmap
     *  */
    fun getNameToAdUnitMap(): HashMap<String, BannerAdUnit?> {
        return maxController.maxPlatform.bannerNameToAdUnitMap
    }

    /**
     * Hide banner
     * @return true if the banner was hidden
     */
    override fun hide(): Boolean {

        Logger.d(LOG_TAG, "MaxBanners: hide")
        // Cleared before any other check, so a later load or onAdLoaded keeps the banner hidden
        // even when hide itself returns false.
        showRequested = false
        if (!initialized) {
            return false
        }
        val adUnit = getBannerAdUnitForName2("BANNER")
        if (adUnit == null) {
            Logger.e(LOG_TAG, "MaxBanners: adUnit not present for banner in hide")
            return false
        }
        // A false return leaves the overlay and the "hidden" event untouched.
        val status = maxController.maxPlatform.bannerHide(adUnit)
        // Reset even when bannerHide fails, so the next successful show fires the "show" event
        // again.
        firstShow = true
        if (!status) {
            return false
        }
        val maxFeatureConfirmedClick = maxController.getMaxFeatureControllerInstance().getConfirmedClick()
        if (maxFeatureConfirmedClick.isFeatureEnabled()) {
            maxController.maxPlatform.bannerHideOverlay()
        }
        MediationSdk.getInstance().getMediation().trackAd("banner", "hidden", "", "", "", adUnit.adUnitId)
        return true
    }

    /**
     * Initializing a banner:
     * 1. Create a banner ad view
     * 2. Start loading a banner
     */
    override fun initialize() {
        Logger.d(LOG_TAG, "MaxBanners: initialize")
        var adUnit = getBannerAdUnitForName2("BANNER")
        if (adUnit == null) {
            Logger.w(LOG_TAG, "MaxBanners: adUnit not created till initialize")
            // If no unit can be built, initialize returns before setting initialized, so show,
            // hide and changePosition keep returning early.
            adUnit = createBannerAdUnit("BANNER", null)
            if (adUnit == null) {
                Logger.w(LOG_TAG, "MaxBanners: Could not initialize banners")
                return
            }
            updateNameToAdUnitMap(adUnit.name, adUnit)
            updateAdUnitIdToNameMap(adUnit.adUnitId, adUnit.name)
        }
        // The ad view must exist before load issues a request on it.
        createBannerAdView(adUnit)
        load("BANNER")

        /** Tracking... */
        val startMem = "0@0@" + DeviceStats.instance.getAvailableMemory()
        // For example, id "abc" with name "BANNER" gives the attribute "abc@BANNER".
        val attr = adUnit.adUnitId + "@" + adUnit.name
        MediationSdk.getInstance().getMediation().trackAd("banner", "ad_unit_init", "1@1", "success", startMem, attr)
        MediationSdk.getInstance().getMediation().trackAd("banner", "ad_unit_init", "1@1", "completed", "", "")

        //Integration Health
        MediationHealth.checkInitialization("BANNER")
        /** End Tracking */
        initialized = true
    }

    /**
     * Check if banner is available
     * @param placementName
     * @return if available
     */
    override fun isAvailable(placementName: String): Boolean {
        Logger.d(LOG_TAG, "MaxBanners: isAvailable: placement - $placementName")
        val adUnit = getBannerAdUnitForName2(placementName)
        if (adUnit == null) {
            Logger.e(LOG_TAG, "MaxBanners: adUnit not present for banner in show")
            return false
        }
        return adUnit.loaded
    }

    /**
     * Load an ad
     * @param placementName
     * @return load status
     */
    override fun load(placementName: String): Boolean {
        Logger.d(LOG_TAG, "MaxBanners: load")
        // The placement argument is only logged, and the "BANNER" unit is always the one loaded.
        val adUnit = getBannerAdUnitForName2("BANNER")
        if (adUnit == null) {
            Logger.e(LOG_TAG, "MaxBanners: adUnit not present for banner in load $placementName")
            return false
        }

        // A second load while one is pending is reported as success without a new request. The
        // pending one finishes through onAdLoaded or onAdLoadFailed.
        if (adUnit.loadInProgress) {
            Logger.d(LOG_TAG, "MaxBanners: Banner load already in progress")
            return true
        }

        Logger.d(LOG_TAG, "MaxBanners: Calling to load banner")
        // Count, in-progress flag and timestamp are stored before bannerLoad, so request tracking
        // below sees the incremented count.
        adUnit.incRequestCount()
        adUnit.loadInProgress = true
        adUnit.setRequestTimeStamp()
        updateNameToAdUnitMap(adUnit.name, adUnit)

        val maxFeaturePriceCeilingBanner = maxController.getMaxFeatureControllerInstance().getPriceCeilingBanner()
        if (maxFeaturePriceCeilingBanner.isFeatureEnabled()) {
            val cpmCeilToSet = maxFeaturePriceCeilingBanner.cpmCeilToSet
            // The ceiling is recorded on the unit only if the platform accepted it, so getCpmCeil
            // matches what was sent with the request.
            val isSuccessExtras = maxController.maxPlatform.bannerSetDynamicBids(adUnit, cpmCeilToSet, null)
            if (isSuccessExtras) {
                adUnit.cpmCeil = cpmCeilToSet
                updateNameToAdUnitMap(adUnit.name, adUnit)
            }
        }

        /** Setting uid token to all network before ad request */
        MediationSdk.getInstance().getFeatureController().uidIntegration.setUidTokenToNetworks()

        val isAmazonEligible = maxController.getMaxAmazon().isBannerEligible()
        val status = maxController.maxPlatform.bannerLoad(adUnit, isAmazonEligible)

        if (!status) {
            adUnit.loadInProgress = false
            updateNameToAdUnitMap(adUnit.name, adUnit)
            MediationSdk.getInstance().getMediation().trackAdWithAdUnit(adUnit, "request_fail", "", "", "")
            return false
        }
        // Request tracking is sampled by a configured fraction, so not every request produces an
        // event.
        if (MediationSdk.getInstance().getFeatureController().bannerRequestTrackingFraction.shouldFireTracking()) {
            // Fields are joined with "@": ceiling, floor, then the fixed "0@1".
            val value = "${adUnit.cpmCeil}@${adUnit.cpmFloor}@0@1"
            val attr = adUnit.adUnitId + "@" + adUnit.name
            MediationSdk.getInstance().getMediation().trackAd(
                "banner", "request",
                MediationSdk.getInstance().getApplicationData().screen, adUnit.requestCount.toString(), value, attr
            )
        }
        /** Only show once the ad is being used in the app */
        if (!showRequested) {
            // After a successful request the view stays hidden until show is called. onAdLoaded
            // also stops auto refresh in that case.
            maxController.maxPlatform.bannerHide(adUnit)
        }
        return true
    }

    /**
     * Banner ad view ad clicked callback
     * @param ad adinfo
     */
    fun onAdClicked(ad: MaxAdInfo) {
        Logger.d(LOG_TAG, "MaxBanners: Banner clicked")
        val singleMediationDecisionMaker = MediationSdk.getInstance().getMediation().getSingleMediationDecisionMaker()
        // Throws NullPointerException if the mediation has no decision maker.
        singleMediationDecisionMaker!!.onAdClicked("BANNER")
    }

    /**
     * Banner ad view ad collapsed callback
     * @param ad addinfo
     */
    fun onAdCollapsed(ad: MaxAdInfo) {
        Logger.d(LOG_TAG, "MaxBanners: Banner collapsed")
        val singleMediationDecisionMaker = MediationSdk.getInstance().getMediation().getSingleMediationDecisionMaker()
        singleMediationDecisionMaker!!.onAdCollapsed("BANNER")
    }

    /**
     * Banner ad failed callback
     * @param ad adinfo
     * @param error error message
     */
    fun onAdDisplayFailed(ad: MaxAdInfo, error: String) {
        Logger.d(LOG_TAG, "MaxBanners: Banner view failed")
        val singleMediationDecisionMaker = MediationSdk.getInstance().getMediation().getSingleMediationDecisionMaker()
        singleMediationDecisionMaker!!.onAdDisplayFailed("BANNER", error)
    }

    /**
     * Banner ad expanded callback
     * @param ad addinfo
     */
    fun onAdExpanded(ad: MaxAdInfo) {
        Logger.d(LOG_TAG, "MaxBanners: Banner expanded")
        val singleMediationDecisionMaker = MediationSdk.getInstance().getMediation().getSingleMediationDecisionMaker()
        singleMediationDecisionMaker!!.onAdExpanded("BANNER")
    }

    /**
     * Banner ad loading failed callback
     * @param adUnitId ad unit id
     * @param error error message
     */
    fun onAdLoadFailed(adUnitId: String, error: String) {
        Logger.d(LOG_TAG, "MaxBanners: Banner load failed")
        // A null result passes the cast. An ad unit of another type throws ClassCastException.
        val adUnit = getAdUnitForAdUnitId(adUnitId) as BannerAdUnit?
        if (adUnit == null) {
            Logger.e(LOG_TAG, "MaxBanners: adUnit not present for banner in onAdLoadFailed")
            return
        }
        // Clearing the flag lets the next load issue a new request. Without it, load would keep
        // reporting an in-progress request.
        adUnit.loadInProgress = false
        adUnit.loaded = false
        // Revenue is zeroed so a failed load does not keep the previous ad's value.
        adUnit.revenue = 0.0
        updateNameToAdUnitMap(adUnit.name, adUnit)
    }

    /**
     * Banner ad loading successful callback
     * @param ad adinfo
     */
    fun onAdLoaded(ad: MaxAdInfo) {
        Logger.d(LOG_TAG, "MaxBanners: Banner loaded - " + ad.placement + " - cpm - " + ad.revenue * 1000.0)
        val adUnit = getAdUnitForAdUnitId(ad.adUnitId) as BannerAdUnit?
        if (adUnit == null) {
            Logger.e(LOG_TAG, "MaxBanners: adUnit not present for banner in onAdLoaded")
            return
        }
        if (MediationSdk.getInstance().isAutomationRunning()) {
            Logger.d(LOG_TAG, "MaxBanners: Banner loaded - " + adUnit.adUnitId + " - cpm - " + adUnit.getCpm())
        }

        val startMem =
            MediationSdk.getInstance().getApplicationData().screen + "@" + "1@1"
        val value =
            "${adUnit.getAdTimeSinceRequest()}@${adUnit.getAdTimeSinceLoad()}@${adUnit.requestCount}"
        val cpm =
            "${ad.networkName}@${AdUtils.formatStringDouble(ad.revenue * 1000.0, "%.6f")}"
        val attr = "${adUnit.adUnitId}@${adUnit.name}"
        // These tracking values are read before the state updates below, so timers and counters
        // reflect the unit as it was before this load is recorded.
        MediationSdk.getInstance().getMediation().trackAd("banner", "load", startMem, value, cpm, attr)
        
        val startMem2 =
            MediationSdk.getInstance().getApplicationData().screen + "@0@" + adUnit.requestCount
        val value2 =
            "${adUnit.getAdTimeSinceLoad()}@${adUnit.getAdTimeSinceView()}@${adUnit.viewCount}"
        MediationSdk.getInstance().getMediation().trackAd("banner", "view", startMem2, value2, ad.networkName, attr)

        adUnit.loadInProgress = false
        adUnit.loaded = true
        adUnit.setLoadTimeStamp()
        adUnit.revenue = ad.revenue
        adUnit.loadedNetwork = ad.networkName
        adUnit.networkPlacement = ad.networkPlacement
        // A missing creative id is stored as an empty string.
        adUnit.creativeId = ad.adReviewCreativeId ?: ""
        adUnit.lastLoadedAdHeight = ad.adHeight
        adUnit.lastLoadedAdWidth = ad.adWidth
        // The updated unit is stored before position handling and show read it back by name.
        updateNameToAdUnitMap(adUnit.name, adUnit)

        /** Set Banner position based on non bid value - top and bottom */
        bannerController.handleBannerPositionOnAdLoad(maxController.maxPlatform, adUnit, ad)

        /** If show need was called then show will be called once load is successful */
        if (showRequested) {
            // Re-entering show is safe here because loadInProgress was cleared and loaded set
            // above, so show goes on to bannerShow instead of turning into another load.
            show("BANNER")
        } else {
            /** Stop auto refresh until the ad unit is shown */
            maxController.maxPlatform.bannerStopAutoRefresh(adUnit)
        }
        val singleMediationDecisionMaker = MediationSdk.getInstance().getMediation().getSingleMediationDecisionMaker()
        // The decision maker is told only after show or the refresh stop. The !! throws if no
        // decision maker is set.
        singleMediationDecisionMaker!!.onAdLoaded("BANNER")
    }

    /**
     * Banner Impression recorded callback
     * @param ad adinfo
     */
    fun onAdRevenuePaid(ad: MaxAdInfo) {
        val adUnit = getAdUnitForAdUnitId(ad.adUnitId) as BannerAdUnit?
        if (adUnit == null) {
            Logger.e(LOG_TAG, "MaxBanners: adUnit not present for banner in onAdRevenuePaid")
            return
        }
        val maxFeaturePriceCeilingBanner = maxController.getMaxFeatureControllerInstance().getPriceCeilingBanner()
        // This stores the ceiling configured at impression time, which can differ from the one
        // sent with the request.
        adUnit.cpmCeilPostImpression = maxFeaturePriceCeilingBanner.cpmCeilToSet
    }

    /**
     * Reload a banner; does nothing for banners
     * @param placementName
     */
    override fun reload(placementName: String) {
    }

    /**
     * Show a banner
     * @param placementName
     * @return show status
     */
    override fun show(placementName: String): Boolean {
        Logger.d(LOG_TAG, "MaxBanners: show: placement - $placementName")
        // The request is recorded before the initialized check, so a show made before initialize
        // or before a load finishes is still honoured when onAdLoaded runs.
        showRequested = true
        if (!initialized) {
            return false
        }
        if (!AdUtils.isValidString(placementName)) {
            Logger.e(LOG_TAG, "MaxBanners: placement name not valid for banner in show")
            return false
        }
        val adUnit = getBannerAdUnitForName2(placementName)
        if (adUnit == null) {
            Logger.e(LOG_TAG, "MaxBanners: adUnit not present for banner in show")
            return false
        }
        /** If a load request is in progress, we will show this as soon as it's done */
        if (adUnit.loadInProgress) {
            Logger.d(LOG_TAG, "MaxBanners: Banner load already in progress")
            return true
        }
        /** If this is call earlier than load finish, just consider this as a load call */
        if (!adUnit.loaded) {
            // Calling show before any ad has loaded starts a load. The show then happens from
            // onAdLoaded.
            return load("BANNER")
        }
        if (firstShow) {
            MediationSdk.getInstance().getMediation().trackAd("banner", "show", "", "", "", adUnit.adUnitId)
        }
        val status = maxController.maxPlatform.bannerShow(adUnit)
        // Cleared even if bannerShow fails, so "show" is tracked at most once between hides.
        firstShow = false
        if (!status) {
            return false
        }
        // View count and timestamp change only after a successful bannerShow.
        adUnit.incViewCount()
        adUnit.setViewTimeStamp()
        updateNameToAdUnitMap(adUnit.name, adUnit)

        val maxFeatureConfirmedClick = maxController.getMaxFeatureControllerInstance().getConfirmedClick()
        // The overlay appears only for the loaded network and unit it applies to. Otherwise it is
        // hidden, so an overlay from a previous ad does not linger.
        if (maxFeatureConfirmedClick.isFeatureEnabled() && maxFeatureConfirmedClick.isBannerOverlayActive(
                adUnit.loadedNetwork,
                adUnit.adUnitId
            )
        ) {
            maxController.maxPlatform.bannerShowOverlay()
        } else {
            maxController.maxPlatform.bannerHideOverlay()
        }
        return true
    }

    /**
     * Update adunit id for this adunit
     * @param placementName name of the ad unit
     * @param adUnitIds new ad unit ids for this ad unit
     */
    override fun updateAdUnit(placementName: String, adUnitIds: List<String>) {
        // Only the first id is used. An empty list gives "", which fails the check below.
        val adUnitId = adUnitIds.getOrNull(0) ?: ""
        // Health is checked before validation, so invalid input is reported too.
        MediationHealth.checkAdUnitsComputed(placementName, adUnitId)
        Logger.d(LOG_TAG, "MaxBanners: updateAdUnit $adUnitId")
        if (!AdUtils.isValidString(placementName) || !AdUtils.isValidString(adUnitId)) {
            Logger.e(LOG_TAG, "MaxBanners: parameter name not valid for banner in updateAdUnit")
            return
        }

        // Returns null unless placementName is exactly "BANNER".
        val adUnit = createBannerAdUnit(placementName, adUnitId)
        if (adUnit == null) {
            Logger.w(LOG_TAG, "MaxBanners: Banner could not assign ad unit Id")
            return
        }
        // Both maps are updated together so that lookups by name and by id find the same unit.
        updateNameToAdUnitMap(adUnit.name, adUnit)
        updateAdUnitIdToNameMap(adUnit.adUnitId, adUnit.name)
    }

    /**
     * Update ad unit details to name to ad unit map
     * @param name ad unit name
     * @param adUnit adunit data
     */
    fun updateNameToAdUnitMap(name: String, adUnit: BannerAdUnit) {
        maxController.maxPlatform.updateBannerNameToAdUnitMap(name, adUnit)
    }
}
