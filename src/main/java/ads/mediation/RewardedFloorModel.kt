/*
 * Keeps a registry of rewarded ad units, indexed by name and by ad unit id. It registers units
 * after a chain of eligibility checks and sends each unit's load request through the
 * DecisionMaker. When rewarded caching is on, it first sets a CPM floor from RewardedController
 * bucket and multiplier values, a historic average CPM and the count of loaded units. If a unit's
 * mediation source is not yet initialized, initAdUnit starts that source and waits up to a
 * timeout; onSdkInitialized can end the wait early and flushes any names queued in
 * pendingAdUnitNames. A lock on pendingAdUnitNames plus the list of flushed sources keep a queued
 * name from being left waiting after its source's flush has run.
 */
package ads.mediation

import ad.game.config.PlacementIdConfig
import admon.mediation.AdmonMediation
import admon.model.AdUnitRv
import ads.AdUnitRegistry
import ads.decision.DecisionMaker
import ads.decision.BelvaVoEligibility
import ads.rewarded2.RewardedController
import app.net2.AdUtils
import app.net2.Logger2
import app.net2.TaskScheduler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class RewardedFloorModel (private val decisionMaker: DecisionMaker) {

    /**
     * Held by initAdUnit for its whole run, including the wait for SDK init, so registrations
     * happen one at a time.
     */
    private val mutex = Mutex()
    /**
     * Reverse index from ad unit id to name, written only by updateNameToAdUnitMap together with
     * nameToAdUnit.
     */
    private val adUnitIdToName = HashMap<String, String>()
    private val nameToAdUnit = HashMap<String, AdUnitRv>()
    /**
     * The current init wait launched by initAdUnit; onSdkInitialized cancels it to end the wait
     * early.
     */
    @Volatile
    private var timeoutJob: Job? = null
    
    /**
     * Source whose init initAdUnit is currently waiting on; -1 means no wait is active.
     */
    @Volatile
    private var activeMediationSource: Int = -1

    /**
     * Names whose source was still uninitialized when the wait ended; its monitor also guards
     * initializedMediationSources.
     */
    private val pendingAdUnitNames = mutableListOf<String>()
    /**
     * Sources whose pending flush has already run; entries are never removed, so a second flush
     * for the same source returns at once.
     */
    private val initializedMediationSources = mutableListOf<Int>()

    

    /**
     * Orders names by the integer after their first two characters, using 0 when the rest is not a
     * number; for example "ab3" sorts before "ab12" because 3 < 12.
     */
    class AdUnitNameComparator : Comparator<String> {

        override fun compare(a: String, b: String): Int {
            return compareValues(
                a.substring(2).toIntOrNull() ?: 0,
                b.substring(2).toIntOrNull() ?: 0
            )
        }
    }

    /**
     * Uses the lower of the two floors when both are nonzero, otherwise the one that is nonzero;
     * e.g. historic 2.0 × 0.5 = 1.0 content floor against max placement 4.0 × 0.2 = 0.8 placement
     * floor gives 0.8 as floor_multiplier_2.
     */
    private fun applyFloor(adUnitSpecific: AdUnitRv, rewardedController: RewardedController, numLoadedAdUnits: Int, historicAvgCpm: Double) {
        val floorMultiplierPair = rewardedController.getFloorMultipliers(numLoadedAdUnits)
        val placementBasedFloor = rewardedController.getMaxRvPlacementCpm() * floorMultiplierPair.second.toDouble()
        val contentBasedFloor = historicAvgCpm * floorMultiplierPair.first.toDouble()

        if(contentBasedFloor == 0.0 && placementBasedFloor == 0.0){
            adUnitSpecific.setNoFloor(historicAvgCpm)
        }
        else if (contentBasedFloor == 0.0 || ((placementBasedFloor != 0.0) && (contentBasedFloor > placementBasedFloor))) {
            val cpmFloor = placementBasedFloor
            // userAvgCpmAtRequest records historicAvgCpm here too.
            setFloorFields(adUnitSpecific, "floor_multiplier_2", floorMultiplierPair.second.toDouble(), cpmFloor, AdUtils.toNonScientificString(historicAvgCpm))
        }
        else {
            val cpmFloor = contentBasedFloor
            setFloorFields(adUnitSpecific, "floor_multiplier_1", floorMultiplierPair.first.toDouble(), cpmFloor, AdUtils.toNonScientificString(historicAvgCpm))
        }
    }

    /**
     * Stores every numeric value as a non-scientific string on the unit.
     */
    private fun setFloorFields(adUnitSpecific: AdUnitRv, floorType: String, cpmFloorMultiplier: Double, cpmFloor: Double, userAvgCpmAtRequest: String){
        adUnitSpecific.floorType = floorType
        adUnitSpecific.cpmFloorMultiplier = AdUtils.toNonScientificString(cpmFloorMultiplier)
        adUnitSpecific.cpmFloor = AdUtils.toNonScientificString(cpmFloor)
        adUnitSpecific.userAvgCpmAtRequest = userAvgCpmAtRequest
    }

    /**
     * Loads every queued name of this source, at most once per source.
     */
    suspend fun loadPendingAdUnits(mediationSource: Int) {
        try {
            // Marking the source and copying the list under one lock means loadAfterInit either
            // queues its name before this copy or sees the source as flushed; the copy lets the
            // suspending loads run outside the lock.
            val iterator = synchronized(pendingAdUnitNames) {
                if (initializedMediationSources.contains(mediationSource)) {
                    return
                }
                initializedMediationSources.add(mediationSource)
                pendingAdUnitNames.toMutableList()
            }

            if (iterator.isEmpty()) {
                return
            }

            for (adUnitName in iterator) {
                val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName)
                // Names of other sources stay queued for their own flush.
                if (adUnit != null && adUnit.mediationSource == mediationSource) {
                    // Removed before loading, so a later flush cannot load the same name again.
                    synchronized(pendingAdUnitNames) { pendingAdUnitNames.remove(adUnitName) }
                    calculateFloorAndLoad(adUnitName, "initial_request")
                }
            }
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

    /**
     * Looks the unit up through the DecisionMaker, applies a floor only when caching is enabled,
     * then sends the request with the given request type.
     */
    suspend fun calculateFloorAndLoad(adUnitName: String, requestType: String){
        Logger2.d("BelvaVo:", "rewardedModel: calculating floor")

        val adUnit: AdUnitRv? = decisionMaker.getAdUnitForAdUnitName(adUnitName) as AdUnitRv?
        if(adUnit == null) return

        // Units with source 3, such as the one from initDalvaVelAdUnits, never get a request sent
        // from here.
        if(adUnit.mediationSource == 3){
            return
        }

        // With caching off, the unit's floor fields stay as they are and the request still goes
        // out.
        val rewardedController = decisionMaker.rewardedController
        if(rewardedController.isRewardedCachingEnabled){
            applyBucketFloor(adUnit, rewardedController)
        }

        Logger2.d("BelvaVo:", "rewardedModel: finalValuesAssigned to adUnit floorType:${adUnit.floorType}, floorMultiplier:${adUnit.cpmFloorMultiplier} floorValue:${adUnit.cpmFloor}")
        decisionMaker.sendRequestForAdUnit(adUnit.name, requestType)
    }

    /**
     * Sets no floor when there is no bucket or no history, or when retries exceed the bucket cap;
     * otherwise records the bucket index and applies applyFloor.
     */
    private suspend fun applyBucketFloor(adUnit: AdUnitRv, rewardedController: RewardedController){
        val numLoadedAdUnits = getNumberOfLoadedAdUnits()
        val bucketReloadCap = rewardedController.getBucketReloadCapValueIndex(numLoadedAdUnits)
        val historicAvgCpm = getAvgHistoricCpm()
        if(bucketReloadCap.second == -1 || historicAvgCpm == 0.0){
            Logger2.d("BelvaVo:", "rewardedModel: historicImps not available/ bucket check error, not setting floors")
            adUnit.setNoFloor(historicAvgCpm)
            return
        }

        Logger2.d("BelvaVo:", "rewardedModel: loadedCount:${numLoadedAdUnits} bucketReloadCap:${bucketReloadCap.first}::${bucketReloadCap.second}")
        adUnit.loadBucketIndex = bucketReloadCap.second
        // A cap of -1 means no retry limit; with cap 2, retry count 3 gets no floor while retry
        // count 2 still gets one.
        if (bucketReloadCap.first != -1 && adUnit.reloadBucketRetryCount > bucketReloadCap.first) {
            adUnit.setNoFloor(historicAvgCpm)
            return
        }
        applyFloor(adUnit, rewardedController, numLoadedAdUnits, historicAvgCpm)
    }

    /**
     * Resolves the id to a name, then the name to a unit; returns null if either lookup misses or
     * throws.
     */
    fun getAdUnitForAdUnitId(adUnitId: String?): AdUnitRv?{
        try
        {
            val adUnitName = getNameForAdUnitId(adUnitId)
            if(adUnitName != null){
                return getAdUnitForName(adUnitName)
            }
        }
        catch (e:Exception){
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }

        return null
    }

    fun getAdUnitForName(adUnitName: String?): AdUnitRv?{
        if(!nameToAdUnit.containsKey(adUnitName)) {
            return null
        }
        return nameToAdUnit[adUnitName]
    }

    /**
     * Names come from this registry, but load state is read from the DecisionMaker's copy of each
     * unit.
     */
    fun getAdmobDefaultLoadedAdUnits(): List<String>{

        try
        {
            val admobDefaultLoadedAdUnits = mutableListOf<String>()

            for (adUnitName in nameToAdUnit.keys) {
                val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName)
                if (adUnit != null) {
                    // Only source 5 units that are loaded and report a cpm of exactly 0.0 qualify.
                    if (adUnit.mediationSource == 5 && adUnit.loaded && adUnit.cpm == 0.0) {
                        admobDefaultLoadedAdUnits.add(adUnitName)
                    }

                }

            }
            // If sorting fails, the failure is logged and the list is still returned.
            try {
                admobDefaultLoadedAdUnits.sortWith(RewardedFloorModel.AdUnitNameComparator())
            }
            catch (e:Exception){
                Logger2.e("BelvaVo:", "Exception occurred", e)
            }

            return admobDefaultLoadedAdUnits
        }
        catch (e:Exception){
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }

        return ArrayList()
    }

    /**
     * Average revenue per thousand impressions from historical rewarded data.
     */
    suspend fun getAvgHistoricCpm(historicImpressionCount: Int = -1): Double{
        val historicalClient = AdmonMediation.instance.featureController.historicalClient
        val rvImpressionsRevenuePair = historicalClient.getImpsRevenueSumForAdType(3, 25, -1, historicImpressionCount)
        // Fewer than 5 impressions yields 0.0, which applyBucketFloor treats as no history.
        if(rvImpressionsRevenuePair.first.toInt() < 5) {
            return 0.0
        }

        // E.g. 10 impressions with revenue sum 0.02 gives 0.02 × 1000 / 10 = 2.0.
        return (rvImpressionsRevenuePair.second.toDouble() * 1000) / rvImpressionsRevenuePair.first.toDouble()
    }

    fun getNameForAdUnitId(adUnitId: String?): String? {
        if(!adUnitIdToName.containsKey(adUnitId)){
            return null
        }

        return adUnitIdToName[adUnitId]
    }

    /**
     * Returns a new map, so callers can change it without touching the registry; the AdUnitRv
     * objects are shared.
     */
    fun getNameToAdUnitMap(): HashMap<String, AdUnitRv>{
        val adUnitNamesList = HashMap<String, AdUnitRv>()
        for (adUnitName in nameToAdUnit.keys) {
            val adUnitSpecific = nameToAdUnit[adUnitName]
            if (adUnitSpecific != null) {
                adUnitNamesList[adUnitName] = adUnitSpecific
            }
        }

        return adUnitNamesList
    }

    /**
     * Counts units loaded in this registry; the count selects the floor multipliers and the bucket
     * index.
     */
    fun getNumberOfLoadedAdUnits(): Int{
        var loadedAdUnits = 0
        for (adUnitName in nameToAdUnit.keys) {
            val adUnit = nameToAdUnit[adUnitName]
            if (adUnit != null) {
                if (adUnit.loaded) {
                    loadedAdUnits++
                }
            }
        }
        return loadedAdUnits
    }

    
    /**
     * Returns false if any check fails. Otherwise it registers the unit and either loads it at
     * once or starts its source. In the second case it stays suspended, still holding the mutex,
     * until the wait ends and the unit is loaded or queued.
     */
    suspend fun initAdUnit(adUnitName: String, initWaitDurationSec: Int): Boolean {
        mutex.withLock {
            val adUtils = AdUtils

            // If adUnit can NOT be initialized then return with status as false
            if(nameToAdUnit.containsKey(adUnitName)
                || adUtils.getAdTypeForAdUnitName(adUnitName) != 3){
                return false
            }
            // With caching off, only the default rewarded unit name may be registered.
            if(!decisionMaker.rewardedController.isRewardedCachingEnabled && adUnitName != BelvaVoEligibility.instance.getDefaultAdUnitName(3)){
                Logger2.d("BelvaVo:", "rewardedModel: caching disabled, adUnit: ${adUnitName}, Not Initializing..")
                return false
            }
            val adType = adUtils.getAdTypeForAdUnitName(adUnitName)
            if(adType != 3) {
                return false
            }
            val mediationEligible = BelvaVoEligibility.instance.isAdUnitMediationEligible(adUnitName)
            if(!mediationEligible) {
                Logger2.d("BelvaVo:", "rewardedModel: Mediation not eligible for adUnit: ${adUnitName}, Not Initializing..")
                return false
            }

            val mediationSource = adUtils.getMediationSourceForAdUnitName(adUnitName)
            if (mediationSource == -1) {
                Logger2.d(
                    "BelvaVo:",
                    "rewardedModel: invalid mediationSource/AdUnitId fetch for adUnit: ${adUnitName}, adUnitId:${adUnitName} not initializing"
                )
                return false
            }

            val adUnitId = AdUnitRegistry.getInstance().getDefaultAdUnitIdForAdUnit(adUnitName)
            if (adUnitId.isEmpty()) {
                Logger2.d("BelvaVo:", "rewardedModel: invalid AdUnitId, not initializing")
                return false
            }

            // If valid adUnitId, initAdUnit, initialize respective mediationSource if uninitialized
            adUnitId.let {

                // Registered before any load, since calculateFloorAndLoad finds the unit by name.
                val adUnit = AdUnitRv(adUnitName, adType, 3, it, "w2e", mediationSource)
                updateNameToAdUnitMap(adUnitName, adUnit)

                AdmonMediation.instance.featureController.unifiedTracking.multiMedAdUnitInit(adUnit)

                if (decisionMaker.getInitStatusOfSource(mediationSource)) {
                    calculateFloorAndLoad(adUnit.name, "initial_request")
                }
                else {
                    Logger2.d("BelvaVo:", "rewardedModel: checking initStatus: initializing mediation: ${mediationSource}")
                    activeMediationSource = mediationSource
                    decisionMaker.initMediation(mediationSource)
                    // Cancels any earlier wait; its finally still runs loadAfterInit for that
                    // earlier unit.
                    timeoutJob?.cancel()

                    suspend fun loadAfterInit() {
                        // NonCancellable lets the suspend calls here run inside the finally of a
                        // cancelled job, where they would otherwise throw.
                        withContext(NonCancellable) {
                            try {
                                if(!decisionMaker.getInitStatusOfSource(mediationSource)) {
                                    // Still uninitialized after the wait, so loadPendingAdUnits
                                    // loads it once onSdkInitialized reports this source, unless
                                    // that flush already ran.
                                    val queued = synchronized(pendingAdUnitNames) {
                                        // Queues only if the flush has not run yet; if it has,
                                        // execution falls through and loads directly.
                                        !initializedMediationSources.contains(mediationSource) && pendingAdUnitNames.add(adUnitName)
                                    }
                                    if (queued) return@withContext
                                }
                                calculateFloorAndLoad(adUnit.name, "initial_request")
                            }
                            catch (e: Exception) {
                                Logger2.e("BelvaVo:", "Exception occurred", e)
                            }

                        }
                    }

                    // E.g. initWaitDurationSec 5 delays 5000 ms; the finally runs loadAfterInit
                    // both on timeout and on cancellation.
                    timeoutJob = TaskScheduler.launchDefault({
                        try {
                            delay(initWaitDurationSec * 1000L)
                            Logger2.d("BelvaVo:", "rewardedModel: wait timeout reached")
                        }
                        catch(e: CancellationException) {
                            Logger2.d("BelvaVo:", "rewardedModel: wait cancelled - SDK initialized early")
                        } finally {
                            // Load regardless of timeout or early callback
                            // as it's guaranteed the wait for SDK init gets over
                            loadAfterInit()
                        }
                    })

                    // Waiting here keeps the mutex held until loadAfterInit finishes, so the next
                    // initAdUnit sees this unit's outcome.
                    timeoutJob?.join()
                }
            }
        }
        // True once the unit is registered, even if its load was only queued.
        return true
    }

    /**
     * Registers the unit under mediation source 3 whenever RV is enabled for the user; the call is
     * not under the mutex.
     */
    fun initDalvaVelAdUnits(){
        try {
            if(!AdmonMediation.instance.mediation.dalvaVelAds.isRvEnabledForUser()) return

            val adUnit = AdUnitRv(PlacementIdConfig.PB_REWARDED_AD_UNIT_NAME, 3, 3, "pb_rv_adUnit", "w2e", 3)
            updateNameToAdUnitMap(PlacementIdConfig.PB_REWARDED_AD_UNIT_NAME, adUnit)

            AdmonMediation.instance.featureController.unifiedTracking.multiMedAdUnitInit(adUnit)
        }catch (e: Exception){
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

    suspend fun onSdkInitialized(mediationSource: Int) {
        // Only a source that initAdUnit is waiting on cancels the timer, which makes that job's
        // finally run loadAfterInit right away.
        if (mediationSource == activeMediationSource) {
            timeoutJob?.cancel()
            timeoutJob = null
            activeMediationSource = -1
        }
        // Flushes queued names for any source, even one that no wait was active for.
        loadPendingAdUnits(mediationSource)
    }

    fun initialize(){
        Logger2.d("BelvaVo:", "rewardedModel: model initialize")
    }

    /**
     * Registering the same name again overwrites both entries.
     */
    fun updateNameToAdUnitMap(adUnitName: String, adUnit: AdUnitRv){
        nameToAdUnit[adUnitName] = adUnit
        adUnitIdToName[adUnit.adUnitId] = adUnitName
    }
}
