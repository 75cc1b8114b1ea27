/*
 * Manages the rewarded-video lifecycle for the mediation layer: it initializes ad units, reacts to
 * load, display and hide events, and picks which loaded unit to show. The flow starts with
 * initialize, which loads the caching config for the current variant and then initializes ad units
 * one at a time. Load failures feed a bucket-based exponential backoff that schedules reloads
 * through the rewarded model. Show requests rank the loaded units by CPM, and may first try the
 * AdMob default units. lastRewardTime, set on display and on grant, and videoSeenCompletely
 * together decide whether a reward is granted when the ad closes.
 */
package ads.rewarded2

import admon.mediation.AdmonMediation
import admon.model.AdUnitData
import ads.decision.DecisionMaker
import ads.decision.BelvaVoEligibility
import app.net2.AdUtils
import app.net2.Logger2
import app.net2.TaskScheduler
import kotlinx.coroutines.delay
import kotlin.math.pow

class RewardedController(private val decisionMaker: DecisionMaker) {

    /**
     * Experiment variant passed to the caching config. It is read only once, inside initialize, so
     * updateVariant must run before initialize to have any effect.
     */
    var variant = 0
    /**
     * Timestamp of the last display or grant. checkAndGrantReward measures elapsed time from this
     * value.
     */
    private var lastRewardTime: Long = 0
    var videoSeenCompletely = false
    private var initialized = false
    private val config = RewardedCaching()
    /**
     * Set to false once any loaded ad is seen in isAnyAdAvailable. No shown code sets it back to
     * true, so the CydaRa fallback answer stays false from then on.
     */
    private var cydaRaEligible = true

    val isRewardedCachingEnabled: Boolean get() = config.rewardedCachingEnabled

    fun checkAndGrantReward(adUnit: AdUnitData) {
        // Elapsed time since the last display or grant, in whatever units
        // AdUtils.getCurrentTimestamp returns.
        val grantRequired = AdUtils.getCurrentTimestamp() - lastRewardTime
        // A reward is granted if the video completed and at least 5 units have passed, or if 15
        // units have passed regardless of completion, or if the video completed and the unit's
        // mediationAdType is 1. For example, elapsed 10 with a completed video grants; elapsed 10
        // without completion reports hidden with no reward.
        if (((videoSeenCompletely && grantRequired >= 5) ||
                        grantRequired >= 15) ||
                (videoSeenCompletely && adUnit.mediationAdType == 1)
        ) {
            // Resetting the flag and the timestamp means a second close shortly after will not
            // grant again unless the video completes again.
            videoSeenCompletely = false
            updateRewardTime()
            AdmonMediation.instance.featureController.unifiedTracking.grantTracking(adUnit)
            val featureInfo = AdmonMediation.instance.featureController.rewardedVideoFeatureController.onRewardedVideoCompleted(false)
            AdmonMediation.instance.mediationListeners?.onRewardedVideoAdHidden(true, featureInfo)
        } else {
            AdmonMediation.instance.mediationListeners?.onRewardedVideoAdHidden(false, "")
        }
    }

    fun updateRewardTime() {
        lastRewardTime = AdUtils.getCurrentTimestamp()
    }

    suspend fun initAdUnits(adUnits: List<String>, delayBase: Int) {
        Logger2.d(TAG, "rewardedController: initializing rewarded adUnits.")
        if (adUnits.isEmpty()) {
            Logger2.d(TAG, "rewardedController: adUnits empty, returning. ")
            return
        }

        Logger2.d(TAG, "rewardedController: starting adUnit initialization")
        // Counts the units processed so far, so the memory wait is skipped only for the first
        // unit.
        var adUnitCount = 0
        for (adUnitName in adUnits) {
            Logger2.d(TAG, "rewardedController: initializing adUnit: $adUnitName")
            // To make room for allocation for new adUnit wait for
            // least available memory to be available
            if (adUnitCount != 0) {
                AdUtils.waitForMinMemoryAvailable(delayBase)
            }
            adUnitCount++

            var initSuccess = false
            // The unit's ad type picks the model: 1 goes to the interstitial model and 3 to the
            // rewarded model. Any other type is skipped and leaves initSuccess false.
            when {
                AdUtils.getAdTypeForAdUnitName(adUnitName) == 1 -> initSuccess = decisionMaker.interstitialModel.initAdUnit(adUnitName, delayBase)
                AdUtils.getAdTypeForAdUnitName(adUnitName) == 3 -> initSuccess = decisionMaker.rewardedModel.initAdUnit(adUnitName, delayBase)
            }

            if (initSuccess) {
                // Only a successful init is followed by a pause of delayBase seconds before the
                // next unit; failed or skipped units move on immediately.
                delay(delayBase * 1000L)
            }
        }

    }

    fun onAdDisplayed(adUnitName: String) {
        Logger2.d(TAG, "rewardedController: onAdDisplayed received for $adUnitName")
        updateRewardTime()
        // Display resets the reward clock, so the 5 and 15 thresholds in checkAndGrantReward count
        // from when the ad was shown.
        AdmonMediation.instance.featureListeners?.ralbeNorData(AdmonMediation.instance.featureController.grantApprovedData.toString())
        AdmonMediation.instance.mediation.getMediationData().screenAfterAppPause = "RV"
    }

    fun onAdHidden(adUnitName: String) {
        Logger2.d(TAG, "rewardedController: onAdHidden: $adUnitName")
    }

    fun onAdLoadFailed(adUnitName: String) {
        val adUnit: AdUnitData = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return

        if (!isRewardedCachingEnabled) {
            Logger2.d(TAG, "interstitialController: caching disabled, scheduling exponential retry.")
            // Without caching there is no bucket, so scheduleReload gets -1 and the delay exponent
            // is simply the retry count.
            adUnit.incReloadBucketRetryCount()
            scheduleReload(adUnit, -1)
            return
        }

        // The bucket is chosen from the number of rewarded units currently loaded. first is the
        // reload cap and second is the bucket index, with -1 meaning no bucket.
        val reloadBucketCap: Pair<Number, Number> = getBucketReloadCapValueIndex(decisionMaker.rewardedModel.getNumberOfLoadedAdUnits())
        Logger2.d(TAG, "rewardedController: onAdLoadFailed: currentBucketReloadCap: ${reloadBucketCap.first}")

        if (reloadBucketCap.second.toInt() == -1) {
            Logger2.d(TAG, "rewardedController: onAdLoadFailed: error in getting reloadCpm, scheduling exponential retry")
            // if no bucket available, schedule normal exponential retry.
            adUnit.incReloadBucketRetryCount()
            scheduleReload(adUnit, reloadBucketCap.first.toInt())
            return
        }

        // there is a bucket available.
        if (reloadBucketCap.second.toInt() != adUnit.loadBucketIndex) {
            // new bucket, reset retry count.
            Logger2.d(TAG, "interstitialController: onAdLoadFailed: reloadCapIndex has changed, resetting retry attempt:")
            // Moving to a different bucket restarts the backoff for this unit; staying in the same
            // bucket keeps the count growing.
            adUnit.resetReloadBucketRetryCount()
        }

        // store bucketIndex and increase retryCount.
        adUnit.loadBucketIndex = reloadBucketCap.second.toInt()
        adUnit.incReloadBucketRetryCount()
        // start reload retry.
        scheduleReload(adUnit, reloadBucketCap.first.toInt())
    }

    fun getFloorMultipliers(bucketIndex: Int) = config.getBucketFloorMultiplier(bucketIndex)
    fun getBucketReloadCapValueIndex(bucketIndex: Int) = config.getBucketReloadCapValueIndex(bucketIndex)
    /**
     * When caching is disabled, 1.0 is returned so floors are left unchanged.
     */
    fun getAdmobFloorFixMultiplier(adUnitType: Int): Double = if (isRewardedCachingEnabled) {
        config.getAdmobFloorFixMultiplier(adUnitType)
    } else {
        1.0
    }

    // Schedules a delayed reload with exponential backoff.
    private fun scheduleReload(adUnit: AdUnitData, reloadBucketCap: Int) {
        // if caching disabled, normal exponential retry.
        // else, if enabled, check for switch.
        // if switch enabled, restart exponential retry.
        // if switch disabled, keep the current retry count.
        val retryDelay = when {
            // The delay exponent depends on the cap. With a cap of -1, the retry count is used as
            // is. While the count is within the cap, the exponent is 0 if the immediate-reload
            // switch is on, otherwise the count. Past the cap, the exponent is the overshoot:
            // count 5 with cap 3 gives 2, which is 4 seconds.
            reloadBucketCap == -1 -> {
                adUnit.reloadBucketRetryCount
            }

            reloadBucketCap >= adUnit.reloadBucketRetryCount -> {
                if (config.getImmediateReloadSwitch()) {
                    0 // immediate
                } else adUnit.reloadBucketRetryCount
            }

            else -> {
                adUnit.reloadBucketRetryCount - reloadBucketCap
            }

        }

        Logger2.d(TAG, "rewardedController: scheduling reload, bucketReloadCap: $reloadBucketCap, retryAttempt: ${adUnit.reloadBucketRetryCount}, retryDelay: $retryDelay")
        // The exponent is capped at 6, so the longest wait is 64 seconds. An exponent of 0 still
        // gives 2^0 = 1 second.
        val delayInSeconds = 2.0.pow(minOf(6, retryDelay).toDouble())
        // The name is captured before launching, so the delayed task reloads by name rather than
        // holding on to the adUnit object.
        val adUnitName = adUnit.name
        TaskScheduler.launchDefault({
            delay(delayInSeconds.toLong() * 1000)
            decisionMaker.rewardedModel.calculateFloorAndLoad(adUnitName, "retry_request")
        })
    }

    fun onAdLoaded(adUnitName: String) {
        Logger2.d(TAG, "rewardedController: onAdLoaded: $adUnitName")
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return
        // A successful load clears the backoff, so the next failure starts again from a short
        // delay.
        adUnit.resetReloadBucketRetryCount()
    }

    private fun isAdUnitNotLoaded(adUnitName: String): Boolean {
        val adUnit = DecisionMaker.instance.getAdUnitForAdUnitName(adUnitName)
        // True when the unit is unknown or not marked loaded. getSortedAdUnitNames uses it to drop
        // such units.
        return !(adUnit != null && adUnit.loaded)
    }

    /**
     * Returns the same list as getEligibleAdUnits: the config's units when caching is on,
     * otherwise just the default rewarded unit (type 3).
     */
    fun getEligibleAdUnitNames(): MutableList<String> {
        return if (isRewardedCachingEnabled) {
            config.getAdUnitsToInit().toMutableList()
        } else {
            mutableListOf(BelvaVoEligibility.instance.getDefaultAdUnitName(3))
        }
    }

    fun getEligibleAdUnits(): MutableList<String> {
        return if (!isRewardedCachingEnabled) {
            mutableListOf(BelvaVoEligibility.instance.getDefaultAdUnitName(3))
        } else {
            config.getAdUnitsToInit().toMutableList()
        }
    }

    fun getMaxRvPlacementCpm(): Double {
        val adUnitNames = getSortedAdUnitNames()
        if (adUnitNames.isEmpty()) return 0.0

        // The list is sorted highest CPM first, so index 0 holds the maximum. An unknown unit
        // yields 0.0.
        return decisionMaker.getAdUnitForAdUnitName(adUnitNames[0])?.cpm ?: 0.0
    }

    fun getSortedAdUnitNames(): List<String> {
        // call the removeAll on mutableList.
        val sortedAdUnitList = getEligibleAdUnits()
        // getEligibleAdUnits returns a fresh mutable list, so filtering and sorting it in place
        // does not touch the config.
        sortedAdUnitList.removeAll { isAdUnitNotLoaded(it) }
        sortedAdUnitList
            .sortWith { firstAdUnitName: String, secondAdUnitName: String ->
                val firstAdUnit = DecisionMaker.instance.getAdUnitForAdUnitName(firstAdUnitName)
                val firstAdUnitCpm = firstAdUnit?.cpm ?: 0.0
                val secondAdUnit = DecisionMaker.instance.getAdUnitForAdUnitName(secondAdUnitName)
                val secondAdUnitCpm = secondAdUnit?.cpm ?: 0.0

                // The arguments are reversed to sort in descending CPM order. Units with no CPM
                // count as 0.0 and land at the end.
                secondAdUnitCpm.compareTo(firstAdUnitCpm)
            }
        return sortedAdUnitList
    }

    suspend fun initialize() {
        // The flag is set before any suspension, so a second call made while the first is still
        // initializing returns immediately.
        if (initialized) return
        else initialized = true
        Logger2.d(TAG, "rewardedController: controller initialize")
        config.loadRewardedCaching(variant)
        Logger2.d(TAG, "rewardedController: initializing adModel")
        // initialize model
        decisionMaker.rewardedModel.initialize()

        // initialize variant adUnits
        if (isRewardedCachingEnabled) {
            initAdUnits(config.getAdUnitsToInit(), config.getTimeToInitialize())
        } else {
            // Without caching, only the default rewarded unit is initialized, with a fixed
            // 30-second delayBase.
            initAdUnits(mutableListOf(BelvaVoEligibility.instance.getDefaultAdUnitName(3)), 30)
        }
    }

    fun isAnyAdAvailable(shouldAwait: Boolean): Boolean {
        Logger2.d(TAG, "rewardedController: loadedAdUnits:${getSortedAdUnitNames()}")
        // Lists the loaded units again after the log call; any loaded unit makes the answer true.
        val adAvailable = getSortedAdUnitNames().isNotEmpty()
        if (adAvailable) {
            cydaRaEligible = false
            return true
        }
        // With nothing loaded, the answer is true only while no ad has ever been seen available
        // and the config allows CydaRa ads.
        return cydaRaEligible && AdmonMediation.instance.admonConfig.canShowCydaRaAds()
    }

    suspend fun showAnyAdAvailable(): Boolean {
        val sortedAdUnits = getSortedAdUnitNames()

        if (sortedAdUnits.isEmpty()) {
            return false
        }

        var showSuccess = false
        // call default ad if it satisfies criteria below
        val admobDefaultAdUnits = decisionMaker.rewardedModel.getAdmobDefaultLoadedAdUnits()
        Logger2.d(TAG, "rewardedController: admobDefaultAdUnits:$admobDefaultAdUnits")
        if (admobDefaultAdUnits.isNotEmpty()) {
            // check if conditions match for showing admob default ads
            val adCpm = decisionMaker.rewardedModel.getAvgHistoricCpm()
            val adCpmMultiplier = config.getAdmobDefaultShowMultiplier()
            val adHighestLoadedCpm = decisionMaker.getAdUnitForAdUnitName(sortedAdUnits[0])?.cpm ?: 0.0
            Logger2.d(TAG, "rewardedController: historicAvg:$adCpm, defaultShowMultiplier:$adCpmMultiplier, highestLoadedAdCpm: $adHighestLoadedCpm")
            // Default units go first when the historic average CPM times the multiplier reaches
            // the best loaded CPM. For example, 2.0 × 1.5 = 3.0 ≥ 2.8 means defaults are tried
            // first.
            if ((adCpm * adCpmMultiplier) >= adHighestLoadedCpm) {
                for (defaultAdUnit in admobDefaultAdUnits) {
                    Logger2.d(TAG, "rewardedController: sending showCall default: $defaultAdUnit")
                    showSuccess = DecisionMaker.instance.checkAndShowAd(defaultAdUnit, 3)
                    if (showSuccess) break
                } // end for
            }
        }

        if (!showSuccess) {
            Logger2.d(TAG, "rewardedController: sending showCall: $sortedAdUnits")
            // Falls back to the loaded units in descending CPM order and stops at the first
            // successful show.
            for (highestCpmAdUnit in sortedAdUnits) {
                Logger2.d(TAG, "rewardedController: sending showCall Normal: $highestCpmAdUnit")
                showSuccess = DecisionMaker.instance.checkAndShowAd(highestCpmAdUnit, 3)
                if (showSuccess) break
            }
        }
        Logger2.d(TAG, "rewardedController: showStatus: $showSuccess")

        if (!showSuccess) {
            // If every show attempt failed, the CydaRa ad is requested and true is returned. So
            // this method returns false only when no unit was loaded.
            AdmonMediation.instance.mediationListeners?.showCydaRaAd()
            return true
        }
        return showSuccess
    }

    fun updateVariant() {
        // Replaces the variant used by the next initialize. After initialization has run, the
        // config is not reloaded.
        variant = AdmonMediation.instance.admonConfig.getExperimentVariant("admon_multi_mediation_w2e_psg")
        Logger2.d(TAG, "rewardedController: rewarded variant is: $variant")
    }

    companion object {
        private const val TAG = "BelvaVo:"
    }
}
