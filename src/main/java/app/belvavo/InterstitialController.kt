/*
 * Manages interstitial ad units: loading them at startup, choosing which loaded unit to show,
 * retrying failed loads with exponential backoff, and, after an ad closes, destroying and
 * reloading one weak loaded unit. initialize runs once and must come first, because it loads the
 * caching config that every later branch on interstitialCachingEnabled reads. The variant is read
 * only by that first initialize call, so a later updateVariant does not reload the config. The
 * per-unit state (loaded, cpm, retry count, bucket index) lives in objects returned by
 * decisionMaker and is changed in place here. getSortedAdUnitNames gives the shared view used by
 * showing, availability and destroy checks: the loaded eligible units, highest cpm first.
 */
package app.belvavo

import ads.decision.DecisionMaker
import ads.decision.BelvaVoEligibility
import admon.mediation.AdmonMediation
import admon.model.AdUnitData
import admon.model.AdUnitInfo
import app.net2.AdUtils
import app.net2.Logger2
import app.net2.TaskScheduler
import kotlinx.coroutines.delay
import kotlin.math.min
import kotlin.math.pow

class InterstitialController(private val decisionMaker: DecisionMaker){

    /**
     * Created eagerly but configured only by loadInterstitialCaching inside initialize; before
     * that its flags and multipliers hold whatever InterstitialCaching starts with.
     */
    val cachingInstance = InterstitialCaching()
    var variant = 0
        private set
    /**
     * Set before the first suspending call in initialize, so a call made while the first one is
     * still suspended returns at once.
     */
    private var initialized = false

    companion object {
        /**
         * Also true when DecisionMaker.instance knows no unit by that name, so
         * getSortedAdUnitNames drops unknown names as well as unloaded ones.
         */
        fun isAdUnitNotLoaded(ad: String): Boolean = DecisionMaker.instance.getAdUnitForAdUnitName(ad)?.loaded != true
        fun isMediationSourceThree(ad: String) = DecisionMaker.instance.getAdUnitForAdUnitName(ad)?.mediationSource == 3
    }

    /**
     * Called from onAdHidden, and destroys at most one unit per call because each destroy branch
     * breaks out of the loop. It does nothing unless caching is enabled and the reload flag is
     * set.
     */
    internal suspend fun checkAndDestroyLowestCpmAd() {
        Logger2.d("BelvaVo:", "interstitialController: checkAndDestroyLowestCpmAd 1")
        if (!cachingInstance.interstitialCachingEnabled) return
        Logger2.d("BelvaVo:", "interstitialController: checkAndDestroyLowestCpmAd 2")
        if (!cachingInstance.getReloadAdUnitFlag()) return

        Logger2.d("BelvaVo:", "interstitialController: checkAndDestroyLowestCpmAd 3")
        // Candidates come in the model's sorted order minus mediationSource 3 units, so the first
        // qualifying unit in that order is the one destroyed.
        val loadedAdUnits = decisionMaker.interstitialModel.getSortedInterstitialAdUnits().toMutableList()
        loadedAdUnits.removeAll { isMediationSourceThree(it) }
        Logger2.d("BelvaVo:", "interstitialController: checkAndDestroyLowestCpmAd 4: $loadedAdUnits")
        if (loadedAdUnits.isEmpty()) return
        val loadedAdUnitsSorted = getSortedAdUnitNames()
        if (loadedAdUnitsSorted.isEmpty()) return
        // Index 0 of getSortedAdUnitNames is the highest-cpm loaded eligible unit, since that list
        // is sorted in descending order; its cpm is the reference for the mediationSource 5 check.
        val lowestCpmAdUnit = decisionMaker.getAdUnitForAdUnitName(loadedAdUnitsSorted[0])
        val lowestCpmAdCpm = lowestCpmAdUnit?.cpm ?: 0.0
        val avgCpm = decisionMaker.interstitialModel.getAvgHistoricCpm()
        val avgCpm5 = decisionMaker.interstitialModel.getAvgHistoricCpm(5)

        Logger2.d("BelvaVo:", "interstitialController: checkAndDestroyLowestCpmAd 5: " +
                "$avgCpm, $avgCpm5, $lowestCpmAdCpm")
        // With no historic average nothing is destroyed, including mediationSource 5 units, which
        // are judged on avgCpm5 instead.
        if (avgCpm == 0.0) return

        for (adUnitName in loadedAdUnits) {
            val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: continue
            // Example for a zero-cpm mediationSource 5 unit: with a multiplier of 1.5, avgCpm5 of
            // 2.0 and a reference cpm of 3.5, 3.5 >= 3.0, so the unit is destroyed. For any other
            // unit with a threshold of 0.5 and avgCpm of 4.0, a cpm of 1.9 is destroyed and 2.0 is
            // kept.
            if (adUnit.mediationSource == 5 && adUnit.cpm == 0.0) {
                if (avgCpm5 == 0.0) continue
                if (lowestCpmAdCpm >= cachingInstance.getAdmobDefaultDestroyMultiplier() * avgCpm5) {
                    Logger2.d("BelvaVo:", "interstitialController: checkAndDestroyLowestCpmAd 6: destroying ${adUnit.name}")
                    reloadAdUnitAfterDestroy(adUnit, "ADMOB_DEFAULT_DESTROY")
                    break
                }
            } else if (adUnit.cpm < cachingInstance.getReloadCpmThreshold() * avgCpm) {
                Logger2.d("BelvaVo:", "interstitialController: checkAndDestroyLowestCpmAd 7: destroying ${adUnit.name}")
                reloadAdUnitAfterDestroy(adUnit, "IT_THRESHOLD_HIGHER")
                break
            }
        }
    }

    fun checkAndScheduleNextItCall(isAdLoaded: Boolean) {}

    fun sendITAvailableTrackingNative(puzzleType: String, userCooldownTime: String, puzzleClearTime: String) {}

    fun sendITGameViewRequestTrackingNative(puzzleType: String) {}

    fun updateUserCoolDownTimeNative(userCooldownTime: String) {}

    fun setTimeForNextInterstitial(timeInSeconds: String) {}

    /**
     * Clears loaded and revenue before tracking, so getSortedAdUnitNames drops the unit at once;
     * only units with mediationAdType 1 are loaded again through calculateFloorAndLoad.
     */
    private suspend fun reloadAdUnitAfterDestroy(adUnit: AdUnitData, reload_reason: String) {
        adUnit.loaded = false
        adUnit.revenue = 0.0
        AdmonMediation.instance.featureController.unifiedTracking.destroyTracking(adUnit, "belvaVoItCaching", reload_reason, 1)
        if(adUnit.mediationAdType == 1) {
            decisionMaker.interstitialModel.calculateFloorAndLoad(adUnit.name, "IT_THRESHOLD_HIGHER")
        }
    }

    fun updateVariant() {
        // Read by initialize when it loads the caching config.
        variant = AdmonMediation.instance.admonConfig.getExperimentVariant("admon_multi_mediation_inter_psg")
        Logger2.d("BelvaVo:", "interstitialController: interstitial variant is: $variant")
    }

    fun getFloorMultipliers(bucketIndex: Int): Pair<Double, Double> {
       return cachingInstance.getBucketFloorMultiplier(bucketIndex)
    }

    fun getAdmobDefaultShowMultiplier(): Double {
        return cachingInstance.getAdmobDefaultShowMultiplier()
    }

    fun getAdUnitCpm(adUnit: AdUnitData): Double {
        return adUnit.cpm
    }

    fun getAdmobFloorFixMultiplier(reloadCapIndex: Int, isAdLoaded: Boolean): Double {
        // When caching is disabled, 1.0 leaves any floor it multiplies unchanged.
        return if (isInterstitialCachingEnabled) {
            cachingInstance.getAdmobFloorFixMultiplier(reloadCapIndex, isAdLoaded)
        } else {
            1.0
        }
    }

    fun getBucketReloadCapValueIndex(loadedAdunitsCount: Int): Pair<Int, Int> {
        return cachingInstance.getBucketReloadCapValueIndex(loadedAdunitsCount)
    }

    /**
     * The exponent is the full retry count when the index is -1, and also when the index has
     * reached the count unless the immediate-reload switch makes it 0; otherwise it is count minus
     * index. Example: count 4 and index 1 give 3, so 8 seconds.
     */
    private fun scheduleExponentialRetry(adUnitInfo: AdUnitInfo, reloadCapIndex: Int) {
        var maxComputedRetryCount = when {
            reloadCapIndex == -1 -> adUnitInfo.reloadBucketRetryCount
            reloadCapIndex >= adUnitInfo.reloadBucketRetryCount -> if (cachingInstance.getImmediateReloadSwitch()) 0 else adUnitInfo.reloadBucketRetryCount
            else -> adUnitInfo.reloadBucketRetryCount - reloadCapIndex
        }
        // The cap of 6 limits the wait to 64 seconds; an exponent of 0 still waits 2^0 = 1 second.
        maxComputedRetryCount = min(6, maxComputedRetryCount)
        val timeInSeconds = 2.0.pow(maxComputedRetryCount)
        // Only the name is captured, so the delayed task looks the unit up again when it reloads.
        val adUnitName = adUnitInfo.name
        TaskScheduler.launchDefault({
            delay(timeInSeconds.toLong() * 1000)
            decisionMaker.interstitialModel.calculateFloorAndLoad(adUnitName, "retry_request")
        })
    }

    /**
     * Resetting the retry count means the next run of failures starts its backoff from the bottom.
     * The cast throws if the unit is not an AdUnitInfo.
     */
    fun onAdLoaded(adUnitName: String) {
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return
        val interstitialAdUnit = adUnit as AdUnitInfo
        interstitialAdUnit.resetReloadBucketRetryCount()
    }

    fun onAdLoadFailed(adUnitName: String) {
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return
        val lowestAdUnitFixedBucket = adUnit as AdUnitInfo

        // Without caching there is no bucket logic: the count rises and the backoff uses the full
        // count (index -1).
        if (!cachingInstance.interstitialCachingEnabled) {
            Logger2.d("BelvaVo:", "interstitialController: caching disabled, scheduling exponential retry")
            lowestAdUnitFixedBucket.incReloadBucketRetryCount()
            scheduleExponentialRetry(lowestAdUnitFixedBucket, -1)
            return
        }

        val loadedCount = decisionMaker.interstitialModel.getNumberOfLoadedAdUnits()
        // The bucket is chosen from how many units are loaded now: first is the reload cap index
        // that feeds the backoff, and second is the bucket value, where -1 marks a failed lookup.
        val reloadCapIndexAndValue = getBucketReloadCapValueIndex(loadedCount)
        Logger2.d("BelvaVo:", "interstitialController: onAdLoadFailed: currentBucketReloadCap: " +
                "${reloadCapIndexAndValue.first}")
        // On a failed lookup loadBucketIndex is left as it was, and only the count and the backoff
        // move on.
        if (reloadCapIndexAndValue.second == -1) {
            Logger2.d("BelvaVo:", "interstitialController: onAdLoadFailed: error in getting reloadCpm, scheduling exponential retry")
            lowestAdUnitFixedBucket.incReloadBucketRetryCount()
            scheduleExponentialRetry(lowestAdUnitFixedBucket, reloadCapIndexAndValue.first)
            return
        }

        // When the bucket changes, the retry count restarts before the increment below, so the
        // backoff is computed fresh for the new bucket.
        if (reloadCapIndexAndValue.second != lowestAdUnitFixedBucket.loadBucketIndex) {
            Logger2.d("BelvaVo:", "interstitialController: onAdLoadFailed: reloadCapIndex has changed, resetting retry attempt:")
            lowestAdUnitFixedBucket.resetReloadBucketRetryCount()
        }
        lowestAdUnitFixedBucket.loadBucketIndex = reloadCapIndexAndValue.second
        lowestAdUnitFixedBucket.incReloadBucketRetryCount()
        scheduleExponentialRetry(lowestAdUnitFixedBucket, reloadCapIndexAndValue.first)
    }

    fun isAnyAdAvailable(navigateBack: Boolean): Boolean {
        Logger2.d("BelvaVo:", "interstitialController: loadedAdUnits:${getSortedAdUnitNames()}")
        // True when at least one eligible unit is loaded; the sorted list is built again here
        // rather than reusing the one logged above.
        return getSortedAdUnitNames().isNotEmpty()
    }

    /**
     * Tries default units first only when the historic average times the show multiplier is at
     * least the best loaded cpm. Example: average 2.0 times 1.2 gives 2.4, which is at least 2.0,
     * so defaults go first. Otherwise, or when every default show fails, loaded units are tried in
     * cpm order, stopping at the first success.
     */
    suspend fun showAnyAdAvailable(): Boolean {
        val loadedAdUnits = getSortedAdUnitNames()
        if (loadedAdUnits.isEmpty()) return false
        val loadedAdmobDefaultAdUnits = decisionMaker.interstitialModel.getAdmobDefaultLoadedAdUnits()


        Logger2.d("BelvaVo:", "interstitialController: admobDefaultAdUnits:$loadedAdmobDefaultAdUnits")
        var showStatus = false
        if (loadedAdmobDefaultAdUnits.isNotEmpty()) {
            val avgCpm = decisionMaker.interstitialModel.getAvgHistoricCpm()
            val multiplyFactor = cachingInstance.getAdmobDefaultShowMultiplier()
            val highestLoadedAdCpm = decisionMaker.getAdUnitForAdUnitName(loadedAdUnits[0])?.cpm ?: 0.0
            Logger2.d("BelvaVo:", "interstitialController: historicAvg:$avgCpm, defaultShowMultiplier:" +
                    "$multiplyFactor, highestLoadedAdCpm: $highestLoadedAdCpm")
            if (avgCpm*multiplyFactor >= highestLoadedAdCpm) {
                for (adUnitName in loadedAdmobDefaultAdUnits) {
                    Logger2.d("BelvaVo:", "interstitialController: sending showCall default: $adUnitName")
                    showStatus = DecisionMaker.instance.checkAndShowAd(adUnitName,1)
                    if (showStatus) break
                }
            }
        }

        if (!showStatus) {
            Logger2.d("BelvaVo:", "interstitialController: sending showCall: $loadedAdUnits")
            for (adUnitName in loadedAdUnits) {
                Logger2.d("BelvaVo:", "interstitialController: sending showCall Normal: $adUnitName")
                showStatus = DecisionMaker.instance.checkAndShowAd(adUnitName,1)
                if (showStatus) break
            }
        }

        Logger2.d("BelvaVo:", "interstitialController: showStatus: $showStatus")
        return showStatus
    }

    suspend fun onAdHidden(adUnitName: String) {
        AdmonMediation.instance.mediationListeners?.onInterstitialAdHidden()
        Logger2.d("BelvaVo:", "interstitialController: onAdHidden received for $adUnitName")
        // The destroy check runs only after the listener has been told the ad is hidden, and the
        // shown unit's state is whatever the show left behind.
        checkAndDestroyLowestCpmAd()
    }

    fun onAdDisplayed(adUnitName: String) {
        Logger2.d("BelvaVo:", "interstitialController: onAdDisplayed received for $adUnitName")
        // Records that an interstitial was the screen on display, for later handling after the app
        // is paused.
        AdmonMediation.instance.mediation.mediationData.screenAfterAppPause = "IT"
    }

    /**
     * Units are loaded one at a time. Every unit after the first waits for memory, adType 3 is
     * skipped and only adType 1 is loaded. Each successful load is followed by a pause of waitSecs
     * seconds, so three successful units at 30 seconds take at least 90 seconds.
     */
    private suspend fun initializeAdUnits(adUnitNames: List<String>, waitSecs: Int) {
        Logger2.d("BelvaVo:", "interstitialController: initializing interstitial adUnits.")
        if (adUnitNames.isEmpty()) {
            Logger2.d("BelvaVo:", "interstitialController: adUnits empty, returning. ")
            return
        }

        Logger2.d("BelvaVo:", "interstitialController: starting adUnit initialization")
        var sleepForSecs = waitSecs
        for (i in adUnitNames.indices) {
            // MEMORY_CHECK
            if (i != 0) {
                AdUtils.waitForMinMemoryAvailable(sleepForSecs)
            }

            val adUnitName = adUnitNames[i]
            Logger2.d("BelvaVo:", "interstitialController: initializing adUnit: $adUnitName")

            val adType = AdUtils.getAdTypeForAdUnitName(adUnitName)
            if (adType == 3) continue

            val initStatus = if (AdUtils.getAdTypeForAdUnitName(adUnitName) == 1) {
                decisionMaker.interstitialModel.initAdUnit(adUnitName, sleepForSecs)
            } else false

            Logger2.d("BelvaVo:", "interstitialController: InitStatus: $adUnitName::$initStatus")
            if (initStatus) {
                delay(sleepForSecs.toLong() * 1000)
            }
        }
    }

    val isInterstitialCachingEnabled: Boolean
        get() = cachingInstance.interstitialCachingEnabled

    val eligibleAdUnits: MutableList<String>
        get() = if (!cachingInstance.interstitialCachingEnabled) {
            mutableListOf(BelvaVoEligibility.instance.getDefaultAdUnitName(1))
        } else {
            cachingInstance.getAdUnitsToInit().toMutableList()
        }

    val eligibleAdUnitNames: MutableList<String>
        get() = if (!cachingInstance.interstitialCachingEnabled) {
            mutableListOf(BelvaVoEligibility.instance.getDefaultAdUnitName(1))
        } else {
            cachingInstance.getAdUnitsToInit().toMutableList()
        }

    fun getSortedAdUnitNames(): List<String> {
        // eligibleAdUnits builds a new list on each read, so the removeAll and sort below never
        // change cachingInstance.getAdUnitsToInit().
        val loadedAdUnits = eligibleAdUnits
        loadedAdUnits.removeAll { isAdUnitNotLoaded(it) }
        // highest cpm first
        loadedAdUnits.sortWith { ad1, ad2 ->
            val adUnit1 = DecisionMaker.instance.getAdUnitForAdUnitName(ad2)
            val adCpm1 = when {
                adUnit1 == null -> 0.0
                adUnit1.mediationAdType == 3 -> getAdUnitCpm(adUnit1)
                else -> adUnit1.cpm
            }
            val adUnit2 = DecisionMaker.instance.getAdUnitForAdUnitName(ad1)
            val adCpm2 = when {
                adUnit2 == null -> 0.0
                adUnit2.mediationAdType == 3 -> getAdUnitCpm(adUnit2)
                else -> adUnit2.cpm
            }
            adCpm1.compareTo(adCpm2)
        }
        return loadedAdUnits
    }
    val maxItPlacementCpm: Double
        get() {
            return if (getSortedAdUnitNames().isNotEmpty()) {
                val adUnit = decisionMaker.getAdUnitForAdUnitName(getSortedAdUnitNames()[0]) ?: return 0.0
                adUnit.cpm
            } else 0.0
        }

    suspend fun initialize() {
        if (initialized) return
        initialized = true
        Logger2.d("BelvaVo:", "interstitialController: controller initialize")
        // This must run before the enabled check below, because that flag comes from the loaded
        // config; when caching is off, the default unit is loaded with a fixed 30-second pause.
        cachingInstance.loadInterstitialCaching(variant)
        Logger2.d("BelvaVo:", "interstitialController: initializing adModel")
        decisionMaker.interstitialModel.initialize()
        if (cachingInstance.interstitialCachingEnabled) {
            initializeAdUnits(cachingInstance.getAdUnitsToInit(), cachingInstance.getTimeToInitialize())
        } else {
            initializeAdUnits(mutableListOf(BelvaVoEligibility.instance.getDefaultAdUnitName(1)), 30)
        }
    }
}
