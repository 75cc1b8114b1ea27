/*
 * Registers banner ad units by name and drives their first load and every later request.
 * initAdUnit validates a name under a mutex, creates the BannerAdUnit and loads it at once if its
 * mediation source is initialized. Otherwise it starts that source and a timeout coroutine that
 * either loads the unit or queues its name. onSdkInitialized cancels the timeout and drains the
 * queue, once per source. calculateCeilFloorAndLoad holds requests while the app is paused, and
 * onResume replays them. The class also caches today's banner impression count and records hide
 * and game-view timestamps.
 */
package ads.mediation

import ads.AdUnitRegistry
import ads.bannercaching.BannerController
import ads.decision.DecisionMaker
import ads.decision.BelvaVoEligibility
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import admon.model.BannerAdUnit
import admon.mediation.AdmonMediation
import app.net2.AdUtils
import app.net2.Logger2
import app.net2.TaskScheduler

class BannerModel(
    private val decisionMaker: DecisionMaker,
) {
    /**
     * Used by calculateCeilFloor only for users eligible for PCB.
     */
    val pcbCalculation: CeilFloorCalculator = CeilFloorCalculator(decisionMaker)
    /**
     * Held for the whole of initAdUnit, including its wait on the timeout job, so a second
     * initAdUnit call waits until the first one's unit is loaded or queued.
     */
    private val adUnitMutex = Mutex()
    /**
     * Keyed by ad unit name and written only through updateNameToAdUnitMap; this class never
     * removes entries.
     */
    val nameToAdUnitMap = HashMap<String, BannerAdUnit>()
    /**
     * Filled only by updateAdUnitIdToNameMap; getAdUnitForAdUnitId resolves an id through this map
     * and then through nameToAdUnitMap.
     */
    private val adUnitIdToNameMap = HashMap<String, String>()
    private var autoRefreshEnabled = true
    /**
     * Readable from outside but changed only by incrementBannerHiddenCount.
     */
    var bannerHiddenCount = 0
        private set
    /**
     * A value of 0 means never set, and the matching getTimeFrom methods then return 0.
     */
    private var gameViewRequestTime = 0L
    private var lastBannerHiddenTime = 0L

    // Track impressions
    @Volatile
    private var lastImpressionDayTimestamp = -1L
    /**
     * Guards the refetch of bannerImpressionCount and its increments so the two never interleave.
     */
    private val impressionMutex = Mutex()
    @Volatile
    private var impressionsLoaded = false
    @Volatile
    private var bannerImpressionCount = 0
    /**
     * Names created while their source was still initializing; guarded by the monitor of
     * initializedSources, not by its own.
     */
    private var pendingAdUnitNames = mutableListOf<String>()
    /**
     * Sources whose pending queue was already drained; once a source is here, the timeout block
     * loads directly instead of queueing.
     */
    private val initializedSources = mutableListOf<Int>()
    // Requests deferred while the app is paused
    private val pendingRequests = mutableListOf<Pair<String, String>>()

    // SDK initialization timeout handling
    @Volatile
    private var timeoutJob: Job? = null

    /**
     * Source that the current timeoutJob waits for, or -1 for none.
     */
    @Volatile
    private var initializingSource = -1

    /**
     * Builds a new map holding only the entries whose unit has this mediation source; the
     * BannerAdUnit objects are shared with nameToAdUnitMap.
     */
    fun getNameToAdUnitMap(mediationSource: Int): HashMap<String, BannerAdUnit> {
        val result = HashMap<String, BannerAdUnit>()
        nameToAdUnitMap.keys.forEach { key ->
            val value = nameToAdUnitMap[key]
            if (value != null) {
                if (value.mediationSource == mediationSource) {
                    result[key] = value
                }
            }
        }
        return result
    }

    private suspend fun loadPendingAdUnitsForSource(mediationSource: Int) {
        // Marking the source under the same lock that the timeout block uses means a name is
        // either queued before this mark and seen in the snapshot below, or loaded directly after
        // it; add returns true only for a new source.
        val firstDrain = synchronized(initializedSources) {
            if (initializedSources.contains(mediationSource)) false
            else initializedSources.add(mediationSource)
        }
        // Later calls for the same source return here, so each source's queue is drained at most
        // once.
        if (!firstDrain) {
            return
        } else {
            // Snapshot so the suspending loads below run without the lock held.
            val pendingNamesCopy = synchronized(initializedSources) { pendingAdUnitNames.toList() }
            if (pendingNamesCopy.isEmpty()) {
                return
            }
            for (adUnitName in pendingNamesCopy) {
                // Names the decision maker cannot resolve are skipped and stay queued.
                val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName)
                    ?: continue
                // Names of other sources stay queued for their own source's drain.
                if (adUnit.mediationSource == mediationSource) {
                    synchronized(initializedSources) { pendingAdUnitNames.remove(adUnitName) }
                    calculateCeilFloorAndLoad(adUnitName, "initial_request")
                }
            }
        }
    }

    /**
     * The volatile fast path skips the lock when today's count is loaded, and the check inside the
     * lock stops concurrent callers from fetching twice. A new local midnight forces a refetch,
     * and errors are logged and leave the previous count in place.
     */
    private suspend fun fetchTodayBannerImpressions() {
        try {
            val midnight = AdUtils.getLocalMidnightTimestamp()
            if (impressionsLoaded && lastImpressionDayTimestamp == midnight) return
            impressionMutex.withLock {
                if (!impressionsLoaded || lastImpressionDayTimestamp != midnight) {
                    val count =
                        AdmonMediation.getInstance().featureController.historicalClient
                            .getImpsCountLastNDays(
                                2,
                                midnight,
                                midnight
                            )

                    bannerImpressionCount = count
                    lastImpressionDayTimestamp = midnight
                    impressionsLoaded = true
                }
            }
            Logger2.d(
                "BelvaVo:",
                "bannerModel: Initialized today's banner impressions: $bannerImpressionCount"
            )
        } catch (e: Exception) {
            Logger2.e(
                "BelvaVo:",
                "bannerModel: Error initializing banner impressions",
                e
            )
        }
    }

    /**
     * Eligible users get values from the calculator; others get a floor of 0.0 and no ceiling. An
     * exception is logged and leaves the unit as it was.
     */
    private suspend fun calculateCeilFloor(
        adUnit: BannerAdUnit,
        bannerController: BannerController,
    ) {
        try {
            val bannerCaching = decisionMaker.bannerController.bannerCaching

            if (bannerCaching.isPcbEligible) {
                pcbCalculation.calculateAndSetCeilFloor(adUnit, bannerCaching)
            } else {
                Logger2.d(
                    "BelvaVo:",
                    "bannerModel: user not eligible for PCB, not setting ceil/floor"
                )
                adUnit.setNoFloor(0.0)
                adUnit.setNoCeil()
            }
        } catch (e: Exception) {
            Logger2.e(
                "BelvaVo:",
                "bannerModel: error in setCeilFloorForAdUnit",
                e
            )
        }
    }

    /////////////public methods

    suspend fun calculateCeilFloorAndLoad(adUnitName: String, source: String) {
        // A paused request is stored with its source and does no work now; onResume replays it
        // later in the same order.
        if (decisionMaker.getIsAppPaused()) {
            Logger2.d(
                "BelvaVo:",
                "bannerModel: app is currently paused, pausing request for $adUnitName"
            )
            synchronized(pendingRequests) { pendingRequests.add(Pair(adUnitName, source)) }
            return
        }


        Logger2.d("BelvaVo:", "bannerModel: calculating ceil/floor")

        // Returns silently for an unknown name; a unit that is not a BannerAdUnit makes the cast
        // throw.
        val adUnit = (decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return) as BannerAdUnit
        val controller = decisionMaker.bannerController
        // Without banner caching, the unit keeps whatever ceil and floor it already had.
        if (controller.isBannerCachingEnabled) {
            calculateCeilFloor(adUnit, controller)
        }
        Logger2.d(
            "BelvaVo:",
            "bannerModel: finalValuesAssigned to adUnit ceilType:${adUnit.ceilType}, ceilMultiplier:${adUnit.cpmCeilMultiplier} ceilValue:${adUnit.cpmCeil}"
        )
        Logger2.d(
            "BelvaVo:",
            "bannerModel: finalValuesAssigned to adUnit floorType:${adUnit.floorType}, floorMultiplier:${adUnit.cpmFloorMultiplier} floorValue:${adUnit.cpmFloor}"
        )
        // The request is sent whether or not the ceil and floor step ran or failed.
        decisionMaker.sendRequestForAdUnit(adUnit.name, source)
    }


    /**
     * Returns null when the id is null or unmapped, when the name has no unit, or when a lookup
     * throws.
     */
    fun getAdUnitForAdUnitId(adUnitId: String?): BannerAdUnit? {
        var adUnit: BannerAdUnit? = null
        try {
            val adUnitName = getNameForAdUnitId(adUnitId)
            if (adUnitName != null) {
                adUnit = getAdUnitForName(adUnitName)
            }
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
        return adUnit
    }

    fun getAdUnitForName(name: String?): BannerAdUnit? {
        if (name == null) {
            return null
        }
        if (!nameToAdUnitMap.containsKey(name)) {
            return null
        }
        return nameToAdUnitMap[name]
    }

    /**
     * Takes the maximum adTimeSinceLoad over all units, and 0 when the map is empty or no value is
     * above 0.
     */
    fun getLastBannerLoadTime(): Long {
        // find the largest time since load across all ad units
        var loadTime: Long = 0
        nameToAdUnitMap.keys.forEach { key ->
            val value = nameToAdUnitMap[key]
            if (value != null) {
                if (value.adTimeSinceLoad > loadTime) {
                    loadTime = value.adTimeSinceLoad
                }
            }
        }
        return loadTime
    }

    fun getNameForAdUnitId(adUnitId: String?): String? {
        if (adUnitId == null) {
            return null
        }
        if (!adUnitIdToNameMap.containsKey(adUnitId)) {
            return null
        }
        return adUnitIdToNameMap[adUnitId]
    }

    fun getTimeFromLastBannerHide(): Long {
        // For example, hidden at 1000 and now 1500 gives 500, in the units of
        // AdUtils.getCurrentTimestamp.
        return if (lastBannerHiddenTime == 0L) 0L else AdUtils.getCurrentTimestamp() - lastBannerHiddenTime
    }

    fun getTimeFromLastGameViewRequest(): Long {
        return if (gameViewRequestTime == 0L) 0L else AdUtils.getCurrentTimestamp() - gameViewRequestTime
    }

    /**
     * Returns the cached count even if the refetch just failed.
     */
    suspend fun getTodayBannerImpressions(): Int {
        fetchTodayBannerImpressions()
        return bannerImpressionCount
    }

    fun incrementBannerHiddenCount() {
        bannerHiddenCount++
    }

    /**
     * Returns false and changes nothing if the name exists, its ad type is not 2, it is not
     * eligible, caching is off and it is not the default unit, it has no id, or its source is -1.
     * Otherwise returns true, possibly after waiting up to timeout seconds.
     */
    suspend fun initAdUnit(adUnitName: String, timeout: Int): Boolean {
        adUnitMutex.withLock {
            if (nameToAdUnitMap.containsKey(adUnitName)) {
                return false
            }

            if (AdUtils.getAdTypeForAdUnitName(adUnitName) != 2) {
                return false
            }

            // Check mediation eligibility first
            if (!BelvaVoEligibility.getInstance().isAdUnitMediationEligible(adUnitName)) {
                Logger2.d(
                    "BelvaVo:",
                    "bannerModel: Mediation not eligible for adUnit: $adUnitName, Not Initializing.."
                )
                return false
            }

            // without banner caching, only the default ad unit is initialized
            if (!decisionMaker.bannerController.isBannerCachingEnabled
                && adUnitName != BelvaVoEligibility.getInstance()
                    .getDefaultAdUnitName(2)
            ) {
                return false
            }

            val adUnitId = AdUnitRegistry.getInstance().getDefaultAdUnitIdForAdUnit(adUnitName)
            if (adUnitId.isEmpty()) {
                Logger2.d(
                    "BelvaVo:",
                    "bannerModel: invalid adUnitId for source adUnit: $adUnitName, not initializing"
                )
                return false
            }

            val mediationSource = AdUtils.getMediationSourceForAdUnitName(adUnitName)
            if (mediationSource == -1) {
                Logger2.d(
                    "BelvaVo:",
                    "bannerModel: invalid mediation source adUnit: $adUnitName, not initializing"
                )
                return false
            }

            Logger2.d("BelvaVo:", "bannerModel: creating adUnit: $adUnitName")
            val adUnit = BannerAdUnit(
                adUnitName,
                2,
                2,
                adUnitId,
                "banner", mediationSource
            )
            // Registered before any load attempt, so id and name lookups can see the unit while
            // its first request is in flight.
            this.updateNameToAdUnitMap(adUnitName, adUnit)
            AdmonMediation.getInstance().featureController.unifiedTracking.multiMedAdUnitInit(adUnit)

            // Check if mediation is already initialized
            if (decisionMaker.getInitStatusOfSource(mediationSource)) {
                Logger2.d("BelvaVo:", "bannerModel: loading adUnit")
                this.calculateCeilFloorAndLoad(adUnitName, "initial_request")
                return true
            }

            Logger2.d(
                "BelvaVo:",
                "bannerModel: checking initStatus: initializing mediation: $mediationSource"
            )
            // Initialize mediation

            decisionMaker.initMediation(mediationSource)
            // Only one timeout is tracked, and starting a new one cancels the previous one; the
            // cancelled job's finally block still loads or queues its own unit.
            initializingSource = mediationSource
            timeoutJob?.cancel()
            timeoutJob = TaskScheduler.launchDefault {
                try {
                    // For example, a timeout of 5 waits 5000 ms.
                    delay(timeout * 1000L)
                    Logger2.d("BelvaVo:", "bannerModel: wait timeout reached")
                } catch (e: CancellationException) {
                    // Timeout cancelled by onSdkInitialized
                    Logger2.d("BelvaVo:", "bannerModel: SDK initialized, loading adUnit")
                } finally {
                    // runs even when cancelled: load now or queue until the source is initialized
                    withContext(NonCancellable) {
                        // NonCancellable lets the suspending load finish even when cancellation
                        // brought the job here.
                        val sourceInitialized = decisionMaker.getInitStatusOfSource(mediationSource)
                        // The name is queued only if the source is neither initialized nor already
                        // drained; the decision is taken under the drain's lock so it cannot slip
                        // between the drain's mark and its snapshot.
                        val queued = synchronized(initializedSources) {
                            if (!sourceInitialized && !initializedSources.contains(mediationSource)) {
                                pendingAdUnitNames.add(adUnit.name)
                            } else {
                                false
                            }
                        }
                        if (!queued) {
                            calculateCeilFloorAndLoad(adUnitName, "initial_request")
                        }
                    }
                }
            }

            // Waits for expiry or cancellation so initAdUnit returns only after its unit is loaded
            // or queued; if onSdkInitialized already cleared the job, nothing is waited for.
            timeoutJob?.join()
            return true
        }

    }

    fun initialize() {
        Logger2.d("BelvaVo:", "bannerModel: initializing")
    }

    /**
     * Incremented in a background coroutine under impressionMutex; a refetch after midnight
     * replaces the count.
     */
    fun onBannerRevenuePaid() {
        TaskScheduler.launchDefault {
            impressionMutex.withLock {
                bannerImpressionCount++
                Logger2.d(
                    "BelvaVo:",
                    "bannerModel: Banner impression count updated: $bannerImpressionCount"
                )
            }
        }
    }

    fun onResume() {
        if (pendingRequests.isNotEmpty()) {
            // Copy and clear happen under one lock, so requests added during the replay wait for
            // the next onResume.
            val pendingRequestsCopy = synchronized(pendingRequests) {
                val copy = pendingRequests.toMutableList()
                pendingRequests.clear()
                copy
            }
            // Replays in the original order in one coroutine; a request that finds the app paused
            // again is queued again.
            TaskScheduler.launchDefault {
                pendingRequestsCopy.forEach {
                    calculateCeilFloorAndLoad(it.first, it.second)
                }
            }
        }
    }

    suspend fun onSdkInitialized(mediationSource: Int) {
        // Only the source being waited for cancels the timeout, but the drain runs for any source.
        if (mediationSource == initializingSource) {
            timeoutJob?.cancel()
            timeoutJob = null
            initializingSource = -1
        }
        loadPendingAdUnitsForSource(mediationSource)
    }

    fun setAutoRefreshStatus(status: Boolean) {
        this.autoRefreshEnabled = status
    }

    fun setGameViewRequestTime() {
        this.gameViewRequestTime = AdUtils.getCurrentTimestamp()
    }

    fun setLastBannerHiddenTime() {
        this.lastBannerHiddenTime = AdUtils.getCurrentTimestamp()
    }

    fun shouldAutoRefreshBanners(): Boolean {
        return this.autoRefreshEnabled
    }

    /**
     * The call is ignored if either argument is null; a later call with the same id replaces its
     * name.
     */
    fun updateAdUnitIdToNameMap(adUnitId: String?, adUnitName: String?) {
        if (adUnitId != null) {
            if (adUnitName != null) {
                adUnitIdToNameMap.put(adUnitId, adUnitName)
                Logger2.d(
                    "BelvaVo:",
                    "bannerModel: updateAdUnitIdToNameMap: " + adUnitIdToNameMap
                )
            }
        }
    }

    /**
     * Stores the pair only if both are non-null, then logs whatever unit the name maps to, even if
     * nothing was stored.
     */
    fun updateNameToAdUnitMap(adUnitName: String?, adUnit: BannerAdUnit?) {
        if (adUnit != null) {
            if (adUnitName != null) {
                nameToAdUnitMap.put(adUnitName, adUnit)
            }
        }

        val adUnit2: BannerAdUnit? = adUnitName?.let { nameToAdUnitMap[it] }

        if (adUnit2 != null) {
            Logger2.d(
                "BelvaVo:",
                "bannerModel: updateNameToAdUnitMap: " + adUnit2.jsonObject
            )
        }
    }

}
