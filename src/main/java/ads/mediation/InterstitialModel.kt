/*
 * Keeps the registry of interstitial ad units and decides when and with what CPM floor each one is
 * loaded. initAdUnit registers a unit and either loads it at once or, when its mediation SDK is
 * not ready, waits up to waitTime seconds. If the SDK still is not ready after the wait, the unit
 * is parked in pendingAdUnitNames. onSdkInitialized ends that wait early and drains the parked
 * names for the source. Every load goes through calculateFloorAndLoad, which may set a floor from
 * historic average CPM, bucket indexes and multipliers before asking the DecisionMaker to send the
 * request.
 */
package ads.mediation

import ad.game.config.PlacementIdConfig
import ads.AdUnitRegistry
import ads.decision.DecisionMaker
import ads.decision.BelvaVoEligibility
import admon.mediation.AdmonMediation
import admon.model.AdUnitInfo
import app.belvavo.InterstitialController
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.net2.AdUtils
import app.net2.Logger2
import app.net2.TaskScheduler

class InterstitialModel(private val decisionMaker: DecisionMaker) {

    /**
     * Reverse index from ad unit id to name, written only together with adUnitsByName in
     * updateNameToAdUnitMap so the two stay in step.
     */
    private val adUnitIdToName: HashMap<String, String> = hashMapOf()
    private val adUnitsByName: HashMap<String, AdUnitInfo> = hashMapOf()
    /**
     * Names waiting for their SDK to initialise. This list is also the lock for
     * requestedMediationSources, so queuing a name and draining a source cannot interleave.
     */
    private val pendingAdUnitNames = ArrayList<String>()
    /**
     * Sources whose pending names were already drained; a name arriving after its source is listed
     * here is loaded directly instead of queued.
     */
    private val requestedMediationSources = ArrayList<Int>()
    @Volatile private var pendingInitJob: Job? = null
    private val mutex = Mutex()
    /**
     * -1 means no SDK wait is in progress; otherwise it holds the source that pendingInitJob is
     * waiting on.
     */
    @Volatile private var initializingSource: Int = -1

    companion object {
        private const val TAG = "BelvaVo:"

        /**
         * Reads the loaded flag through DecisionMaker.instance, not the constructor's
         * decisionMaker; a unit that is missing or has a null flag counts as not loaded.
         */
        private val isAdUnitNotLoaded: (String) -> Boolean = { adUnitName:String -> (DecisionMaker.instance.getAdUnitForAdUnitName(adUnitName)?.loaded != true) }
    }
    fun initialize(){
        Logger2.d(TAG, "interstitialModel: model initialize")
    }
    suspend fun onSdkInitialized(mediationSource: Int) {
        // Cancelling the wait does not skip the job's finally block, so the unit waiting there is
        // still loaded or queued by that block.
        if (mediationSource == initializingSource) {
            pendingInitJob?.cancel()
            pendingInitJob = null
            initializingSource = -1
        }
        loadPendingAdUnitsForSource(mediationSource)
    }

    /**
     * Drains each source at most once: the first call marks the source as requested and snapshots
     * the queue inside one lock. A name queued later therefore either made it into the snapshot or
     * sees the mark and loads itself.
     */
    private suspend fun loadPendingAdUnitsForSource(mediationSource: Int) {
        try {
            val namesToLoad = synchronized(pendingAdUnitNames) {
                if (requestedMediationSources.contains(mediationSource)) return
                requestedMediationSources.add(mediationSource)
                pendingAdUnitNames.toMutableList()
            }
            if (namesToLoad.isEmpty()) {
                return
            }
            for (adUnitName in namesToLoad) {
                val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName)
                // Names belonging to other sources stay queued for their own onSdkInitialized
                // call; names whose unit is missing also stay in the list.
                if (adUnit == null || adUnit.mediationSource != mediationSource) {
                    continue
                }
                synchronized(pendingAdUnitNames) { pendingAdUnitNames.remove(adUnitName) }
                calculateFloorAndLoad(adUnitName, "initial_request")
            }
        } catch (e: Exception) {
            Logger2.e(TAG, "Exception occurred", e)
        }
    }

    /**
     * Only registers the post-bid unit and reports it to tracking; no load is started here, and
     * calculateFloorAndLoad returns early for source 3 anyway.
     */
    fun initDalvaVelAdUnits(){
        try{
            if(!AdmonMediation.instance.mediation.dalvaVelAds.isItEnabledForUser())return
            // mediation source 3 is the post-bid source
            val dalvaVelInterstitialAdUnit = AdUnitInfo(
                PlacementIdConfig.PB_INTERSTITIAL_AD_UNIT_NAME,1,1,
                "pb_it_adUnit","interstitial",3)
            updateNameToAdUnitMap(PlacementIdConfig.PB_INTERSTITIAL_AD_UNIT_NAME,dalvaVelInterstitialAdUnit)
            AdmonMediation.instance.featureController.unifiedTracking.multiMedAdUnitInit(dalvaVelInterstitialAdUnit)

        }catch (e:Exception){
            Logger2.e(TAG, "Exception occurred", e)
        }
    }
    /**
     * Returns true only when the unit was newly registered, after its load was started or handed
     * to the pending queue. Each false return leaves the maps untouched. The mutex is held through
     * the whole wait, so concurrent calls run one after another.
     */
    suspend fun initAdUnit(adUnitName: String, waitTime: Int): Boolean {
        mutex.withLock {
            // A duplicate name is rejected, so a unit's entry is created only once.
            if (adUnitsByName.containsKey(adUnitName)) {
                return false
            }
            // Only ad type 1 is handled here, the same type used for the AdUnitInfo built below.
            if (AdUtils.getAdTypeForAdUnitName(adUnitName) != 1) {
                return false
            }
            val mediationSource = AdUtils.getMediationSourceForAdUnitName(adUnitName)
            if (mediationSource == 3) {
                Logger2.d(TAG, "interstitialModel: current adUnit is:$adUnitName, not initializing dalvaVel adUnits here.")
                return false
            }
            // With caching off, only the default unit for ad type 1 may be initialised.
            if (!decisionMaker.interstitialController.isInterstitialCachingEnabled &&
                adUnitName != BelvaVoEligibility.instance.getDefaultAdUnitName(1)
            ) {
                return false
            }
            if (!BelvaVoEligibility.instance.isAdUnitMediationEligible(adUnitName)) {
                Logger2.d(TAG, "interstitialModel: Mediation not eligible for adUnit: $adUnitName, Not Initializing..")
                return false
            }
            val adUnitId = AdUnitRegistry.getInstance().getDefaultAdUnitIdForAdUnit(adUnitName);
            if (adUnitId.isEmpty()) {
                Logger2.d(TAG, "interstitialModel: invalid adUnitId for adUnit: $adUnitName, not initializing")
                return false
            }
            if (mediationSource == -1) {
                Logger2.d(TAG, "interstitialModel: invalid mediation source fetch for adUnit: $adUnitName, not initializing")
                return false
            }
            val adUnit = AdUnitInfo(
                adUnitName, 1, 1,
                adUnitId, "interstitial", mediationSource
            )
            updateNameToAdUnitMap(adUnitName, adUnit)
            AdmonMediation.instance.featureController.unifiedTracking.multiMedAdUnitInit(adUnit)

            // The SDK is already ready, so the load starts immediately and no wait job is created.
            if (decisionMaker.getInitStatusOfSource(mediationSource)) {
                calculateFloorAndLoad(adUnit.name, "initial_request")
                return true
            }
            Logger2.d(TAG, "interstitialModel: checking initStatus: initializing mediation: $mediationSource")
            decisionMaker.initMediation(mediationSource)
            // This is set after initMediation, so onSdkInitialized can tell that this wait belongs
            // to that source.
            initializingSource = mediationSource
            pendingInitJob?.cancel()
            pendingInitJob = TaskScheduler.launchDefault {
                try {
                    // waitTime is in seconds; for example, 5 becomes a delay of 5000 ms.
                    delay(waitTime.toLong() * 1000)
                    Logger2.d(TAG, "interstitialModel: wait timeout reached")
                } catch (_: CancellationException) {
                    Logger2.d(TAG, "interstitialModel: wait cancelled - SDK initialized early")
                } finally {
                    // runs even when the wait was cancelled by an early SDK init
                    withContext(NonCancellable) {
                        try {
                            if (decisionMaker.getInitStatusOfSource(mediationSource)) {
                                calculateFloorAndLoad(adUnit.name, "initial_request")
                            } else {
                                val queued = synchronized(pendingAdUnitNames) {
                                    // If the source was already drained, a queued name would never
                                    // be read again, so the unit loads directly instead.
                                    if (requestedMediationSources.contains(mediationSource)) {
                                        false
                                    } else {
                                        pendingAdUnitNames.add(adUnitName)
                                        true
                                    }
                                }
                                if (!queued) {
                                    calculateFloorAndLoad(adUnit.name, "initial_request")
                                }
                            }
                        } catch (e: Exception) {
                            Logger2.e(TAG, "Exception occurred", e)
                        }
                    }
                }
            }
            // Blocks this caller, still holding the mutex, until the wait ends through the timeout
            // or through cancellation by onSdkInitialized.
            pendingInitJob?.join()
            return true
        }
    }

    suspend fun calculateFloorAndLoad(adUnitName: String, requestType: String) {
        Logger2.d(TAG, "interstitialModel: calculating floor")
        // The unit comes from the DecisionMaker's copy, not adUnitsByName, and the method returns
        // silently if the name is unknown there.
        val adUnit = (decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return) as AdUnitInfo
        val interstitialController = decisionMaker.interstitialController

        if(adUnit.mediationSource == 3){
            return
        }
        // Floors are computed only when caching is on and the unit is not one the DecisionMaker
        // treats as AdMob preloading. Otherwise the request goes out with whatever floor fields
        // the unit already has.
        if (interstitialController.isInterstitialCachingEnabled &&
            !decisionMaker.isAdmobPreloadingAdUnit(adUnit)
        ) {
            applyBucketFloor(adUnit, interstitialController)
        }
        Logger2.d(TAG, "interstitialModel: finalValuesAssigned to adUnit floorType:" + adUnit.floorType + ", floorMultiplier:" + adUnit.cpmFloorMultiplier + " floorValue:" + adUnit.cpmFloor)
        decisionMaker.sendRequestForAdUnit(adUnit.name, requestType)
    }

    private suspend fun applyBucketFloor(adUnit: AdUnitInfo, interstitialController: InterstitialController) {
        // The count comes from adUnitsByName, and the bucket indexes depend on it.
        val loadedCount = getNumberOfLoadedAdUnits()
        val (bucketRetryIndex, loadBucketIndex) =
            interstitialController.getBucketReloadCapValueIndex(loadedCount)
        val baseFloor = getAvgHistoricCpm()
        // A base of 0.0 means fewer than 5 historic impressions, so no floor is set.
        if (loadBucketIndex == -1 || baseFloor == 0.0) {
            Logger2.d(TAG, "interstitialModel: historicImps not available / bucket check error, not setting floors")
            adUnit.setNoFloor(baseFloor)
            return
        }
        Logger2.d(TAG, "interstitialModel: loadedCount:$loadedCount bucketReloadCap:$bucketRetryIndex::$loadBucketIndex")
        adUnit.loadBucketIndex = loadBucketIndex
        // For example, with bucketRetryIndex 2 and a reloadBucketRetryCount of 3, the unit is sent
        // without a floor.
        if (bucketRetryIndex != -1 && adUnit.reloadBucketRetryCount > bucketRetryIndex) {
            adUnit.setNoFloor(baseFloor)
        } else {
            applyFloorMultipliers(adUnit, interstitialController, loadedCount, baseFloor)
        }
    }

    private fun applyFloorMultipliers(
        adUnit: AdUnitInfo,
        interstitialController: InterstitialController,
        loadedCount: Int,
        baseFloor: Double
    ) {
        val (multiplier1, multiplier2) = interstitialController.getFloorMultipliers(loadedCount)
        // A cap of 0.0 means no cap. For example, maxItPlacementCpm 5.0 times multiplier2 0.4
        // gives a cap of 2.0.
        val floorMaxCap = interstitialController.maxItPlacementCpm * multiplier2
        val calculatedFloor = (multiplier1 * baseFloor)
        // Example: multiplier1 1.2 and a base of 2.0 give 2.4. That is above the cap of 2.0, so
        // the second branch stores floor 2.0 with multiplier 0.4. With a cap of 0.0 the 2.4 would
        // be kept as floor_multiplier_1.
        when {
            calculatedFloor == 0.0 && floorMaxCap == 0.0 -> {
                adUnit.setNoFloor(baseFloor)
            }
            calculatedFloor == 0.0 || (floorMaxCap != 0.0 && calculatedFloor > floorMaxCap) -> {
                applyFloorValues(
                    adUnit, "floor_multiplier_2", multiplier2, floorMaxCap,
                    AdUtils.toNonScientificString(baseFloor)
                )
            }
            else -> {
                applyFloorValues(
                    adUnit, "floor_multiplier_1", multiplier1, calculatedFloor,
                    AdUtils.toNonScientificString(baseFloor)
                )
            }
        }
    }

    /**
     * All values are written as non-scientific strings. avgCpm records the base CPM the floor was
     * derived from.
     */
    fun applyFloorValues(adUnit: AdUnitInfo, floorType: String, multiplier: Double, floor: Double, avgCpm: String) {
        adUnit.floorType = floorType
        adUnit.cpmFloorMultiplier = AdUtils.toNonScientificString(multiplier)
        adUnit.cpmFloor = AdUtils.toNonScientificString(floor)
        adUnit.userAvgCpmAtRequest = avgCpm
    }

    fun getAdUnitForAdUnitId(adUnitId: String?): AdUnitInfo? {
        try {
            return getNameForAdUnitId(adUnitId)?.let { getAdUnitForName(it) }
        } catch (e: Exception) {
            Logger2.e(TAG, "Exception occurred", e)
        }
        return null
    }

    fun getNameForAdUnitId(adUnitId: String?): String? {
        return if (adUnitId in adUnitIdToName) adUnitIdToName[adUnitId] else null
    }

    fun getAdUnitForName(adUnitName: String?): AdUnitInfo? {
        return if (adUnitName in (adUnitsByName.keys)) adUnitsByName[adUnitName] else null
    }

    /**
     * Picks loaded AdMob units whose cpm is exactly 0.0, in name order. An empty list is returned
     * only if building the list throws; a failed sort still returns the unsorted list.
     */
    fun getAdmobDefaultLoadedAdUnits(): List<String> {
        try {
            return ArrayList<String>().apply {
                adUnitsByName.keys.forEach { adUnitName ->
                    decisionMaker.getAdUnitForAdUnitName(adUnitName)?.let { adUnit ->
                        // mediation source 5 is AdMob
                        if (adUnit.mediationSource == 5 &&
                            adUnit.loaded == true &&
                            adUnit.cpm == 0.0
                        ) {
                            add(adUnitName)
                        }
                    }
                }
                try {
                    sortWith(AdUnitNameComparator())
                } catch (e: Exception) {
                    Logger2.e(TAG, "Exception occurred", e)
                }
            }
        } catch (e: Exception) {
            Logger2.e(TAG, "Exception occurred", e)
        }
        return ArrayList()
    }

    private class AdUnitNameComparator : java.util.Comparator<String> {
        override fun compare(name1: String, name2: String): Int {
            // Orders by the number after the first two characters of a name, so "it2" comes before
            // "it10". A suffix that is not a number counts as 0. A name shorter than two
            // characters throws, and the caller catches it.
            return compareValues(name1.substring(2).toIntOrNull() ?: 0,
                name2.substring(2).toIntOrNull() ?: 0
            )
        }
    }

    /**
     * Keeps only units the DecisionMaker reports as loaded, ordered by descending cpm.
     */
    fun getSortedInterstitialAdUnits(): List<String> {
        val sortedAllAdUnitsMap =
            ArrayList(adUnitsByName.keys).apply {
                removeAll(isAdUnitNotLoaded)
                sortWith(CpmComparator())
            }
        return sortedAllAdUnitsMap
    }

    // Orders by cpm, highest first
    private class CpmComparator : java.util.Comparator<String?> {
        override fun compare(name1: String?, name2: String?): Int {
            // name2 is passed first to get the descending order; a unit that cannot be found
            // counts as cpm 0.0. For example, 3.0 sorts ahead of 1.5.
            return compareValues(
                DecisionMaker.instance.getAdUnitForAdUnitName(name2!!)?.cpm ?: 0.0,
                DecisionMaker.instance.getAdUnitForAdUnitName(name1!!)?.cpm ?: 0.0
            )
        }
    }

    /**
     * The returned map is a new map, but its values are the same AdUnitInfo instances held here.
     */
    fun getNameToAdUnitMap(): HashMap<String, AdUnitInfo> {
        return HashMap<String, AdUnitInfo>().apply {
            for (adUnitName in adUnitsByName.keys) {
                adUnitsByName[adUnitName]?.let { this[adUnitName] = it }
            }
        }
    }

    /**
     * Uses the loaded flags in adUnitsByName, which can differ from what the DecisionMaker's
     * lookup reports.
     */
    fun getNumberOfLoadedAdUnits(): Int {
        var i = 0
        for (adUnitName in adUnitsByName.keys) {
            if (adUnitsByName[adUnitName]?.loaded == true) {
                i++
            }
        }
        return i
    }

    /**
     * Average revenue per thousand impressions for ad type 1. For example, 10 impressions earning
     * 0.05 give 0.05 × 1000 / 10 = 5.0. Fewer than 5 impressions give 0.0, which the floor logic
     * treats as no history.
     */
    suspend fun getAvgHistoricCpm(mediationSource: Int = -1): Double {
        val result = AdmonMediation.instance.featureController.historicalClient.getImpsRevenueSumForAdType(1,
            25, -1, mediationSource)
        if (result.first < 5) return 0.0
        return result.second * 1000 / result.first
    }

    fun updateNameToAdUnitMap(adUnitName: String, adUnit: AdUnitInfo) {
        adUnitsByName[adUnitName] = adUnit
        // Re-registering a name with a new id leaves the old id still pointing at this name.
        adUnitIdToName[adUnit.adUnitId] = adUnitName
    }
}
