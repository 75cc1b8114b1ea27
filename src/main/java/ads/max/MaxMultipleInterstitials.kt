/*
 * Keeps a pool of interstitial ad units plus one "RV_BACKFILL" unit loaded on the MAX platform
 * that maxController holds. initialize sets up the first interstitial and the backfill. After
 * that, a timed chain of scheduleInitializer and initialiseAdUnit brings up the remaining units
 * one at a time, gated by free memory and backing off on retries. All unit state lives in name and
 * id maps owned by maxController.maxPlatform. Methods read an AdUnitInfo from those maps, change
 * its fields and write it back through updateNameToAdUnitMap. Every load request goes through
 * checkAndLoad, which applies dynamic ceiling and floor bids. The SDK callbacks clear flags, retry
 * failed loads with backoff and request fresh ads after a show, while a 30-second routine check
 * reloads ads that sat unshown too long.
 */
package ads.max

import ads.mediation.MediationAdapter
import adapter.inmobi.ExternalFlowHandler
import admon.mediation.AdmonMediation
import admon.mediation.max.MaxAdInfo
import admon.mediation.max.MaxMediationController
import admon.model.AdUnitData
import admon.model.AdUnitInfo
import app.health.MediationHealth
import app.net2.AdUtils
import app.net2.DeviceStats
import app.net2.Logger2
import app.net2.TaskScheduler
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

class MaxMultipleInterstitials(private val maxController: MaxMediationController) : MediationAdapter {

    /**
     * Set true in initialize once the first unit resolves. load, isAvailable, show and
     * checkAndLoad all return false until it is set.
     */
    private var initialized = false
    /**
     * Set by scheduleInitializer once no further unit needs initialising.
     */
    private var initCompleted = false
    /**
     * True from just before a show call until the hidden or display-failed callback arrives, or
     * until the show call itself returns false. Read through isPlacementPlaying.
     */
    private var placementPlaying = false
    /**
     * Counts scheduler passes since the last successful unit init. It drives the scheduler's
     * backoff delay and is reported in tracking labels, and it resets to 0 after each unit is
     * initialised.
     */
    private var initRetryCount = 0
    /**
     * Budget of extra units the scheduler may still bring up. It is 1 by default, or
     * maxInterstitialAdUnits - 1 when multiple interstitials are on. For example, a configured
     * count of 4 leaves 3 units beyond the first interstitial.
     */
    private var remainingAdUnits = 1

    /**
     * Walks the first interstitial and then the backfill, in that order. It resolves or creates
     * each unit, gives it an ad object, starts its load and tracks it. A unit that cannot be built
     * ends the method early, so the later entries, the success tracking and the routine check
     * never run.
     */
    override fun initialize() {
        Logger2.d("Mediation: Max:", "MaxMultipleInterstitials: initialize")

        // The first interstitial created below uses one unit of the configured count, so the
        // scheduler's budget is one less.
        if (maxController.maxFeatureControllerInstance.itCachingV3.isMultipleInterstitialsEnabled) {
            remainingAdUnits =
                maxController.maxFeatureControllerInstance.itCachingV3.maxInterstitialAdUnits - 1
        }

        // interstitial_0 comes first, so if it fails to resolve the backfill is never attempted.
        val adUnits: List<String> = listOf(getFirstInterstitialName(), "RV_BACKFILL")
        for (adName in adUnits) {
            // The backfill is skipped when reduced rewarded video is on, when the limited-ad-types
            // phase is 2 or higher, or when the phase is 1 with strength 3 or more. isAvailable
            // and show apply the same gate, so a skipped backfill also reports as unavailable.
            if (adName == "RV_BACKFILL") {
                if (AdmonMediation.instance.featureController.reducedRewardedVideo.isFeatureEnabled()) {
                    continue
                } else if (AdmonMediation.instance.featureController.limitedAdTypesInit.isFeatureEnabled) {
                    val currentPhase =
                        AdmonMediation.instance.featureController.limitedAdTypesInit.getCurrentPhase()
                    if ((currentPhase == 1 && AdmonMediation.instance.featureController.limitedAdTypesInit.getPhase1Strength() >= 3) || currentPhase >= 2) {
                        continue
                    }
                }
            }

            // Name allot for ads
            var adUnit = getAdUnitForName(adName)
            // Units are normally registered beforehand by updateAdUnit. This branch tries to build
            // one here when the map has none.
            if (adUnit == null) {
                // Fallback
                Logger2.w("Mediation: Max:", "MaxMultipleInterstitials: adUnit not created till initialize")
                val interstitialAdUnit = createInterstitialAdUnit(adName, null)

                // When no unit can be built, an init failure is tracked and initialize stops
                // without setting initialized. Every later load, isAvailable and show call then
                // returns false.
                if (interstitialAdUnit == null) {
                    Logger2.w("Mediation: Max:", "MaxMultipleInterstitials: Interstitial initialization skipped")
                    // Tracking
                    AdmonMediation.instance.mediation.trackAd(
                        "interstitial",
                        "interstitial_init",
                        "",
                        "fail",
                        "",
                        ""
                    )
                    return
                }

                // Update name to adUnit map
                updateNameToAdUnitMap(interstitialAdUnit.name, interstitialAdUnit)
                updateAdUnitIdToNameMap(interstitialAdUnit.adUnitId, interstitialAdUnit.name)
                adUnit = interstitialAdUnit
            }
            // This must be set before initialiseAdUnit runs, because the checkAndLoad inside it
            // returns false while initialized is false.
            initialized = true
            // Passing true makes initialiseAdUnit create the ad object and request a load. For a
            // non-backfill unit it also starts the timed scheduler chain.
            initialiseAdUnit(adUnit.name, adUnit.adUnitId, true)

            // The backfill gets no per-unit init tracking.
            if (adUnit.name == "RV_BACKFILL") {
                continue
            }

            // Tracking
            val maxIntAdUnits = maxController.maxFeatureControllerInstance.itCachingV3.maxInterstitialAdUnits
            val numAdUnitsInit = getNumberOfAdUnitsInitialised()
            // The label is "configured max@units initialised", for example "4@1".
            val labelValue1: String = "$maxIntAdUnits@$numAdUnitsInit"
            val labelValue2: String =
                "$initRetryCount@0@" + DeviceStats.instance.availableMemory
            val labelName: String = adUnit.adUnitId + "@" + adUnit.name
            AdmonMediation.instance.mediation.trackAd(
                "multiple_interstitials",
                "ad_unit_init",
                labelValue1,
                "success",
                labelValue2,
                labelName
            )
        }

        // Tracking
        AdmonMediation.instance.mediation.trackAd(
            "interstitial",
            "interstitial_init",
            "",
            "success",
            "",
            ""
        )
        // Reached only when every listed unit resolved. After the health check, the 30-second
        // reload routine starts.
        MediationHealth.checkInitialization("INTERSTITIAL")

        // Routine task to check if any ad unit needs to be reloaded as it is not used in a while
        scheduleRoutineCheck()
    }

    /**
     * Builds a new unit record only when the name contains lowercase "interstitial" or equals
     * "RV_BACKFILL", and only when a valid id is supplied. Interstitial names get type 1 and
     * placement "interstitial", while the backfill gets type 3 and "w2e". For example,
     * "interstitial_2" with a valid id yields type 1, "interstitial".
     */
    private fun createInterstitialAdUnit(name: String, adUnitId: String?): AdUnitInfo? {
        Logger2.d(
            "Mediation: Max:",
            "MaxMultipleInterstitials: createInterstitialAdUnit: name - $name adUnitId - $adUnitId"
        )

        // Validate parameters
        if (!AdUtils.isValidString(name)) {
            return null
        }

        // The match is case-sensitive, so the raw placement "INTERSTITIAL" is rejected. Only
        // derived names such as "interstitial_0" pass.
        if (!name.contains("INTERSTITIAL".lowercase()) && name != "RV_BACKFILL") {
            return null
        }

        // The same 1 and 3 values are used as gamePlacement by resetInterpretedAdType.
        val placementType =
            if (name.contains("INTERSTITIAL".lowercase())) 1 else 3
        val placement = if (name.contains("INTERSTITIAL".lowercase())) "interstitial" else "w2e"

        // No ad unit can be created without an ad unit id
        return if (!AdUtils.isValidString(adUnitId)) {
            null
        } else AdUnitInfo(
            name,
            1,
            placementType,
            adUnitId!!,
            placement,
            1
        )
    }

    /**
     * Resolves the unit by name, or builds and registers it from the given id. With createAdObj
     * false, as when updateAdUnit calls it, the method stops after registration. With true, it
     * creates the SDK ad object, requests a load and, for interstitials, schedules the next
     * scheduleInitializer pass.
     */
    private fun initialiseAdUnit(name: String, adUnitId: String?, createAdObj: Boolean) {
        Logger2.d(
            "Mediation: Max:",
            "MaxMultipleInterstitials: initialiseAdUnit: interstitialName - $name interstitialAdUnitId - $adUnitId adObj - $createAdObj"
        )

        // Name allot for ads
        var adUnit = getAdUnitForName(name)
        if (adUnit == null) {
            // Fallback
            adUnit = createInterstitialAdUnit(name, adUnitId)
            // Without a unit nothing is registered, so later lookups by this name keep returning
            // null.
            if (adUnit == null) {
                Logger2.w(
                    "Mediation: Max:",
                    "MaxMultipleInterstitials: Interstitial could not assign ad unit Id"
                )
                return
            }

            // Update name to ad unit map
            updateNameToAdUnitMap(name, adUnit)
            // The id is non-null here, since createInterstitialAdUnit only returns a unit after
            // the id passed validation.
            updateAdUnitIdToNameMap(adUnitId!!, name)
        }
        Logger2.d(
            "Mediation: Max:",
            "MaxMultipleInterstitials: init logic: initialiseAdUnit: adUnit - " + adUnit.JSONObject + " createAdObj - " + createAdObj
        )
        // Registration alone leaves the unit without an ad object. getAdUnitWithNullAdObj can then
        // return it, and the scheduler initialises it later.
        if (!createAdObj) {
            return
        }
        // The ad object must exist before the load is requested, and checkAndLoad returns false
        // while initialized is false.
        createInterstitialAdObj(adUnit)
        checkAndLoad(adUnitId)

        // Only interstitial units continue the scheduler chain; the backfill stops here.
        if (name == "RV_BACKFILL") {
            return
        }
        Logger2.d(
            "Mediation: Max:",
            "MaxMultipleInterstitials: init logic: scheduleInterstitialAdUnitInitializer"
        )
        // The config value is in seconds; for example, 5 gives a 5000 ms delay. Each initialised
        // interstitial thus triggers the next scheduler pass, which may initialise another unit
        // and repeat the cycle.
        val timeToInitialize: Int =
            maxController.maxFeatureControllerInstance.itCachingV3.timeToInitialize * 1000
        TaskScheduler.scheduleTask(
            { scheduleInitializer() }, timeToInitialize.toLong()
        ) { e: Exception -> logScheduleInitError(e) }
    }

    private fun logScheduleInitError(e: Exception) {
        Logger2.e("Mediation: Max:", "Could not schedule scheduling initialization", e)
    }

    private fun logRetryLoadError(e: Exception) {
        Logger2.e("Mediation: Max:", "Could not schedule retrying load", e)
    }

    private fun logInterstitialInitError(e: Exception) {
        Logger2.e("Mediation: Max:", "Could not schedule interstitial initialization", e)
    }

    /**
     * A blank placement falls back to interstitial_0. The unit is resolved by name and loaded
     * through checkAndLoad using its current id.
     */
    override fun load(placementName: String): Boolean {
        Logger2.d("Mediation: Max:", "MaxMultipleInterstitials: load")

        // If adapter is not initialized
        if (!initialized) {
            return false
        }

        var placement: String = placementName
        if (!AdUtils.isValidString(placementName)) {
            placement = getFirstInterstitialName()
        }

        val adUnit = getAdUnitForName(placement) ?: return false
        return checkAndLoad(adUnit.adUnitId)
    }

    /**
     * An ad counts as available only when the unit's own loaded flag is set and the platform also
     * reports it ready.
     */
    override fun isAvailable(placementName: String): Boolean {
        Logger2.d(
            "Mediation: Max:",
            "MaxMultipleInterstitials: isAvailable: placementName - $placementName"
        )

        // If adapter is not initialized
        if (!initialized) {
            return false
        }

        // This backfill gate matches the one in initialize, so the backfill reads as unavailable
        // exactly when initialize would have skipped it.
        if (placementName == "RV_BACKFILL") {
            if (AdmonMediation.instance.featureController.reducedRewardedVideo.isFeatureEnabled()) {
                return false
            } else if (AdmonMediation.instance.featureController.limitedAdTypesInit.isFeatureEnabled) {
                val currentPhase =
                    AdmonMediation.instance.featureController.limitedAdTypesInit.getCurrentPhase()
                if ((currentPhase == 1 && AdmonMediation.instance.featureController.limitedAdTypesInit.getPhase1Strength() >= 3) || currentPhase >= 2) {
                    return false
                }
            }
        }

        val adUnit = getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger2.e(
                "Mediation: Max:",
                "MaxMultipleInterstitials: adUnit not present for interstitial in isAvailable"
            )
            return false
        }
        // loaded is cleared on display and on failure, while platform readiness comes from the
        // SDK. Both must agree before an ad is offered.
        return adUnit.loaded && maxController.maxPlatform.interstitialIsReady(adUnit)
    }

    /**
     * Shows a ready ad for the named unit after the same init and backfill gates and an
     * availability check. It tracks the view request, then returns the platform's show result.
     */
    override fun show(placementName: String): Boolean {
        Logger2.d(
            "Mediation: Max:",
            "MaxMultipleInterstitials: show: placementName - $placementName"
        )

        // If adapter is not initialized
        if (!initialized) {
            return false
        }

        if (placementName == "RV_BACKFILL") {
            if (AdmonMediation.instance.featureController.reducedRewardedVideo.isFeatureEnabled()) {
                return false
            } else if (AdmonMediation.instance.featureController.limitedAdTypesInit.isFeatureEnabled) {
                val currentPhase =
                    AdmonMediation.instance.featureController.limitedAdTypesInit.getCurrentPhase()
                if ((currentPhase == 1 && AdmonMediation.instance.featureController.limitedAdTypesInit.getPhase1Strength() >= 3) || currentPhase >= 2) {
                    return false
                }
            }
        }

        val adUnit = getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger2.e(
                "Mediation: Max:",
                "MaxMultipleInterstitials: adUnit not present for interstitial in show"
            )
            return false
        }
        // isAvailable repeats the lookup and gate, then adds the loaded and ready checks.
        if (!isAvailable(placementName)) {
            Logger2.e(
                "Mediation: Max:",
                "MaxMultipleInterstitials: placement not ready for interstitial in show"
            )
            return false
        }

        // Tracking
        AdmonMediation.instance.mediation.trackAdWithAdUnit(
            adUnit,
            "view_request",
            "",
            "",
            adUnit.adUnitId + "@@@" + adUnit.requestCount + "@" + adUnit.gameViewRequestCount
        )
        // Cleared by onAdHiddenProperties and onAdDisplayFailedProperties, or here when the show
        // call fails.
        placementPlaying = true
        val shown = maxController.maxPlatform.interstitialShow(adUnit)
        if (!shown) placementPlaying = false
        return shown
    }

    override fun hide(): Boolean {
        // Intentional Override
        return false
    }

    /**
     * Applies the configured ids for a placement. For "INTERSTITIAL", list index i maps to the
     * name "interstitial_i"; for example, ["a","b"] gives interstitial_0 → a and interstitial_1 →
     * b. Units that already exist take the new id and are reloaded, while new names are only
     * registered without an ad object. For "RV_BACKFILL" only the first id is used, and any other
     * placement name is ignored.
     */
    override fun updateAdUnit(placementName: String, adUnitIds: List<String>) {
        Logger2.d("Mediation: Max:", "MaxMultipleInterstitials: updateAdUnit $adUnitIds")

        // Tracking
        MediationHealth.checkAdUnitsComputed(placementName, adUnitIds)

        // Validate parameters
        if (!AdUtils.isValidString(placementName) || !AdUtils.isValidList(adUnitIds)) {
            Logger2.e(
                "Mediation: Max:",
                "MaxMultipleInterstitials: parameter name not valid for multiple interstitial in updateAdUnit"
            )
            return
        }
        // The exact uppercase name is compared here, while the derived unit names are lowercase.
        if (placementName == "INTERSTITIAL") {
            val len = adUnitIds.size
            for (i in 0 until len) {
                val interstitialName = placementName.lowercase() + "_" + i
                val interstitialAdUnitId = adUnitIds[i]

                // Name allot for ad
                val interstitialAdUnit = getAdUnitForName(interstitialName)
                if (interstitialAdUnit != null) {
                    // The existing record is changed in place and re-registered under both maps
                    // with its new id.
                    interstitialAdUnit.adUnitId = interstitialAdUnitId

                    // Update name to ad unit map
                    updateNameToAdUnitMap(interstitialName, interstitialAdUnit)
                    updateAdUnitIdToNameMap(interstitialAdUnitId, interstitialName)
                    // checkAndLoad returns false until initialize has run, so before that point
                    // this step only updates the maps.
                    checkAndLoad(interstitialAdUnit.adUnitId)
                    continue
                } else {
                    // The unit is registered without an ad object and left for initialize or the
                    // scheduler to bring up.
                    initialiseAdUnit(interstitialName, interstitialAdUnitId, false)
                }
            }
        } else if (placementName == "RV_BACKFILL") {
            val adUnitId: String = adUnitIds[0]
            initialiseAdUnit(placementName, adUnitId, false)
        }
    }

    /**
     * Replaces a unit's ad object and requests a fresh ad. Units with a load in flight are left
     * alone, so a pending request is not destroyed mid-way. Revenue and loaded are cleared before
     * the new object is created, so the unit reads as unavailable until onAdLoaded runs.
     */
    override fun reload(placementName: String) {
        Logger2.d("Mediation: Max:", "MaxMultipleInterstitials: reload - $placementName")
        val adUnit =
            getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger2.e(
                "Mediation: Max:",
                "MaxMultipleInterstitials: adUnit not present for interstitial in reload"
            )
            return
        }
        if (adUnit.loadInProgress) {
            return
        }
        Logger2.d(
            "Mediation: Max:",
            "MaxMultipleInterstitials: destroying adObj - " + adUnit.adUnitId
        )
        maxController.maxPlatform.interstitialDestroy(adUnit)
        adUnit.revenue = 0.0
        adUnit.loaded = false
        updateNameToAdUnitMap(adUnit.name, adUnit)
        createInterstitialAdObj(adUnit)
        // load resolves the unit by name again and goes through checkAndLoad.
        load(placementName)
    }

    private fun createInterstitialAdObj(adUnit: AdUnitInfo) {
        Logger2.d(
            "Mediation: Max:",
            "MaxMultipleInterstitials: createInterstitialAdObj: adUnitId - " + adUnit.adUnitId
        )
        maxController.maxPlatform.interstitialCreateAdObj(adUnit)
    }

    /**
     * This is the write-back point for every field change on an AdUnitInfo in this class.
     */
    fun updateNameToAdUnitMap(name: String, adUnit: AdUnitInfo?) {
        maxController.maxPlatform.updateInterstitialNameToAdUnitMap(name, adUnit)
    }

    private fun updateAdUnitIdToNameMap(adUnitId: String, name: String) {
        maxController.maxPlatform.updateInterstitialAdUnitIdToNameMap(adUnitId, name)
    }

    /**
     * Returns the base AdUnitData type; callers cast it to AdUnitInfo?.
     */
    fun getAdUnitForAdUnitId(adUnitId: String): AdUnitData? {
        return maxController.maxPlatform.getInterstitialAdUnitForAdUnitId(adUnitId)
    }

    fun getAdUnitForName(name: String): AdUnitInfo? {
        return maxController.maxPlatform.getInterstitialAdUnitForName(name)
    }

    fun getNameForAdUnitId(adUnitId: String): String? {
        return maxController.maxPlatform.getInterstitialNameForAdUnitId(adUnitId)
    }

    /**
     * Sends a ceiling, and a floor when floorSwitch is on, to the platform. The values are
     * recorded on the unit only when the platform accepts them. With floorSwitch off, the platform
     * receives null as the floor but the given cpmFloor string is still stored on the unit.
     * Callers pass "" for any side they did not choose.
     */
    private fun cpmSet(
        adUnit: AdUnitInfo,
        cpmCeil: String,
        cpmFloor: String,
        requestBucket: Int,
        dynamicBidTrackingData: String
    ) {
        if (maxController.maxFeatureControllerInstance.itCachingV3.floorSwitch) {
            val cpmFloorValueToSet = cpmFloor
            if (maxController.maxPlatform.interstitialSetDynamicBids(
                    adUnit,
                    cpmCeil,
                    cpmFloorValueToSet,
                    true
                )
            ) {
                adUnit.cpmCeil = cpmCeil
                adUnit.cpmFloor = cpmFloor
                adUnit.requestBucket = requestBucket
                adUnit.dynamicBidTrackingData = dynamicBidTrackingData
                updateNameToAdUnitMap(adUnit.name, adUnit)
            }
        } else {
            if (maxController.maxPlatform.interstitialSetDynamicBids(
                    adUnit, cpmCeil, null, true
                )
            ) {
                adUnit.cpmCeil = cpmCeil
                adUnit.cpmFloor = cpmFloor
                adUnit.requestBucket = requestBucket
                adUnit.dynamicBidTrackingData = dynamicBidTrackingData
                updateNameToAdUnitMap(adUnit.name, adUnit)
            }
        }
    }

    /**
     * The single load path. It resolves the unit by id, or falls back to interstitial_0 when the
     * id is invalid. It returns true at once when a ready ad is already held. Otherwise it marks
     * the request, applies dynamic bids to non-backfill units, tracks, and asks the platform to
     * load. The return value is the platform's response, or false on any early exit.
     */
    private fun checkAndLoad(adUnitId: String?): Boolean {
        Logger2.d(
            "Mediation: Max:",
            "MaxMultipleInterstitials: checkAndLoad: adUnitId - $adUnitId"
        )

        // If adapter is not initialized
        if (!initialized) {
            return false
        }
        Logger2.d(
            "Mediation: Max:",
            "MaxMultipleInterstitials: Calling to load interstitial $adUnitId"
        )

        // Name allot for ads
        var adUnit: AdUnitInfo? = null
        if (!AdUtils.isValidString(adUnitId)) {
            adUnit = getAdUnitForName(getFirstInterstitialName())
        } else {
            adUnit = getAdUnitForAdUnitId(adUnitId!!) as AdUnitInfo?
        }
        if (adUnit == null) {
            Logger2.e(
                "Mediation: Max:",
                "MaxMultipleInterstitials: adUnit not present for multiple interstitial in load $adUnitId"
            )
            return false
        }
        // A unit that already holds a ready ad needs no new request.
        if (adUnit.loaded && isAvailable(adUnit.name)) {
            Logger2.d(
                "Mediation: Max:",
                "MaxMultipleInterstitials: Interstitial load already in progress"
            )
            return true
        }
        // Tracking
        adUnit.incRequestCount()
        adUnit.setRequestTimeStamp()
        adUnit.loadInProgress = true

        // Update the adMap with adUnit
        updateNameToAdUnitMap(adUnit.name, adUnit)

        // Dynamic bids for non-w2e placements
        val adLoadedBucketData =
            maxController.maxFeatureControllerInstance.itCachingV3.adLoadedBucketData
        // Without bucket data the defaults are bucket -1, an empty ceiling and floor, and
        // reloadCap 0.
        val bucket: Int = adLoadedBucketData?.bucket ?: -1
        val cpmCeilValueToSet: String = adLoadedBucketData?.cpmCeil ?: ""
        var cpmFloorValueToSet: String = adLoadedBucketData?.cpmFloor ?: ""
        val reloadCap: Int = adLoadedBucketData?.reloadCap ?: 0
        var dynamicBidTrackingData: String = adLoadedBucketData?.trackingData ?: ""
        var cpmCeilSet = false
        var cpmFloorSet = false

        // Tracking
        val numAdUnitsLoaded: Int = getNumberOfAdUnitsLoaded()
        val numAdUnitsInit: Int = getNumberOfAdUnitsInitialised()
        val rvBackfillLoaded: Boolean = isAvailable("RV_BACKFILL")
        val maxIntAdUnits: Int = maxController.maxFeatureControllerInstance.itCachingV3.maxInterstitialAdUnits

        val labelValue1 = "$numAdUnitsLoaded@$numAdUnitsInit@$rvBackfillLoaded@$maxIntAdUnits"
        // Dynamic bids apply only to non-backfill units, and only when the feature is enabled and
        // bucket data exists.
        if (adUnit.name != "RV_BACKFILL") {
            if (maxController.maxFeatureControllerInstance.itCachingV3.isDynamicBidsEnabled && adLoadedBucketData != null) {
                Logger2.d(
                    "Mediation: Max:",
                    "MaxMultipleInterstitials: Dynamic Bids: reloadCap - $reloadCap cpmCeilValueToSet - $cpmCeilValueToSet cpmFloorValueToSet - $cpmFloorValueToSet retryCount - " + adUnit.retryCount
                )
                // A ceiling is used whenever the configured string is valid. Retry counts do not
                // affect it.
                cpmCeilSet = AdUtils.isValidString(cpmCeilValueToSet)
                // A floor is used only when floorSwitch is on, the retry count is within reloadCap
                // (-1 means no cap), and a floor string is present. It is then scaled by the
                // local-hour multiplier; for example, floor "0.5" with multiplier 2.0 becomes
                // "1.0" and "@2.0" is appended to the tracking data.
                cpmFloorSet = if (maxController.maxFeatureControllerInstance.itCachingV3.floorSwitch &&
                    (reloadCap == -1 ||
                            adUnit.retryCount <= reloadCap) && AdUtils.isValidString(cpmFloorValueToSet)
                ) {
                    val localTimeFPMultiplier: Double = getLocalTimeFloorMultiplier()
                    cpmFloorValueToSet = (cpmFloorValueToSet.toDouble() * localTimeFPMultiplier).toString()
                    Logger2.d(
                        "Mediation: Max:",
                        "MaxMultipleInterstitials: Dynamic Bids: Adjusting floor with local time multiplier - $localTimeFPMultiplier final cpmFloorValueToSet=$cpmFloorValueToSet"
                    )
                    dynamicBidTrackingData = dynamicBidTrackingData + "@" + localTimeFPMultiplier
                    true
                } else {
                    false
                }
                // Applying to AdObj
                cpmSet(
                    adUnit,
                    if (cpmCeilSet) cpmCeilValueToSet else "",
                    if (cpmFloorSet) cpmFloorValueToSet else "",
                    bucket,
                    dynamicBidTrackingData
                )
            }

            // Tracking
            if (cpmCeilSet || cpmFloorSet) {
                val labelValue2 = adUnit.cpmCeil + "@" + adUnit.cpmFloor + "@" + adUnit.requestCount
                val labelName = adUnit.adUnitId + "@" + adUnit.name
                AdmonMediation.instance.mediation.trackAd(
                    "multiple_interstitials",
                    "pcf_set",
                    labelValue1,
                    labelValue2,
                    "",
                    labelName
                )
            }
        }

        val labelValue2: String =
            adUnit.retryCount.toString() + "@" + adUnit.requestCount
        // The label is "bucket@ceiling@ceilingSet@floor@floorSet@trackingData", built from the
        // values computed above, not the stored ones.
        val labelValue3: String =
            (bucket.toString() + "@" + cpmCeilValueToSet + "@" + cpmCeilSet + "@" + cpmFloorValueToSet + "@"
                    + cpmFloorSet + "@" + dynamicBidTrackingData)
        val labelName: String =
            (adUnit.adUnitId + "@" + adUnit.name + "@" + getPlacementRevenueLabel())
        AdmonMediation.instance.mediation.trackAd(
            "multiple_interstitials",
            "request",
            labelValue1,
            labelValue2,
            labelValue3,
            labelName
        )
        AdmonMediation.instance.featureController.uidIntegration.setUidTokenToNetworks()

        // Inform external module of the load
        ExternalFlowHandler.instance.processLoadAdEvent(adUnit.adUnitId, 1)

        // Loading Placement
        Logger2.d("Mediation: Max:", "MaxMultipleInterstitials: Request interstitial placement")
        // The second argument tells the platform whether the interstitial is eligible under the
        // Amazon setting from the controller.
        val responseFlag = maxController.maxPlatform.interstitialLoad(adUnit, maxController.getMaxAmazon().isInterstitialEligible())
        // On an immediate refusal no callback clears the flag, so it is reset here. Otherwise
        // reload would skip this unit indefinitely.
        if (!responseFlag) {
            adUnit.loadInProgress = false
            updateNameToAdUnitMap(adUnit.name, adUnit)
        }

        // The label reads "retry" when the unit has a nonzero retry count and "fresh" otherwise.
        val labelValue4 = (if (adUnit.retryCount > 0) "retry" else "fresh") + "@" + adUnit.cpmCeil + "@" + adUnit.cpmFloor

        val labelValue5 = adUnit.adUnitId + "@@@" + adUnit.requestCount

        AdmonMediation.instance.mediation.trackAdWithAdUnit(
            adUnit,
            "request",
            adUnit.adTimeSinceView.toString(),
            labelValue4,
            labelValue5
        )

        return responseFlag
    }

    /**
     * Runs every 30 seconds from scheduleRoutineCheck. For each loaded unit whose gamePlacement is
     * not 3, it compares adTimeSinceLoad with reloadNotShownCooldown. When the cooldown is
     * exceeded, it tracks a destroy and calls reload. Both values are compared as they are, so the
     * configured cooldown must share adTimeSinceLoad's unit.
     */
    private suspend fun checkReloadTime() {
        Logger2.d("Mediation: Max:", "MaxMultipleInterstitials: checkTimeoutReload")

        // Reload every loaded ad that has not been shown within the configured cooldown
        val nameToAdUnitMap = getNameToAdUnitMap()
        for (entry in nameToAdUnitMap.entries) {
            val adUnit = entry.value

            // A gamePlacement of 3, as set for the backfill by resetInterpretedAdType, exempts a
            // unit from this reload.
            if (adUnit != null && adUnit.loaded && adUnit.gamePlacement != 3) {
                Logger2.d(
                    "Mediation: Max:",
                    "MaxMultipleInterstitials: checkReloadTime: " + "name - " + adUnit.name + " time since not used - " + adUnit.adTimeSinceLoad
                )
                val reloadInterval: Int =
                    maxController.maxFeatureControllerInstance.itCachingV3.reloadNotShownCooldown
                if (adUnit.adTimeSinceLoad > reloadInterval) {
                    Logger2.d("Mediation: Max:", "MaxMultipleInterstitials: checkReloadTime: " + adUnit.name)

                    val revenue = adUnit.revenue
                    val itCachingV3 = maxController.maxFeatureControllerInstance.itCachingV3
                    // This threshold is only reported in the tracking label and plays no part in
                    // the reload decision.
                    val rvFloor = itCachingV3.getReloadCpmThresholdForRv()

                    val labelValue2 = revenue.toString() + "@" + rvFloor
                    val labelName = adUnit.adUnitId + "@" + adUnit.name
                    AdmonMediation.instance.mediation.trackAd(
                        "multiple_interstitials",
                        "ad_destroy",
                        "success",
                        "ad_exceed_not_shown",
                        labelValue2,
                        labelName
                    )
                    reload(adUnit.name)
                }
            }
        }
    }

    /* Schedules the initialization of the next ad unit without an adObj, backing off on retries */
    private fun scheduleInitializer() {
        // No Scheduling if not configured
        if (!maxController.maxFeatureControllerInstance.itCachingV3.isMultipleInterstitialsEnabled) {
            // With multiple interstitials off, the chain stops here and initCompleted stays false.
            return
        }

        // The delay before the next attempt is 0 on the first pass, otherwise min(40,
        // 10·2^(retries−1)) seconds. Retry 1 gives 10 s, 2 gives 20 s, 3 gives 40 s, and every
        // later retry stays at 40 s.
        Logger2.d(
            "Mediation: Max:",
            "MaxMultipleInterstitials: scheduleInterstitialAdUnitInitializer"
        )

        // Calculate time
        var timeToSchedule =
            if (initRetryCount == 0) 0L else (min(
                40.0,
                10 * (2.0.pow((initRetryCount - 1).toDouble()))
            ) * 1000).toLong()

        // Get Ad Unit with a null adObj
        val adUnitWithNullAdObj: AdUnitInfo? =
            getAdUnitWithNullAdObj()

        // 1. if no ad units remain or none lacks an adObj, init is complete
        // 2. else if availableMemory <= minMemory then reschedule and return
        val maxIntAdUnits: Int = maxController.maxFeatureControllerInstance.itCachingV3.maxInterstitialAdUnits
        val totalAdUnitsInitialised: Int = getNumberOfAdUnitsInitialised()
        var labelValue1 = "$maxIntAdUnits@$totalAdUnitsInitialised"
        Logger2.d(
            "Mediation: Max:",
            ("MaxMultipleInterstitials: init logic: maxInterstitialAdUnits: "
                    + remainingAdUnits) + " delayMillis: " + timeToSchedule
        )
        // Init is complete once the budget is used up or the platform reports no unit without an
        // ad object. The candidate unit is picked now, before the delay, and is not re-picked when
        // the task runs.
        if ((remainingAdUnits <= 0) || (adUnitWithNullAdObj == null)) {
            Logger2.d(
                "Mediation: Max:",
                "MaxMultipleInterstitials: init logic: init completed for all adUnits"
            )
            initCompleted = true

            // Tracking
            AdmonMediation.instance.mediation.trackAd(
                "multiple_interstitials",
                "ad_unit_init",
                labelValue1,
                "completed",
                "",
                ""
            )
        } else {
            // Incremented before scheduling, so the task's tracking label and any following
            // low-memory retry see the higher count and the longer delay.
            initRetryCount++
            TaskScheduler.scheduleTask({
                // Rechecked when the task runs, since the budget may have reached zero during the
                // delay.
                if (remainingAdUnits <= 0) {
                    return@scheduleTask
                }
                val availableMemory: Long = DeviceStats.instance.availableMemory
                val adUnit = adUnitWithNullAdObj
                val memoryThreshold: Int =
                    maxController.maxFeatureControllerInstance.itCachingV3.minMemoryAvailable

                val labelValue2 =
                    initRetryCount.toString() + "@" + timeToSchedule + "@" + availableMemory

                val labelValue3 = adUnit.adUnitId + "@" + adUnit.name
                Logger2.d(
                    "Mediation: Max:",
                    "MaxMultipleInterstitials: init logic: availableMemory: " + availableMemory + " memoryThreshold: " + memoryThreshold
                )
                // A threshold of -1 disables the memory gate. Otherwise free memory must be
                // strictly greater than the threshold.
                if (memoryThreshold == -1 || availableMemory > memoryThreshold) {
                    Logger2.d(
                        "Mediation: Max:",
                        "MaxMultipleInterstitials: init logic"
                    )
                    // With createAdObj true, initialiseAdUnit schedules the next
                    // scheduleInitializer after timeToInitialize, which continues the chain. That
                    // is why nothing reschedules here.
                    initialiseAdUnit(adUnit.name, adUnit.adUnitId, true)

                    // Tracking
                    labelValue1 = "" + maxController.maxFeatureControllerInstance.itCachingV3.maxInterstitialAdUnits +
                            "@" + getNumberOfAdUnitsInitialised()
                    AdmonMediation.instance.mediation.trackAd(
                        "multiple_interstitials",
                        "ad_unit_init",
                        labelValue1,
                        "success",
                        labelValue2,
                        labelValue3
                    )
                    // A successful init uses one unit of the budget and resets the backoff, so the
                    // next pass starts with no delay.
                    remainingAdUnits--
                    initRetryCount = 0
                } else {
                    AdmonMediation.instance.mediation.trackAd(
                        "multiple_interstitials",
                        "ad_unit_init",
                        labelValue1,
                        "failed",
                        labelValue2,
                        labelValue3
                    )
                    // With too little memory, the same check runs again after the next backoff
                    // step, which is longer because the retry count was already raised.
                    scheduleInitializer()
                }
            }, timeToSchedule) { e: Exception -> logInterstitialInitError(e) }
        }
    }

    /* Runs the reload check every 30 seconds */
    private fun scheduleRoutineCheck() {
        // Repeats checkReloadTime every 30000 ms. It is started only at the end of an initialize
        // that resolved every unit.
        TaskScheduler.scheduleRoutineTask(
            { checkReloadTime() }, 30000L
        ) { e: Exception -> logTimeoutReloadError(e) }
    }

    private fun logTimeoutReloadError(e: Exception) {
        Logger2.e(
            "Mediation: Max:",
            "Could not schedule timeout reload check after every 30 seconds",
            e
        )
    }

    fun getNameToAdUnitMap(): HashMap<String, AdUnitInfo> {
        return maxController.maxPlatform.interstitialNameToAdUnitMap
    }

    fun isPlacementPlaying(): Boolean {
        return placementPlaying
    }

    fun getAdUnitWithNullAdObj(): AdUnitInfo? {
        return maxController.maxPlatform.interstitialAdUnitWithNullAdObj
    }

    fun getLastInitializedPlacementName(): AdUnitInfo? {
        return maxController.maxPlatform.interstitialAdUnitWithLastInitializedAdObj
    }

    fun getNumberOfAdUnitsInitialised(): Int {
        return maxController.maxPlatform.interstitialNumberOfAdUnitsInitialised
    }

    fun getInitializedPlacementNames(): List<String> {
        return maxController.maxPlatform.interstitialInitializedPlacementNames
    }

    /**
     * Yields "interstitial_0", the same name updateAdUnit gives to index 0 of the "INTERSTITIAL"
     * id list.
     */
    fun getFirstInterstitialName(): String {
        return "INTERSTITIAL".lowercase() + "_" + 0
    }

    /**
     * Takes the controller's first interstitial placement name and converts that unit's revenue to
     * CPM by multiplying by 1000. It returns "" when the unit is missing or the CPM is 0. For
     * example, revenue 0.0025 gives "name-" plus 2.5 formatted with "%.6f".
     */
    fun getPlacementRevenueLabel(): String {
        val name = maxController.getInterstitialPlacementNames()[0]
        val adUnit = maxController.getAdUnitForName(name)
        val cpm = (adUnit?.revenue ?: 0.0) * 1000
        return if (cpm == 0.0) "" else name + "-" + AdUtils.formatStringDouble(
            cpm, "%.6f"
        )
    }

    /**
     * Counts loaded units, leaving out the backfill.
     */
    fun getNumberOfAdUnitsLoaded(): Int {
        var i = 0
        val nameToAdUnitMap = getNameToAdUnitMap()
        for (entry in nameToAdUnitMap.entries) {
            val adUnit = entry.value
            if (adUnit != null && adUnit.loaded && adUnit.name != "RV_BACKFILL") {
                i++
            }
        }
        return i
    }

    /**
     * Builds "IT<last character of name>-<CPM>" for each loaded non-backfill unit, joined by "@"
     * with the trailing "@" trimmed. For example, interstitial_0 at 0.002 and interstitial_1 at
     * 0.001 give "IT0-2.0@IT1-1.0". Order follows the map's iteration, and an empty string is
     * returned when nothing is loaded.
     */
    fun getCPMDataForAllAdUnits(): String {
        val builder = StringBuilder()
        val nameToAdUnitMap = getNameToAdUnitMap()
        for (entry in nameToAdUnitMap.entries) {
            val adUnit = entry.value
            if (adUnit != null && adUnit.loaded && adUnit.name != "RV_BACKFILL") {
                builder.append("IT").append(adUnit.name.last()).append("-").append(adUnit.revenue * 1000)
                    .append("@")
            }
        }
        val s: String
        if (builder.isNotEmpty()) {
            s = builder.substring(0, builder.length - 1)
        } else {
            s = ""
        }
        return s
    }

    /**
     * Highest CPM (revenue × 1000) among loaded non-backfill units, or 0.0 when none is loaded.
     */
    fun getMaxLoadedCpmCount(): Double {
        var maxCpm = 0.0
        val nameToAdUnitMap = getNameToAdUnitMap()
        for (entry in nameToAdUnitMap.entries) {
            val adUnit = entry.value
            if (adUnit != null && adUnit.loaded && adUnit.name != "RV_BACKFILL") {
                maxCpm =
                    max(
                        maxCpm,
                        adUnit.revenue * 1000
                    )
            }
        }
        return maxCpm
    }

    /**
     * Restores each unit's gamePlacement from its name: 1 for names containing "interstitial", 3
     * for "RV_BACKFILL". Other names keep their value but are still written back.
     */
    fun resetInterpretedAdType() {
        val nameToAdUnitMap = getNameToAdUnitMap()
        for (entry in nameToAdUnitMap.entries) {
            val adUnit = entry.value
            if (adUnit != null) {
                if (adUnit.name.contains("INTERSTITIAL".lowercase())) {
                    adUnit.gamePlacement = 1
                } else if (adUnit.name == "RV_BACKFILL") {
                    adUnit.gamePlacement = 3
                }
                updateNameToAdUnitMap(adUnit.name, adUnit)
            }
        }
    }

    /**
     * Handles a load callback by id. It always clears loadInProgress and both retry counters.
     * Revenue, network details and loaded are recorded only when the platform also reports the ad
     * ready. It then tracks the load and notifies the decision maker either way.
     */
    fun onAdLoaded(ad: MaxAdInfo) {
        Logger2.d(
            "Mediation: Max:",
            "MaxMultipleInterstitials: Interstitial loaded " + ad.adUnitId
        )

        // Only name allot for ads
        val adUnit: AdUnitInfo = getAdUnitForAdUnitId(ad.adUnitId) as AdUnitInfo?
            ?: run {
                Logger2.e(
                    "Mediation: Max:",
                    "MaxInterstitial: adUnit not present for interstitial in onAdLoaded"
                )
                return
            }
        Logger2.d(
            "Mediation: Max:",
            "MaxMultipleInterstitials: loaded placement name " + adUnit.name
        )

        // Reset the retry count to zero and load in progress to false
        adUnit.loadInProgress = false
        adUnit.resetRetryCount()
        adUnit.resetReloadBucketRetryCount()
        if (maxController.maxPlatform.interstitialIsReady(
                adUnit
            )
        ) {
            // Update the ad unit with revenue
            adUnit.revenue = ad.revenue
            adUnit.loadedNetwork = ad.networkName
            adUnit.networkPlacement = ad.networkPlacement
            // A missing creative id is stored as "".
            adUnit.creativeId = ad.adReviewCreativeId ?: ""
            adUnit.loaded = true
            adUnit.setLoadTimeStamp()
        }
        updateNameToAdUnitMap(adUnit.name, adUnit)
        val adLoadedBucketData =
            maxController.maxFeatureControllerInstance.itCachingV3.adLoadedBucketData
        val bucket: Int = adLoadedBucketData?.bucket ?: -1
        val loadedAdUnits: Int = getNumberOfAdUnitsLoaded()
        val initAdUnits: Int = getNumberOfAdUnitsInitialised()
        val availableRVBackFillUnit: Boolean = isAvailable("RV_BACKFILL")
        val maxIntAdUnits: Int = maxController.maxFeatureControllerInstance.itCachingV3.maxInterstitialAdUnits

        val labelValue1 = "$loadedAdUnits@$initAdUnits@$availableRVBackFillUnit@$maxIntAdUnits"
        // The middle figure is the current time minus the last interstitial show time, read from
        // application data.
        val labelValue2 =
            adUnit.adTimeSinceRequest.toString() + "@" + ((AdUtils.currentTimestamp) - AdmonMediation.instance.applicationData.lastInterstitialShowTime) +
                    "@" + adUnit.retryCount + "@" + adUnit.requestCount
        // An empty ceiling is reported as "1000.0" and an empty floor as "0.0". Each flag is true
        // only when a value other than those defaults was set; for example, cpmCeil "" yields
        // "1000.0@false".
        val labelValue3 =
            (adUnit.loadedNetwork + "@" + adUnit.revenue * 1000 + "@" + (if (adUnit.cpmCeil
                    .isEmpty()
            ) "1000.0" else adUnit.cpmCeil) + "@" +
                    (adUnit.cpmCeil != "" && adUnit.cpmCeil != "1000.0") + "@" + (if (adUnit.cpmFloor
                    .isEmpty()
            ) "0.0" else adUnit.cpmFloor) + "@" +
                    (adUnit.cpmFloor != "" && adUnit.cpmFloor != "0.0") + "@" + adUnit.requestBucket + "@"
                    + bucket + "@" + adUnit.dynamicBidTrackingData)
        val labelName = (adUnit.adUnitId + "@" + adUnit.name + "@" + getPlacementRevenueLabel())
        AdmonMediation.instance.mediation.trackAd(
            "multiple_interstitials",
            "load",
            labelValue1,
            labelValue2,
            labelValue3,
            labelName
        )
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.onAdLoaded(
            "INTERSTITIAL"
        )
    }

    /**
     * Handles a load failure by id. It clears loadInProgress and loaded, tracks the failure,
     * raises the retry count and schedules another checkAndLoad after a delay. The delay comes
     * from one of three schedules: backfill, within the reload cap, or beyond it.
     */
    fun onAdLoadFailed(adUnitId: String, error: String) {
        Logger2.d(
            "Mediation: Max:",
            "MaxMultipleInterstitials: Interstitial load failed " + adUnitId
        )

        // Only name allot for ads
        val adUnit: AdUnitInfo = getAdUnitForAdUnitId(adUnitId) as AdUnitInfo? ?: run {
            Logger2.e(
                "Mediation: Max:",
                "MaxInterstitial: adUnit not present for interstitial in onAdLoadFailed"
            )
            return
        }
        Logger2.d(
            "Mediation: Max:",
            "MaxMultipleInterstitials: load fail placement name " + adUnit.name
        )

        // Set the load in progress to false
        adUnit.loadInProgress = false
        adUnit.loaded = false

        // Update the adMap with adUnit
        updateNameToAdUnitMap(adUnit.name, adUnit)

        val adLoadedBucketData =
            maxController.maxFeatureControllerInstance.itCachingV3.adLoadedBucketData
        val bucket: Int = adLoadedBucketData?.bucket ?: -1

        // Tracking
        val loadedAdUnits: Int = getNumberOfAdUnitsLoaded()
        val initAdUnits: Int = getNumberOfAdUnitsInitialised()
        val availableRVBackFillUnit: Boolean = isAvailable("RV_BACKFILL")
        val maxIntAdUnits: Int = maxController.maxFeatureControllerInstance.itCachingV3.maxInterstitialAdUnits

        val labelValue1 = "$loadedAdUnits@$initAdUnits@$availableRVBackFillUnit@$maxIntAdUnits"
        val labelValue2 =
            (adUnit.adTimeSinceRequest.toString() + "@" + ((AdUtils.currentTimestamp) - AdmonMediation.instance.applicationData.lastInterstitialShowTime)
                    + "@" + adUnit.retryCount + "@" + adUnit.requestCount)
        val labelValue3 =
            (adUnit.cpmCeil + "@" + (adUnit.cpmCeil != "0.0" && adUnit.cpmCeil != "1000.0") + "@" +
                    adUnit.cpmFloor + "@" + (adUnit.cpmFloor != "0.0") + "@" + adUnit.requestBucket + "@" + bucket +
                    "@" + adUnit.dynamicBidTrackingData)
        val labelName = (adUnit.adUnitId + "@" + adUnit.name + "@" + getPlacementRevenueLabel())
        AdmonMediation.instance.mediation.trackAd(
            "multiple_interstitials",
            "load_fail",
            labelValue1,
            labelValue2,
            labelValue3,
            labelName
        )
        // The count is raised before the delay is computed, so the delay uses the post-failure
        // count.
        adUnit.incRetryCount()
        var retryDelay: Long = 0L
        // For units marked as backfill the delay is 2^min(6, retries) seconds. Retry 1 gives 2 s,
        // retry 3 gives 8 s, and retry 6 or more gives 64 s.
        if (adUnit.gamePlacement == 3) {
            retryDelay = 2.0.pow(min(6, adUnit.retryCount).toDouble()).toInt().toLong()
            retryDelay *= 1000
        } else if ((maxController.maxFeatureControllerInstance.itCachingV3.adLoadedBucketData?.reloadCap ?: 0).let { it == -1 || adUnit.retryCount <= it }) {
            val retryTimeGap: List<Int> =
                maxController.maxFeatureControllerInstance.itCachingV3.retryTimeGap
            if (retryTimeGap.size >= 2 && retryTimeGap[0] != -1) {
                var time = min(
                    (retryTimeGap[0] * (2.0.pow((adUnit.retryCount - 1).toDouble()))).toInt(),
                    retryTimeGap[1]
                )
                retryDelay = time.toLong()
                retryDelay *= 1000
            }
        } else {
            // Past the cap a separate counter drives the delay: 2^min(6, counter) seconds, so 2 s,
            // then 4 s, up to 64 s.
            adUnit.incReloadBucketRetryCount()
            retryDelay =
                (2.0.pow(min(6, adUnit.reloadBucketRetryCount).toDouble())).toInt()
                    .toLong()
            retryDelay *= 1000
        }
        // The retry goes through checkAndLoad, which re-evaluates bids. Once retries exceed
        // reloadCap, no floor is applied to the request.
        TaskScheduler.scheduleTask({
            checkAndLoad(
                adUnit.adUnitId
            )
        }, retryDelay) { e: Exception -> logRetryLoadError(e) }
    }

    /**
     * Records the show in application data, notifies the decision maker and sets
     * screenAfterAppPause to "IT". The per-unit changes are in onAdDisplayedProperties.
     */
    fun onAdDisplayedLogic(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxMultipleInterstitials: Interstitial view " + ad.placement)

        AdmonMediation.instance.applicationData.setInterstitialView(true)
        AdmonMediation.instance.applicationData.setLastInterstitialShowTime()

        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.onAdDisplayed(
            "INTERSTITIAL"
        )
        AdmonMediation.instance.mediation.mediationData.screenAfterAppPause = "IT"
    }

    /**
     * A displayed ad is used up. Clearing revenue and loaded makes isAvailable return false, and
     * makes the next checkAndLoad issue a new request instead of returning early.
     */
    fun onAdDisplayedProperties(ad: MaxAdInfo) {
        Logger2.d(
            "Mediation: Max:",
            "MaxMultipleInterstitials: Interstitial view property " + ad.placement
        )

        // Only name allot for ads
        val adUnit =
            getAdUnitForAdUnitId(ad.adUnitId) as AdUnitInfo?
                ?: run {
                    Logger2.e(
                        "Mediation: Max:",
                        "MaxMultipleInterstitials: adUnit not present for interstitial in onAdDisplayed"
                    )
                    return
                }

        // Reset the revenue, and loaded flag
        adUnit.revenue = 0.0
        adUnit.incViewCount()
        adUnit.loaded = false
        adUnit.setViewTimeStamp()
        updateNameToAdUnitMap(adUnit.name, adUnit)
    }

    /**
     * Records the close time and notifies the decision maker. The unit-level changes are in
     * onAdHiddenProperties.
     */
    fun onAdHiddenLogic(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxMultipleInterstitials: Interstitial hidden " + ad.placement)

        AdmonMediation.instance.applicationData.setLastInterstitialCloseTime()

        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.onAdHidden(
            "INTERSTITIAL"
        )
    }

    fun onAdHiddenProperties(ad: MaxAdInfo) {
        Logger2.d(
            "Mediation: Max:",
            "MaxMultipleInterstitials: Interstitial hidden property " + ad.placement
        )
        // Cleared before the lookup, so it is reset even when the unit cannot be found.
        placementPlaying = false

        // Only name allot for ads
        val adUnit =
            getAdUnitForAdUnitId(ad.adUnitId) as AdUnitInfo?
                ?: run {
                    Logger2.e(
                        "Mediation: Max:",
                        "MaxMultipleInterstitials: adUnit not present for interstitial in onAdHiddenProperties"
                    )
                    return
                }
        // resetInterpretedAdType then reassigns gamePlacement for every unit from its name,
        // including this one.
        if (ad.placement == "INTERSTITIAL") {
            adUnit.gamePlacement = 1
        } else if (ad.placement == "RV_BACKFILL") {
            adUnit.gamePlacement = 3
        }
        resetInterpretedAdType()

        // Requests the next ad through load, which resolves the unit by the placement name carried
        // on the ad.
        load(ad.placement)
    }

    fun onAdDisplayFailedLogic(ad: MaxAdInfo, error: String) {
        Logger2.d(
            "Mediation: Max:",
            "MaxMultipleInterstitials: Interstitial view failed " + ad.placement
        )

        // Only the decision maker is told here. The unit flags are reset in
        // onAdDisplayFailedProperties.
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.onAdDisplayFailed(
            "INTERSTITIAL",
            error
        )
    }

    /**
     * Mirrors onAdHiddenProperties but also clears revenue and loaded, since the ad could not be
     * shown. It frees placementPlaying first, then requests a new ad through load.
     */
    fun onAdDisplayFailedProperties(ad: MaxAdInfo) {
        Logger2.d(
            "Mediation: Max:",
            "MaxMultipleInterstitials: Interstitial view failed property " + ad.placement
        )
        placementPlaying = false

        val adUnit =
            getAdUnitForAdUnitId(ad.adUnitId) as AdUnitInfo?
                ?: run {
                    Logger2.e(
                        "Mediation: Max:",
                        "MaxMultipleInterstitials: adUnit not present for interstitial in onAdDisplayedFailed"
                    )
                    return
                }

        // Reset the revenue, and loaded flag
        adUnit.revenue = 0.0
        adUnit.loaded = false
        if (ad.placement == "INTERSTITIAL") {
            adUnit.gamePlacement = 1
        } else if (ad.placement == "RV_BACKFILL") {
            adUnit.gamePlacement = 3
        }
        updateNameToAdUnitMap(adUnit.name, adUnit)
        resetInterpretedAdType()

        load(ad.placement)
    }

    fun onAdClickedLogic(ad: MaxAdInfo) {
        Logger2.d(
            "Mediation: Max:",
            "MaxMultipleInterstitials: Interstitial clicked " + ad.placement
        )

        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.onAdClicked(
            "INTERSTITIAL"
        )
    }

    /**
     * The click is only logged at the unit level.
     */
    fun onAdClickedProperties(ad: MaxAdInfo) {
        Logger2.d(
            "Mediation: Max:",
            "MaxMultipleInterstitials: Interstitial clicked property " + ad.placement
        )
    }

    /**
     * Looks up the current hour in a list of ((start, end), multiplier) entries using the
     * half-open range [start, end), and the first match wins. For example, hour 20 with ((18, 23),
     * 1.5) returns 1.5. No match, or any exception while converting the values, returns 1.0, which
     * leaves the floor unchanged.
     */
    private fun getLocalTimeFloorMultiplier(): Double {
        try {
            val currentHour: Int = AdUtils.currentHour
            val localTimeFloorModifier =
                maxController.maxFeatureControllerInstance.itCachingV3.localTimeFloorModifier
            for (modifier in localTimeFloorModifier) {
                if (currentHour >= modifier.first.first.toInt() && currentHour < modifier.first.second.toInt()) {
                    Logger2.d(
                        "Mediation: Max:",
                        "MaxMultipleInterstitials: getLocalTimeModifier range - " + modifier.first.first + "-" + modifier.first.second + " value - " + modifier.second
                    )
                    return modifier.second.toDouble()
                }
            }
        } catch (e: Exception) {
            Logger2.e(
                "Mediation: Max:",
                "MaxMultipleInterstitials: could not calculate local time floor modifier",
                e
            )
        }
        return 1.0
    }

    /**
     * Sets a unit's gamePlacement by name and does nothing for unknown names. A value of 3 exempts
     * the unit from the routine reload and selects the backfill retry schedule in onAdLoadFailed.
     */
    fun setInterpretedAdType(placementName: String, placement: Int) {
        val adUnit = getAdUnitForName(placementName)
        if (adUnit == null) {
            return
        }
        adUnit.gamePlacement = placement
        updateNameToAdUnitMap(adUnit.name, adUnit)
    }
}
