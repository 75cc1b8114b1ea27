/*
 * Rotates several banner ad units through one banner slot. Each time the slot is shown or
 * refreshed, it picks the loaded unit that reports the highest revenue. The ad unit records live
 * in the platform's name-to-ad-unit map, so every change to a unit's flags is written back through
 * updateNameToAdUnitMap. initialize must run first, because nearly every entry point returns false
 * until it sets initialized. It loads the default unit and then brings up the remaining units one
 * at a time, with memory checks and backoff. Loads and shows drive each other: a show consumes a
 * loaded unit and schedules its reload and the next refresh, while each successful load triggers a
 * show if the slot is visible.
 */
package app.mediation

import banner.BannerPositionHandler
import ads.mediation.MediationAdapter
import adapter.inmobi.ExternalFlowHandler
import admon.mediation.AdmonMediation
import admon.mediation.max.MaxAdInfo
import admon.mediation.max.MaxMediationController
import admon.model.AdUnitData
import admon.model.BannerAdUnit
import app.health.MediationHealth
import app.net2.AdUtils
import app.net2.DeviceStats
import app.net2.Logger2
import app.net2.TaskScheduler
import kotlin.math.min
import kotlin.math.pow

/**
 * The position handler is consulted in two places: when a banner is shown after changePosition,
 * and when each ad finishes loading, where it receives the loaded ad's info.
 */
class MaxMultipleBannerController(private val maxController: MaxMediationController, val bannerController: BannerPositionHandler):
    MediationAdapter {
    /**
     * True from a show() call until hide(). It decides whether a freshly requested unit is hidden
     * right after its load call, and whether load callbacks and refresh timers put a banner on
     * screen.
     */
    private var shown = false
    /**
     * Set by changePosition and read by showBanner and checkAndShowBanner. Once set, every later
     * show reapplies the stored atTop position.
     */
    private var positionChanged = false
    private var atTop = false
    /**
     * Time of the last show, taken from AdUtils.currentTimestamp. Together with the refresh
     * interval it decides whether a new banner may replace the current one.
     */
    private var lastShowTime: Long = 0
    /**
     * Deadline checked by the refresh timer. The timer only reruns selection if this time has
     * passed when it fires.
     */
    private var nextRefreshTime: Long = 0
    private var initialized = false
    /**
     * Number of extra-unit initialisation attempts since the last success. It drives the backoff
     * in scheduleAdUnitInitializer and is reset to 0 on success.
     */
    private var initRetryCount = 0
    /**
     * How many units beyond the default one may still be initialised. With maxBannerAdUnits 3 it
     * starts at 2 and drops by one per successful init.
     */
    private var remainingAdUnits = 0
    /**
     * Lets showBanner send the "show" event only for the first banner after each hide, not on
     * every rotation. hide sets it back to true.
     */
    private var trackNextView = true
    /**
     * Name of the unit on screen. Empty means nothing is showing, and in that state
     * hideOtherBanners hides every unit.
     */
    private var currentBannerName = ""
    /**
     * Because this is a set of pairs, repeated background requests with the same id and flag are
     * queued once. The same id with both flag values is queued twice.
     */
    private val pendingLoads = mutableSetOf<Pair<String, Boolean>>()  // adUnitId -> forceSetCeil
    private var lastPlacement = ""

    /**
     * Log helpers passed as onError callbacks to TaskScheduler.scheduleTask, one for each kind of
     * deferred task.
     */
    companion object {
        private const val TAG = "Mediation: Max:"

        private fun logBannerLoadScheduleError(e: Exception) {
            Logger2.e(TAG, "Could not schedule banner load", e)
        }

        private fun logBannerShowScheduleError(e: Exception) {
            Logger2.e(TAG, "Could not schedule banner show", e)
        }

        private fun logInitScheduleError(e: Exception) {
            Logger2.e(TAG, "Could not schedule initialization", e)
        }

        private fun logRetryLoadScheduleError(e: Exception) {
            Logger2.e(TAG, "Could not schedule retrying load", e)
        }

        private fun logPeriodicInitScheduleError(e: Exception) {
            Logger2.e(TAG, "Could not schedule initialization", e)
        }
    }

    /**
     * Records the id-to-name pairing on the platform. It is called whenever a unit is created or
     * its id is replaced.
     */
    private fun mapAdUnitIdToName(adUnitId: String, name: String) {
        maxController.maxPlatform.updateBannerAdUnitIdToNameMap(adUnitId, name)
    }

    private fun joinLoadedRevenues(): String {
        val revenueString = StringBuilder()

        for (adUnit in nameToAdUnitMap) {
            val value = adUnit.value
            if (value != null && value.loaded) {
                revenueString.append(value.revenue).append("@")
            }
        }

        return if (revenueString.isNotEmpty()) revenueString.substring(0, revenueString.length - 1) else ""
    }

    /**
     * Counts units whose loaded flag is set. loadBanner compares this with bannerThreshold to
     * choose floor or ceiling, and the count is also reported in tracking events.
     */
    private fun countLoadedAdUnits(): Int {
        var count = 0

        for (adUnit in nameToAdUnitMap) {
            val value = adUnit.value
            if (value != null && value.loaded) count++
        }

        return count
    }

    /**
     * Sends the ceiling and floor to the platform. Only if the platform accepts them are they
     * copied into the unit and written back, so the unit's fields always hold the last accepted
     * values. The return value decides whether loadBanner fires the pcf_set event.
     */
    private fun applyDynamicBids(adUnit: BannerAdUnit, cpmCeil: String, cpmFloor: String): Boolean {
        val setDynamicBids = maxController.maxPlatform.bannerSetDynamicBids(adUnit, cpmCeil, cpmFloor, true)
        if (setDynamicBids) {
            adUnit.cpmCeil = cpmCeil
            adUnit.cpmFloor = cpmFloor
            updateNameToAdUnitMap(adUnit.name, adUnit)
        }
        return setDynamicBids
    }

    /**
     * Puts one specific loaded unit on screen and marks it consumed. It returns false without
     * showing if not initialized, if the id is unknown, or if a load is in progress. If the unit
     * is not loaded yet, it starts a load so a later onAdLoaded can show it.
     */
    private fun showBanner(adUnitId: String): Boolean {
        Logger2.d(
            TAG,
            "MaxMultipleBanners: showPlacement: adUnitId - $adUnitId"
        )

        if (!initialized) return false

        Logger2.d(
            TAG,
            "MaxMultipleBanners: Coming here to show banner ad for $adUnitId"
        )

        val adUnit = getAdUnitForAdUnitId(adUnitId) as BannerAdUnit?
        if (adUnit == null) {
            Logger2.e(
                TAG,
                "MaxMultipleBanners: adUnit not present for banner in show $adUnitId"
            )
            return false
        }
        if (adUnit.loadInProgress) {
            Logger2.d(
                TAG,
                "MaxMultipleBanners: Load already in progress $adUnitId"
            )
            return false
        }

        if (!adUnit.loaded) {
            loadBanner(adUnitId, false)
            return false
        }

        // Set before hideOtherBanners so that call keeps this unit visible and hides the rest.
        currentBannerName = adUnit.name

        if (positionChanged) {
            maxController.maxPlatform.bannerChangePosition(adUnit, atTop)
            bannerController.handleBannerPositionOnChange(maxController.maxPlatform, adUnit)
        }

        if (trackNextView) {
            AdmonMediation.instance.mediation.trackAd(
                "banner",
                "show",
                "",
                "",
                "",
                adUnit.adUnitId
            )
        }

        // Case-insensitive substring match on the network that filled the ad. Only that network
        // triggers the external flow's show call.
        if(adUnit.loadedNetwork.lowercase().contains("psmaxcustomadapter")) {
            ExternalFlowHandler.instance.sendBannerShowCall()
        }

        maxController.maxPlatform.bannerShow(adUnit, true)
        trackNextView = false
        // View count and view time are recorded before the unit is written back, so the platform
        // map sees them.
        adUnit.incViewCount()
        adUnit.setViewTimeStamp()
        updateNameToAdUnitMap(adUnit.name, adUnit)

        hideOtherBanners()

        // Clearing revenue and loaded removes the unit from getBestLoadedAdUnitId and
        // countLoadedAdUnits until its next onAdLoaded. It also lets loadBanner request it again.
        adUnit.revenue = 0.0

        adUnit.loaded = false
        updateNameToAdUnitMap(adUnit.name, adUnit)

        // The overlay is shown only when confirmed-click is enabled and reports it active for this
        // network and unit. Otherwise it is hidden, so no overlay stays over from the previous
        // banner.
        if (maxController.maxFeatureControllerInstance.confirmedClick.isFeatureEnabled() &&
            maxController.maxFeatureControllerInstance.confirmedClick.isBannerOverlayActive(
                adUnit.loadedNetwork,
                adUnit.adUnitId
            )
        ) {
            maxController.maxPlatform.bannerShowOverlay()
        } else maxController.maxPlatform.bannerHideOverlay()

        return true
    }

    /**
     * Only records the request. The position is applied by the next showBanner, or by a show()
     * made while a banner is already visible.
     */
    fun changePosition(atTop: Boolean) {
        this.positionChanged = true
        this.atTop = atTop
    }

    /**
     * Applies atTop to every unit in the map, not just the visible one, so units shown later are
     * already placed.
     */
    private fun repositionAllBanners() {
        for (adUnit in nameToAdUnitMap.values) {
            if (adUnit != null) {
                maxController.maxPlatform.bannerChangePosition(adUnit, atTop)
                bannerController.handleBannerPositionOnChange(maxController.maxPlatform, adUnit)
            }
        }
    }

    /**
     * Requests a new ad for one unit. It returns the platform's bannerLoad result, or false on
     * every early exit.
     */
    private fun loadBanner(adUnitId: String, forceSetCeil: Boolean): Boolean {
        Logger2.d(
            TAG,
            "MaxMultipleBanners: checkAndLoad: adUnitId - $adUnitId forceSetCeil - $forceSetCeil"
        )
        if (!initialized) return false
        
        // Check if app is in background; the load is deferred until resumed
        if (!AdmonMediation.instance.mediation.onAppActivity) {
            Logger2.d(
                TAG,
                "MaxMultipleBanners: Pausing the request since app in background $adUnitId"
            )
            pendingLoads.add(adUnitId to forceSetCeil)
            return false
        }
        
        Logger2.d(TAG, "MaxMultipleBanners: Calling to load banner $adUnitId")


        // An empty or invalid id falls back to the default unit "banner_0".
        var adUnit: BannerAdUnit? = null
        adUnit = if(!AdUtils.isValidString(adUnitId))  getAdUnitForName(getDefaultPlacementName()) else getAdUnitForAdUnitId(
            adUnitId
        ) as BannerAdUnit?

        if (adUnit == null) {
            Logger2.e(
                TAG,
                "MaxMultipleBanners: adUnit not present for multiple banner in load $adUnitId"
            )
            return false
        }

        // While a reload timer set by checkAndShowBanner is pending, direct loads are refused. The
        // timer clears this flag itself before calling loadBanner.
        if (adUnit.loadScheduled) {
            Logger2.d(
                TAG,
                "MaxMultipleBanners: Load is already scheduled $adUnitId"
            )
            return false
        }

        // A unit that is loaded but not yet shown is not requested again. showBanner clears loaded
        // once the unit is displayed.
        if (adUnit.loaded) {
            Logger2.d(
                TAG,
                "MaxMultipleBanners: Banner load already in progress"
            )
            return false
        }

        // Request count and time are recorded before the pricing step, so every attempt that gets
        // this far is counted.
        adUnit.incRequestCount()
        adUnit.setRequestTimeStamp()
        adUnit.loadInProgress = true

        updateNameToAdUnitMap(adUnit.name, adUnit)

        Logger2.d(TAG, "MaxMultipleBanners: Load call for $adUnitId")

        var loadSuccessfullyWithFloor = false
        var loadSuccessfullyWithCeil = false

        // Example with bannerThreshold 2: if two units are already loaded and forceSetCeil is
        // false, only the floor is sent, with an empty ceiling. With one unit loaded, or on a
        // retry after failure (forceSetCeil true), only the ceiling is sent. An invalid configured
        // value sends nothing and leaves the flag false.
        if (maxController.maxFeatureControllerInstance.priceCeilingBanner.isFeatureEnabled()) {
            val cpmCeilToSet = maxController.maxFeatureControllerInstance.priceCeilingBanner.cpmCeilToSet
            val cpmFloorToSet = maxController.maxFeatureControllerInstance.priceCeilingBanner.cpmFloorToSet

            val numberOfAdUnitsLoaded = countLoadedAdUnits()
            val bannerThreshold =
                maxController.maxFeatureControllerInstance.multipleBanner.bannerThreshold
            if (numberOfAdUnitsLoaded >= bannerThreshold && !forceSetCeil
            ) {
                if (AdUtils.isValidString(cpmFloorToSet)) {
                    loadSuccessfullyWithFloor = applyDynamicBids(adUnit, "", cpmFloorToSet)
                }
            } else {
                if (AdUtils.isValidString(cpmCeilToSet)) {
                    loadSuccessfullyWithCeil = applyDynamicBids(adUnit, cpmCeilToSet, "")
                }
            }
            if (AdmonMediation.instance.isAutomationRunning) {
                Logger2.d(
                    TAG,
                    "MaxMultipleBanners: Call to set price data " +
                            adUnit.name +
                            ": " +
                            numberOfAdUnitsLoaded +
                            " " +
                            bannerThreshold +
                            " " +
                            forceSetCeil +
                            " " +
                            cpmFloorToSet +
                            "@" +
                            loadSuccessfullyWithFloor +
                            " " +
                            cpmCeilToSet +
                            "@" +
                            loadSuccessfullyWithCeil
                )
            }
        }

        // pcf_set fires only when the platform accepted a ceiling or floor. It reports
        // loaded/initialised counts, the unit's current ceiling@floor and the joined revenues.
        if (maxController.maxFeatureControllerInstance.multipleBanner.shouldFireTrackingForFeature()) {
            if (loadSuccessfullyWithCeil || loadSuccessfullyWithFloor) AdmonMediation.instance.mediation.trackAd(
                "banner",
                "pcf_set",
                countLoadedAdUnits().toString() + "@" + numberOfAdUnitsInitialised,
                adUnit.cpmCeil + "@" + adUnit.cpmFloor,
                joinLoadedRevenues(),
                adUnit.adUnitId + "@" + adUnit.name
            )
        }

        // UID tokens are pushed to the networks before every banner request.
        AdmonMediation.instance.featureController.uidIntegration.setUidTokenToNetworks()

        Logger2.d(TAG, "MaxMultipleBanners: Request banner placement")
        val response = maxController.maxPlatform.bannerLoad(
            adUnit,
            maxController.getMaxAmazon().isBannerEligible(),
            true
        )
        //if show has not already been called
        if (!shown) maxController.maxPlatform.bannerHide(adUnit)

        // The request event is sampled by bannerRequestTrackingFraction. It carries
        // ceiling@floor@loaded@initialised.
        if (AdmonMediation.instance.featureController.bannerRequestTrackingFraction.shouldFireTracking()) AdmonMediation.instance.mediation.trackAd(
            "banner",
            "request",
            AdmonMediation.instance.applicationData.screen,
            adUnit.requestCount.toString(),
            adUnit.cpmCeil + "@" + adUnit.cpmFloor + "@" + countLoadedAdUnits() + "@" + numberOfAdUnitsInitialised,
            adUnit.adUnitId + "@" + adUnit.name
        )

        return response
    }

    /**
     * Returns the smallest adTimeSinceLoad across all units. It returns Long.MAX_VALUE when the
     * map is empty or holds only nulls.
     */
    fun getAdTimeSinceLoad(): Long {
        var timeSinceLoad = Long.MAX_VALUE

        for (adUnit in nameToAdUnitMap) {
            val value = adUnit.value
            if (value != null && timeSinceLoad > value.adTimeSinceLoad) timeSinceLoad =
                value.adTimeSinceLoad
        }

        return timeSinceLoad
    }


    fun getAdUnitForAdUnitId(adUnitId: String): AdUnitData? =
        maxController.maxPlatform.getBannerAdUnitForAdUnitId(adUnitId)

    fun getNameForAdUnitId(adUnitId: String): String? =
        maxController.maxPlatform.getBannerNameForAdUnitId(adUnitId)

    /**
     * Each read returns the platform's map. This class keeps no copy, so changes made through
     * updateNameToAdUnitMap are seen at once.
     */
    val nameToAdUnitMap: HashMap<String, BannerAdUnit?>
        get() = maxController.maxPlatform.bannerNameToAdUnitMap

    val numberOfAdUnitsInitialised: Int
        get() = maxController.maxPlatform.bannerNumberOfAdUnitsInitialised

    /**
     * A null argument means an external show() request. A unit argument means a call from
     * onAdLoaded or the refresh timer. It returns true when a banner is visible or kept.
     */
    private fun checkAndShowBanner(adUnitToShow: BannerAdUnit?): Boolean {
        Logger2.d(
            TAG,
            "MaxMultipleBanners: checkAndShowPlacement: adUnitToShow - $adUnitToShow"
        )

        if (!initialized) return false
        
        // Check if app is in background
        if (!AdmonMediation.instance.mediation.onAppActivity) {
            return false
        }

        // A repeated show() while already visible does not rotate. It only reapplies the position
        // when it changed and a banner is on screen.
        if (adUnitToShow == null && shown) {
            if (positionChanged && AdUtils.isValidString(currentBannerName)) repositionAllBanners()
            return true
        }

        // Set before selection, so any onAdLoaded arriving later sees the slot as visible.
        shown = true

        Logger2.d(TAG, "MaxMultipleBanners: show: $adUnitToShow")
        // The highest-revenue loaded unit is chosen. If none qualifies the id is empty, and the
        // default unit is used instead.
        var adUnitWithBestLoadedCpmId = getBestLoadedAdUnitId()
        val activeBannerName = currentBannerName

        Logger2.d(
            TAG,
            "MaxMultipleBanners: show: " + adUnitToShow + " " + adUnitWithBestLoadedCpmId + " " + activeBannerName
        )

        var adUnit = if(!AdUtils.isValidString(adUnitWithBestLoadedCpmId))  getAdUnitForName(getDefaultPlacementName()) else getAdUnitForAdUnitId(
            adUnitWithBestLoadedCpmId
        ) as BannerAdUnit?

        if (adUnit == null) return false

        val currentTime = AdUtils.currentTimestamp

        // First show since start or since hide: no banner is current, so the chosen unit is shown
        // immediately and no view event is sent.
        val showed = if (!AdUtils.isValidString(currentBannerName)) {
            if (!shown) return false

            lastShowTime = currentTime
            showBanner(adUnit.adUnitId)
        } else {
            // If banner already shown and if trying to showPlacement a new banner before scheduled interval has met
            if (adUnitToShow != null && currentTime < lastShowTime + getRefreshInterval2()) {
                // Within the refresh interval, only a callback for the current banner itself gets
                // past this point. Other units' early loads return false and wait for the refresh
                // timer.
                if (currentBannerName != adUnitToShow.name) return false

                // The current banner is used instead of the best unit. Clearing showScheduled lets
                // this call arm a fresh refresh timer.
                adUnit = getAdUnitForName(currentBannerName)
                if (adUnit == null) return false

                adUnit.showScheduled = false
                updateNameToAdUnitMap(adUnit.name, adUnit)

                if (maxController.maxFeatureControllerInstance.confirmedClick.isFeatureEnabled()) maxController.maxPlatform.bannerHideOverlay()
            } else {
                // The interval has elapsed, or this is an external call: the current banner is
                // hidden first, but only if some unit is loaded to replace it.
                val currentAdUnit = getAdUnitForName(currentBannerName)
                if (currentAdUnit != null && countLoadedAdUnits() > 0) {
                    maxController.maxPlatform.bannerHide(currentAdUnit)
                    if (maxController.maxFeatureControllerInstance.confirmedClick.isFeatureEnabled()) maxController.maxPlatform.bannerHideOverlay()
                }
            }

            // The view event carries screen@reloadInterval@requestCount, timing and view stats,
            // and the loaded network of the unit about to be shown.
            AdmonMediation.instance.mediation.trackAd(
                "banner",
                "view",
                AdmonMediation.instance.applicationData.screen + "@" + getReloadInterval2() + "@" + adUnit.requestCount,
                adUnit.adTimeSinceLoad.toString() + "@" + adUnit.adTimeSinceView + "@" + adUnit.viewCount,
                adUnit.loadedNetwork,
                adUnit.adUnitId + "@" + adUnit.name
            )

            lastShowTime = currentTime
            showBanner(adUnit.adUnitId)
        }

        // If nothing was shown, for example because the chosen unit was not loaded, no timers are
        // scheduled.
        if (!showed) return false

        val bannerAdUnit = adUnit

        // Reload timer: interval seconds times 1000, so 30 gives 30000 ms. When it fires it clears
        // loadScheduled and reloads with forceSetCeil false. The flag stops timers from stacking
        // for the same unit.
        if (!bannerAdUnit.loadScheduled) {
            bannerAdUnit.loadScheduled = true

            updateNameToAdUnitMap(bannerAdUnit.name, bannerAdUnit)
            val delay =
                getReloadInterval2() * 1000.toLong()

            TaskScheduler.scheduleTask({
                bannerAdUnit.loadScheduled = false

                updateNameToAdUnitMap(bannerAdUnit.name, bannerAdUnit)

                Logger2.d(
                    TAG,
                    "MaxMultipleBanners: Reload time elapsed for " + adUnit.name + ": " + delay / 1000
                )

                loadBanner(bannerAdUnit.adUnitId, false)
            }, delay, onError = Companion::logBannerLoadScheduleError)
        }

        // Refresh timer: nextRefreshTime is lastShowTime plus the refresh interval. The callback
        // reruns selection only if that deadline has passed and the slot is still visible, so a
        // hide in between stops rotation.
        if (!bannerAdUnit.showScheduled) {
            bannerAdUnit.showScheduled = true

            updateNameToAdUnitMap(bannerAdUnit.name, bannerAdUnit)
            nextRefreshTime = lastShowTime + getRefreshInterval2()

            val delay =
                getRefreshInterval2() * 1000.toLong()

            TaskScheduler.scheduleTask({
                bannerAdUnit.showScheduled = false

                updateNameToAdUnitMap(bannerAdUnit.name, bannerAdUnit)

                if (nextRefreshTime <= AdUtils.currentTimestamp) {
                    if (shown) {
                        Logger2.d(
                            TAG,
                            "MaxMultipleBanners: Refresh time elapsed for " + adUnit.name + ": " + delay / 1000
                        )

                        checkAndShowBanner(bannerAdUnit)
                    }
                }
            }, delay, onError = Companion::logBannerShowScheduleError)
        }

        return true
    }
    
    // Resumes the loads that were paused while the app was in the background
    fun handleBannerLoadResume() {
        // Each queued pair is replayed with its original forceSetCeil and then removed through the
        // iterator, which avoids modifying the set outside the iteration.
        val iterator = pendingLoads.iterator()
        while (iterator.hasNext()) {
            val (adUnitId, forceSetCeil) = iterator.next()
            Logger2.d(TAG, "MaxMultipleBanners: Resuming paused request $adUnitId")
            loadBanner(adUnitId, forceSetCeil)
            iterator.remove()
        }
    }

    /**
     * Clears shown even when nothing is current, so callbacks and timers stop showing banners. It
     * returns false only if the current name no longer resolves to a unit.
     */
    override fun hide(): Boolean {
        Logger2.d(TAG, "MaxMultipleBanners: hide")

        if (!initialized) {
            return false
        }

        shown = false
        Logger2.d(
            TAG,
            "MaxMultipleBanners: Coming here to hide banner ad $currentBannerName"
        )

        if (!AdUtils.isValidString(currentBannerName)) {
            return true
        }

        val adUnit = getAdUnitForName(currentBannerName)

        if (adUnit == null) {
            Logger2.e(
                TAG,
                "MaxMultipleBanners: adUnit not present for banner in hide $currentBannerName"
            )
            return false
        }

        // Emptying the current name before hideOtherBanners makes that call hide every unit,
        // including the one that was visible.
        currentBannerName = ""

        hideOtherBanners()

        // Re-arms the once-per-session "show" event for the next banner.
        trackNextView = true

        if (maxController.maxFeatureControllerInstance.confirmedClick.isFeatureEnabled()) maxController.maxPlatform.bannerHideOverlay()

        AdmonMediation.instance.mediation.trackAd("banner", "hidden", "", "", "", adUnit.adUnitId)

        return true
    }

    /**
     * Sets the extra-unit budget, then starts the default unit. Returns early if no default unit
     * can be found or created.
     */
    override fun initialize() {
        Logger2.d(TAG, "MaxMultipleBanners: initialize")

        // The default unit counts toward maxBannerAdUnits, hence the minus one.
        remainingAdUnits =
            maxController.maxFeatureControllerInstance.multipleBanner.maxBannerAdUnits - 1

        var adUnit = getAdUnitForName(getDefaultPlacementName())

        if (adUnit == null) {
            Logger2.w(
                TAG,
                "MaxMultipleBanners: adUnit not created till initialize"
            )

            val adUnitId = null

            adUnit = createBannerAdUnit(getDefaultPlacementName(), adUnitId)
            if (adUnit == null) {
                Logger2.w(
                    TAG,
                    "MaxMultipleBanners: Banner initialization skipped"
                )
                return
            }

            updateNameToAdUnitMap(adUnit.name, adUnit)
            mapAdUnitIdToName(adUnit.adUnitId, adUnit.name)
        }

        // Health check: Banner initialization
        MediationHealth.checkInitialization("BANNER")

        // Must be set before initialiseAdUnit, because that calls loadBanner, which refuses to run
        // while initialized is false.
        initialized = true

        // With createView true this builds the default unit's ad view, loads it, and starts the
        // extra-unit initializer 30 seconds later.
        initialiseAdUnit(adUnit.name, adUnit.adUnitId, true)

        // Reports max@initialised counts, the retry count, and available memory for the default
        // unit's init.
        AdmonMediation.instance.mediation.trackAd(
            "banner",
            "ad_unit_init",
            maxController.maxFeatureControllerInstance.multipleBanner.maxBannerAdUnits
                .toString() + "@" + numberOfAdUnitsInitialised,
            "success",
            initRetryCount.toString() + "@" + "0" + "@" + DeviceStats.instance.getAvailableMemory(),
            adUnit.adUnitId + "@" + adUnit.name
        )
    }

    /**
     * True only while the named unit holds a loaded ad that has not been shown yet, since
     * showBanner clears loaded.
     */
    override fun isAvailable(placementName: String): Boolean {
        Logger2.d(
            TAG,
            "MaxMultipleBanners: isAvailable: placement - $placementName"
        )

        if (!initialized) return false

        val adUnit = getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger2.e(
                TAG,
                "MaxMultipleBanners: adUnit not present for banner in isAvailable"
            )
            return false
        }

        return adUnit.loaded
    }

    /**
     * Returns a unit only when the name contains "banner" and the id is valid. For example,
     * "banner_1" with a valid id gives a unit, while an invalid id gives null.
     */
    private fun createBannerAdUnit(name: String, adUnitId: String?): BannerAdUnit? {
        Logger2.d(
            TAG,
            "MaxMultipleBanners: createBannerAdUnit: name - $name adUnitId - $adUnitId"
        )

        if (AdUtils.isValidString(name) && name.contains("BANNER".lowercase())) {
            return if (!AdUtils.isValidString(adUnitId)) null else BannerAdUnit(
                name,
                2,
                2,
                adUnitId!!,
                "banner",
                1
            )
        }

        return null
    }

    /**
     * The confirmed-click flag is passed so the view is built with or without overlay support.
     */
    private fun createBannerAdView(adUnit: BannerAdUnit?) {
        Logger2.d(TAG, "MaxMultipleBanners: createBannerAdView: adUnit - $adUnit")

        if (adUnit == null) return

        maxController.maxPlatform.bannerCreateAdView(adUnit, maxController.maxFeatureControllerInstance.confirmedClick.isFeatureEnabled())
    }

    /**
     * An empty name maps to the default placement. The external flow is told about the load before
     * loadBanner runs.
     */
    override fun load(placementName: String): Boolean {
        Logger2.d(TAG, "MaxMultipleBanners: load")

        if (!initialized) return false

        val placementNameToLoad =
            if (!AdUtils.isValidString(placementName)) getDefaultPlacementName() else placementName
        val adUnit = getAdUnitForName(placementNameToLoad) ?: return false
        ExternalFlowHandler.instance.processLoadAdEvent(adUnit.adUnitId, 2)
        return loadBanner(adUnit.adUnitId, false)
    }

    private fun getAdUnitForName(name: String): BannerAdUnit? =
        maxController.maxPlatform.getBannerAdUnitForName(name)

    /**
     * Uses a strict greater-than starting from 0.0, so loaded units with zero revenue are never
     * picked, and ties keep the first unit in map order. For example, 0.3 and 0.7 pick the 0.7
     * unit. With all zeros it returns an empty string.
     */
    private fun getBestLoadedAdUnitId(): String {
        var maxNum = 0.0
        var adUnitId = ""

        for (adUnit in nameToAdUnitMap) {
            val value = adUnit.value
            if (value != null && value.loaded) {
                if (maxNum < value.revenue) {
                    maxNum = value.revenue
                    adUnitId = value.adUnitId
                }

                Logger2.d(
                    TAG,
                    "MaxMultipleBanners: getAdUnitIdWithBestLoadedCpm: " + value.name + " " + value.revenue
                )
            }
        }

        return adUnitId
    }

    private fun getAdUnitWithNullAdView(): BannerAdUnit? =
        maxController.maxPlatform.bannerAdUnitWithNullAdView

    /**
     * These display callbacks forward to singleMediationDecisionMaker as "BANNER". The !! makes
     * them throw if that maker is not set when a callback arrives.
     */
    fun onAdClicked(ad: MaxAdInfo) {
        Logger2.d(TAG, "MaxMultipleBanners: Banner clicked " + ad.adUnitId)
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.onAdClicked("BANNER")
    }

    fun onAdCollapsed(ad: MaxAdInfo) {
        Logger2.d(TAG, "MaxMultipleBanners: Banner collapsed " + ad.adUnitId)
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.onAdCollapsed("BANNER")
    }

    fun onAdDisplayFailed(ad: MaxAdInfo, error: String) {
        Logger2.d(
            TAG,
            "MaxMultipleBanners: Banner view failed " + ad.adUnitId
        )
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.onAdDisplayFailed(
            "BANNER",
            error
        )
    }

    fun onAdExpanded(ad: MaxAdInfo) {
        Logger2.d(TAG, "MaxMultipleBanners: Banner expanded " + ad.adUnitId)
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.onAdExpanded("BANNER")
    }

    /**
     * Marks the unit failed and retries with backoff. The exponent is min(6, retryCount after
     * increment), so the first failure waits 2 s, the third 8 s, and the sixth and later 64 s.
     * Retries pass forceSetCeil true, so they take the ceiling path.
     */
    fun onAdLoadFailed(adUnitId: String, error: String) {
        Logger2.d(
            TAG,
            "MaxMultipleBanners: Banner load failed $adUnitId - $error"
        )
        val adUnit = getAdUnitForAdUnitId(adUnitId) as BannerAdUnit?
        if (adUnit == null) {
            Logger2.e(
                TAG,
                "MaxMultipleBanners: adUnit not present for banner in onAdLoadFailed $adUnitId"
            )
            return
        }
        // Clearing loadInProgress lets showBanner and later loads proceed for this unit.
        adUnit.loadInProgress = false
        adUnit.loaded = false
        adUnit.revenue = 0.0
        adUnit.incRetryCount()
        updateNameToAdUnitMap(adUnit.name, adUnit)
        val retryExponent = min(6.0, adUnit.retryCount.toDouble()).toInt()
        val delay = (2.0.pow(retryExponent.toDouble()) * 1000).toLong()


        TaskScheduler.scheduleTask({ loadBanner(adUnitId, true) }, delay, onError = Companion::logRetryLoadScheduleError)
    }

    /**
     * Stores the winning ad's details on the unit, marks it loaded, and shows it at once if the
     * slot is visible.
     */
    fun onAdLoaded(ad: MaxAdInfo) {
        val adUnitId = ad.adUnitId
        val networkName = ad.networkName
        Logger2.d(
            TAG,
            "MaxMultipleBanners: Banner loaded: id $adUnitId, network $networkName revenue ${AdUtils.formatStringDouble(ad.revenue,"%.6f")}"
        )

        val adUnit = getAdUnitForAdUnitId(ad.adUnitId) as BannerAdUnit?
        if(adUnit == null) {
            Logger2.e(TAG, "MaxMultipleBanners: adUnit not present for banner in onAdLoaded ${ad.adUnitId}")
            return;
        }

        if (AdmonMediation.instance.isAutomationRunning) {
            Logger2.d(
                TAG,
                "MaxMultipleBanners: Banner loaded: id ${adUnit.adUnitId}, network ${adUnit.loadedNetwork} revenue ${AdUtils.formatStringDouble(adUnit.revenue,"%.6f")}"
            )
        }

        // Sent before the fields are updated. Revenue is reported multiplied by 1000, so 0.0025
        // appears as "2.500000".
        AdmonMediation.instance.mediation.trackAd(
            "banner",
            "load",
            AdmonMediation.instance.applicationData.screen + "@" + countLoadedAdUnits() + "@" + numberOfAdUnitsInitialised,
            adUnit.adTimeSinceRequest.toString() + "@" + adUnit.adTimeSinceLoad + "@" + adUnit.requestCount,
            ad.networkName + "@" + AdUtils.formatStringDouble(ad.revenue * 1000,"%.6f"),
            adUnit.adUnitId + "@" + adUnit.name
        )

        adUnit.revenue = ad.revenue
        adUnit.loadedNetwork = ad.networkName
        adUnit.networkPlacement = ad.networkPlacement
        adUnit.creativeId = ad.adReviewCreativeId ?: ""

        adUnit.loadInProgress = false
        adUnit.loaded = true
        // Resetting the retry count makes the next failure's backoff start again at 2 s.
        adUnit.resetRetryCount()
        adUnit.lastLoadedAdHeight = ad.adHeight
        adUnit.lastLoadedAdWidth = ad.adWidth

        updateNameToAdUnitMap(adUnit.name, adUnit)

        bannerController.handleBannerPositionOnAdLoad(maxController.maxPlatform, adUnit, ad)

        // If the slot is visible, it tries to show right away, subject to the refresh-interval
        // rule in checkAndShowBanner.
        if (shown) checkAndShowBanner(adUnit)

        // The load timestamp is set after the show attempt and written back again.
        adUnit.setLoadTimeStamp()

        updateNameToAdUnitMap(adUnit.name, adUnit)

        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.onAdLoaded("BANNER")
    }

    /**
     * Saves the currently configured ceiling on the unit as its post-impression ceiling. The ad's
     * own revenue is not used here.
     */
    fun onAdRevenuePaid(ad: MaxAdInfo) {
        var adUnit = getAdUnitForAdUnitId(ad.adUnitId) as BannerAdUnit?;
        if(adUnit == null) {
            Logger2.e(TAG, "MaxMultipleBanners: adUnit not present for banner in onAdRevenuePaid")
            return;
        }
        val cpmCeilPostImpression: String = maxController.maxFeatureControllerInstance.priceCeilingBanner.cpmCeilToSet
        adUnit.cpmCeilPostImpression = cpmCeilPostImpression
    }

    /**
     * Yields "banner_0", the same name updateAdUnit gives the first id of placement "BANNER".
     */
    fun getDefaultPlacementName(): String = "BANNER".lowercase()+"_0"

    override fun reload(placementName: String) {}

    /**
     * Returned in seconds; callers multiply by 1000 for timer delays. When limited-ad-types is
     * enabled with phase 2 or higher and a positive banner rate, that rate wins, e.g. rate 45
     * gives 45. The same override applies to the reload interval, so both are then equal.
     */
    fun getRefreshInterval2(): Int {
        // Check for limited ad types override first
        if (AdmonMediation.instance.featureController.limitedAdTypesInit.isFeatureEnabled) {
            val phase = AdmonMediation.instance.featureController.limitedAdTypesInit.getCurrentPhase()
            val bannerRefresh = AdmonMediation.instance.featureController.limitedAdTypesInit.getBannerRefreshRate()
            if (phase >= 2 && bannerRefresh > 0) {
                return bannerRefresh
            }
        }
        
        // Fall back to the multiple banner refresh interval
        return maxController.maxFeatureControllerInstance.multipleBanner.refreshInterval
    }

    /**
     * placementName is only logged. Selection always goes through checkAndShowBanner with no
     * specific unit.
     */
    override fun show(placementName: String): Boolean {
        Logger2.d(
            TAG,
            "MaxMultipleBanners: show: placement - $placementName"
        )
        return checkAndShowBanner(null)
    }

    /**
     * Same override rule as getRefreshInterval2. Otherwise it uses the multiple-banner reload
     * interval, which sets the delay of the reload timer.
     */
    fun getReloadInterval2(): Int {
        // Check for limited ad types override first
        if (AdmonMediation.instance.featureController.limitedAdTypesInit.isFeatureEnabled) {
            val phase = AdmonMediation.instance.featureController.limitedAdTypesInit.getCurrentPhase()
            val bannerRefresh = AdmonMediation.instance.featureController.limitedAdTypesInit.getBannerRefreshRate()
            if (phase >= 2 && bannerRefresh > 0) {
                return bannerRefresh
            }
        }
        
        // Fall back to the multiple banner reload interval
        return maxController.maxFeatureControllerInstance.multipleBanner.reloadInterval
    }

    /**
     * Hides every unit whose name differs from currentBannerName. With an empty current name that
     * is all of them.
     */
    private fun hideOtherBanners() {
        for (adUnit in nameToAdUnitMap.values) {
            if (adUnit != null && adUnit.name != currentBannerName) {
                maxController.maxPlatform.bannerHide(adUnit)
            }
        }
    }

    /**
     * Maps each id to name placement_index: "BANNER" with [idA, idB] gives banner_0 = idA and
     * banner_1 = idB. Existing units get the new id and an immediate load. New units are created
     * without an ad view and are not loaded here.
     */
    override fun updateAdUnit(placementName: String, adUnitIds: List<String>) {
        Logger2.d(TAG, "MaxMultipleBanners: updateAdUnit $adUnitIds")

        // Health check: Ad unit IDs computed
        MediationHealth.checkAdUnitsComputed(placementName, adUnitIds)

        // The health check records the input before this validation, so an empty name or list is
        // still reported.
        if (!AdUtils.isValidString(placementName) || !AdUtils.isValidList(adUnitIds)) {
            Logger2.e(
                TAG,
                "MaxMultipleBanners: parameter name not valid for multiple banner in updateAdUnit"
            )
            return
        }

        for (i in adUnitIds.indices) {
            val iterationName = placementName.lowercase() + "_" + i
            val newAdUnitId = adUnitIds[i]

            val adUnit = getAdUnitForName(iterationName)

            if (adUnit != null) {
                adUnit.adUnitId = newAdUnitId
                updateNameToAdUnitMap(iterationName, adUnit)
                mapAdUnitIdToName(newAdUnitId, iterationName)

                loadBanner(adUnit.adUnitId, false)
            } else initialiseAdUnit(iterationName, newAdUnitId, false)
        }
    }

    fun updateNameToAdUnitMap(name: String, bannerAdUnit: BannerAdUnit?) {
        maxController.maxPlatform.updateBannerNameToAdUnitMap(name, bannerAdUnit)
    }

    /**
     * Reuses the unit with this name or creates one. With createView, it builds the view, loads by
     * the given id, and schedules scheduleAdUnitInitializer 30 s later, which chains one extra
     * unit at a time.
     */
    private fun initialiseAdUnit(bannerName: String, bannerAdUnitId: String, createView: Boolean) {
        Logger2.d(
            TAG,
            "MaxMultipleBanners: initialiseAdUnit: bannerName - $bannerName bannerAdUnitId - $bannerAdUnitId view - $createView"
        )

        var adUnit = getAdUnitForName(bannerName)

        if (adUnit == null) {
            adUnit = createBannerAdUnit(bannerName, bannerAdUnitId)
            if (adUnit == null) {
                Logger2.w(
                    TAG,
                    "MaxMultipleBanners: Banner could not assign ad unit Id"
                )
                return
            }

            updateNameToAdUnitMap(bannerName, adUnit)
            mapAdUnitIdToName(bannerAdUnitId, bannerName)
        }


        Logger2.d(TAG, "MaxMultipleBanners: init logic: initialiseAdUnit adUnit - " + adUnit.jsonObject + " createView - " + createView)

        if (createView) {
            createBannerAdView(adUnit)

            loadBanner(bannerAdUnitId, false)

            Logger2.d(TAG, "MaxMultipleBanners: init logic: scheduleBannerAdUnitInitializer")
            TaskScheduler.scheduleTask({ scheduleAdUnitInitializer() }, (30 * 1000).toLong(), onError = Companion::logInitScheduleError)
        }
    }

    /**
     * Brings up one more unit after a delay, if the feature is on, budget remains, and the
     * platform reports a unit without an ad view.
     */
    private fun scheduleAdUnitInitializer() {
        if (!maxController.maxFeatureControllerInstance.multipleBanner.isFeatureEnabled) return

        Logger2.d(TAG, "MaxMultipleBanners: scheduleBannerAdUnitInitializer")

        // The delay is 0 on the first attempt, then min(160, 10 × 2^(retries − 1)) seconds. Across
        // repeated failures that gives 0, 10, 20, 40, 80, 160, then 160 s.
        var delay = if (initRetryCount == 0) 0 else (min(0
            .toDouble()+160.0, 0
            .toDouble()+10.0 * 2.0.pow((initRetryCount - 1).toDouble())) * 1000).toInt()
        Logger2.d(
            TAG,
            "MaxMultipleBanners: init logic: maxBannerAdUnitsAllowed: " + remainingAdUnits + " delayMillis: " + delay
        )

        val adUnitWithNullAdView = getAdUnitWithNullAdView();
        val adUnitsInitialisation = maxController.maxFeatureControllerInstance.multipleBanner.maxBannerAdUnits.toString() + "@" + numberOfAdUnitsInitialised
        if (remainingAdUnits > 0 && adUnitWithNullAdView != null) {
            // Incremented before scheduling, so a failed attempt's recursive call computes the
            // next, longer delay.
            initRetryCount++

            TaskScheduler.scheduleTask({
                val availableMemory = DeviceStats.instance.getAvailableMemory()
                val minMemoryRequiredToInitializeAdUnit = maxController.maxFeatureControllerInstance.multipleBanner.minMemoryAvailable

                val initialisationRetries = initRetryCount.toString() + "@" + delay + "@" + availableMemory
                val adUnitData = adUnitWithNullAdView.adUnitId + "@" + adUnitWithNullAdView.name

                Logger2.d(
                    TAG,
                    "MaxMultipleBanners: init logic: availableMemory: " + availableMemory + " " + minMemoryRequiredToInitializeAdUnit
                )
                // A configured minimum of -1 turns the memory check off.
                if (minMemoryRequiredToInitializeAdUnit == -1 || availableMemory > minMemoryRequiredToInitializeAdUnit) {
                    Logger2.d(TAG, "MaxMultipleBanners: init logic")
                    initialiseAdUnit(adUnitWithNullAdView.name, adUnitWithNullAdView.adUnitId, true)
                    AdmonMediation.instance.mediation.trackAd(
                        "banner",
                        "ad_unit_init",
                        adUnitsInitialisation,
                        "success",
                        initialisationRetries,
                        adUnitData
                    )
                    // On success the budget drops by one and the retry count resets. The next unit
                    // is chained by initialiseAdUnit's own 30 s timer.
                    remainingAdUnits--
                    initRetryCount = 0
                } else {
                    AdmonMediation.instance.mediation.trackAd(
                        "banner",
                        "ad_unit_init",
                        adUnitsInitialisation,
                        "failed",
                        initialisationRetries,
                        adUnitData
                    )
                    // On low memory, it tries again through recursion, with a longer delay.
                    scheduleAdUnitInitializer()
                }
            }, delay.toLong(), onError = Companion::logPeriodicInitScheduleError)
        } else {
            // No budget left or no unit without a view: the chain ends and "completed" is tracked.
            Logger2.d(
                TAG,
                "MaxMultipleBanners: init logic: init completed for all adUnits"
            )
            AdmonMediation.instance.mediation.trackAd(
                "banner",
                "ad_unit_init",
                adUnitsInitialisation,
                "completed",
                "",
                ""
            )
        }
    }
}
