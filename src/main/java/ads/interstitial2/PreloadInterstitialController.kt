/*
 * Loads and shows preloaded interstitials for one ad unit, setting a CPM floor for each load
 * request from the user's average historic CPM and a config bucket chosen by how many ad units
 * were loaded at request time. loadInterstitialAd resets the unit's data, sets the floor through
 * setCpmFloor and hands the unit and a maximum preload count to InterstitialPreloader, whose
 * events arrive in the on* methods and are passed on to the AdmobInterstitialController. A load
 * failure with no ads available raises retryCount, and once it passes the configured threshold the
 * preload session is destroyed and reloaded, which makes setCpmFloor lower the floor. After a show
 * closes or fails to display, onAdShowCompleted compares the last paid revenue with a threshold
 * derived from historic CPM and reloads when revenue was at or below it.
 */
package ads.interstitial2

import ads.data.AdData2
import ads.decision.DecisionMaker
import app.ads.interstitial.AdmobInterstitialController
import `in`.mellavo.admon.util.tracking.TrackingManager
import admon.mediation.AdmonMediation
import admon.model.AdUnitData
import app.net2.AdUtils
import app.net2.Logger2
import app.net2.TaskScheduler

/**
 * Takes the controller that receives every forwarded ad event and the name used to look up this
 * unit's AdUnitData on each call.
 */
class PreloadInterstitialController(
    private val interstitialController: AdmobInterstitialController,
    private val adUnitName: String,
) {

    /**
     * Counts load failures that left no ads available; setCpmFloor and onAdFailedToLoad both
     * compare it against retryCountBeforeFloorDecrease, and it is reset to 0 only after the
     * floor-decrease reload.
     */
    private var retryCount = 0
    /**
     * Revenue of the last paid impression, written by onRevenuePaid and read after a show; it
     * starts at 0.0 and is never cleared between shows.
     */
    private var lastRevenue = 0.0
    /**
     * CPM captured in showAd just before showing, so onAdShowCompleted can write it back as
     * per-impression revenue (divided by 1000).
     */
    private var lastCpm = 0.0
    /**
     * Set to true after any successful load call, whatever the request label; nothing in this
     * class resets it.
     */
    var initialLoadRequestSent = false
    private val preloadModel = InterstitialPreloader(this, adUnitName)
    private val preloadConfig = DecisionMaker.getInstance().interstitialController.cachingInstance
    /**
     * Stays -1 until the first successful setCpmFloor, so a show completed before then looks up
     * the destroy threshold with -1.
     */
    private var loadedCountAtRequest: Int = -1


    /**
     * Example: historic CPM 2.0 and multiplier 1.5 give a threshold of 0.003; a last revenue of
     * 0.002 destroys tracking and reloads, while 0.004 keeps the preload and, if still loaded,
     * marks the unit loaded with revenue lastCpm / 1000 (lastCpm 4.0 gives 0.004).
     */
    private suspend fun onAdShowCompleted() {
        Logger2.d(TAG, "interstitial: preload: onAdShowCompleted: start for $adUnitName")

        val interstitialModel = DecisionMaker.getInstance().interstitialModel
        val userHistoricCpm = interstitialModel.getAvgHistoricCpm()
        
        // Destroy threshold multiplier and its bucket index for the loaded count at request
        val (multiplier, bucketIndex) = preloadConfig.getPreloadDestroyThresholdWithIndex(loadedCountAtRequest)
        
        Logger2.d(TAG, "interstitial: preload: onAdShowCompleted: userHistoricCpm: $userHistoricCpm, loadedCountAtRequest: $loadedCountAtRequest")
        Logger2.d(TAG, "interstitial: preload: onAdShowCompleted: prevImpressionRevenue: $lastRevenue")
        
        // CPM is per 1000 impressions, so divide to compare with a single impression's revenue
        val revenueThreshold = (userHistoricCpm * multiplier) / 1000
        Logger2.d(TAG, "interstitial: preload: onAdShowCompleted: calculated revenueThreshold: $revenueThreshold")
        
        // A bucket index of -1 means no destroy threshold applies, so the reload is skipped even
        // when revenue is low.
        if(bucketIndex != -1 && lastRevenue <= revenueThreshold) {
            Logger2.d(TAG, "interstitial: preload: onAdShowCompleted: revenue below threshold, loading new ad")
            val adUnitData = DecisionMaker.getInstance().getAdUnitForAdUnitName(adUnitName)
            AdmonMediation.getInstance().getFeatureController().unifiedTracking.destroyTracking(adUnitData, "admonPreloading", "IT_THRESHOLD_HIGHER", 1)
            loadInterstitialAd("view_or_not_highest")
            
        }else{
            // Checks the preloader directly; the unit's loaded flag and revenue were cleared by
            // the last loadInterstitialAd and are restored here.
            if(preloadModel.isInterstitialLoaded()){
                val adUnitData = DecisionMaker.getInstance().getAdUnitForAdUnitName(adUnitName)
                adUnitData?.loaded = true
                adUnitData?.revenue = lastCpm / 1000.0
            }
             
        }
    }

    /**
     * Returns false without touching adUnitData when the bucket index is -1, historic CPM is 0.0
     * or the multiplier string is malformed, and returns false on any exception; on success it
     * writes the floor, floor type, average CPM at request and bucket index, and records the
     * loaded count for onAdShowCompleted.
     */
    private fun setCpmFloor(adUnitData: AdUnitData, loadedAdUnitCountAtRequest: Int, userHistoricCpm: Double): Boolean {
        try {
            Logger2.d(TAG, "interstitial: preload: setCpmFloor: start - loadedCount: $loadedAdUnitCountAtRequest, userHistoricCpm: $userHistoricCpm, retryCount: $retryCount")
            
            val (multipliers, bucketIndex) = preloadConfig.getPreloadMultiplierThresholdWithIndex(loadedAdUnitCountAtRequest)
            Logger2.d(TAG, "interstitial: preload: setCpmFloor: multipliers: $multipliers, bucketIndex: $bucketIndex")
            if (bucketIndex == -1) {
                Logger2.d(TAG, "interstitial: preload: setCpmFloor: invalid multiplier bucket index")
                return false
            }

            if(userHistoricCpm == 0.0) {
                Logger2.d(TAG, "interstitial: preload: setCpmFloor: userHistoricCpm is 0.0")
                return false
            }

            // Parse the floor multipliers from the config
            val floorMultipliers = multipliers.split("_")
            // The config value must be two parts joined by "_", such as "1.2_0.8": the first part
            // sets the normal floor, the second the lowest floor allowed while decreasing; a part
            // that is not a number counts as 1.0.
            if (floorMultipliers.size != 2) {
                Logger2.d(TAG, "interstitial: preload: setCpmFloor: invalid floor multiplier format: $multipliers")
                return false
            }
            Logger2.d(TAG, "interstitial: preload: setCpmFloor: floorMultipliers: $floorMultipliers")
            // Get the current cpmFloor from adUnitData
            val currentCpmFloor = adUnitData.cpmFloor.toDoubleOrNull() ?: 0.0
            Logger2.d(TAG, "interstitial: preload: setCpmFloor: current cpmFloor: $currentCpmFloor")
            
            // Strictly greater: with a threshold of 2, decreasing starts only on the third failure
            // counted in onAdFailedToLoad.
            val cpmFloor = if (retryCount > preloadConfig.getAdmobPreloadRuntimes().retryCountBeforeFloorDecrease) {
                Logger2.d(TAG, "interstitial: preload: setCpmFloor: retry count exceeded threshold, applying floor decrease logic")
                if (currentCpmFloor == 0.0 || bucketIndex != adUnitData.loadBucketIndex) {
                    // No floor yet or bucket changed: use multipliers[0]
                    val firstFloorMultiplier = floorMultipliers[0].toDoubleOrNull() ?: 1.0
                    val newFloor = userHistoricCpm * firstFloorMultiplier
                    Logger2.d(TAG, "interstitial: preload: setCpmFloor: setting floor with multiplier 1: $newFloor")
                    adUnitData.cpmFloorMultiplier = firstFloorMultiplier.toString()
                    adUnitData.floorType = "fm1"
                    Logger2.d(TAG, "interstitial: preload: setCpmFloor: set floor type to MULTIPLIER_1")
                    newFloor
                } else {
                    // Same bucket with an existing floor: decrease floor, bounded by multipliers[1]
                    val decreasedFloor = currentCpmFloor - (preloadConfig.getAdmobPreloadRuntimes().floorDecreaseMultiplier * currentCpmFloor)
                    val secondFloorMultiplier = floorMultipliers[1].toDoubleOrNull() ?: 1.0
                    val newFloor = secondFloorMultiplier * userHistoricCpm
                    Logger2.d(TAG, "interstitial: preload: setCpmFloor: decreasedFloor: $decreasedFloor, minFloor: $newFloor")
                    val finalFloor = maxOf(newFloor, decreasedFloor)
                    Logger2.d(TAG, "interstitial: preload: setCpmFloor: final cpmFloor after max: $finalFloor")
                    // Only when the minimum wins are the multiplier and floor type rewritten; a
                    // plain decrease keeps the values from the previous request.
                    if (finalFloor == newFloor) {
                        adUnitData.cpmFloorMultiplier = secondFloorMultiplier.toString()
                        adUnitData.floorType = "min_floor"
                    }
                    finalFloor
                }
            } else {
                // Below threshold: use multipliers[0]
                val firstFloorMultiplier = floorMultipliers[0].toDoubleOrNull() ?: 1.0
                val newFloor = userHistoricCpm * firstFloorMultiplier
                Logger2.d(TAG, "interstitial: preload: setCpmFloor: retry count below threshold, using multiplier 1: $newFloor")
                adUnitData.cpmFloorMultiplier = firstFloorMultiplier.toString()
                adUnitData.floorType = "fm1"
                newFloor
            }
            adUnitData.cpmFloor = cpmFloor.toString()
            adUnitData.userAvgCpmAtRequest = AdUtils.toNonScientificString(userHistoricCpm)
            adUnitData.loadBucketIndex = bucketIndex
            // The only place this field is updated, so it always matches the bucket of the last
            // floor that was set.
            loadedCountAtRequest = loadedAdUnitCountAtRequest
            return true
        } catch (e: Exception) {
            Logger2.e(TAG, "interstitial: preload", e)
            return false
        }
    }

    /**
     * Reports availability from the preloader's ad count, and false if reading it throws.
     */
    fun isInterstitialLoaded(): Boolean {
        try {
            val numAds = preloadModel.numAdsAvailable
            val isLoaded = numAds > 0
            Logger2.d(TAG, "interstitial: preload: isInterstitialLoaded: numAds: $numAds, isLoaded: $isLoaded")
            return isLoaded
        } catch (e:Exception) {
            Logger2.e(TAG, "interstitial: preload: isInterstitialLoaded", e)
        }
        return false
    }

    /**
     * Returns false when the unit is missing, the floor cannot be set, the max preload config is
     * -1, or anything throws; the floor is written before the max-preload check, so an abort on -1
     * still leaves the new floor on the unit.
     */
    suspend fun loadInterstitialAd(loadameter: String): Boolean {
        try {
            Logger2.d(TAG, "interstitial: preload: loadInterstitialAd: start for $adUnitName")
            
            var adUnitData = DecisionMaker.getInstance().getAdUnitForAdUnitName(adUnitName)
            if(adUnitData == null) {
                Logger2.d(TAG, "interstitial: preload: loadInterstitialAd: adUnit not found for $adUnitName")
                return false
            }
            Logger2.d(TAG, "interstitial: preload: sending load call: ${adUnitData.name}")
            
            adUnitData.loaded = false
            adUnitData.revenue = 0.0
            adUnitData.resetRetryCount()
            // The label is passed through as the request reason; this class itself uses
            // "view_or_not_highest" and "floor_decrease", and treats "initial_request" specially
            // below.
            adUnitData.updateDataBeforeRequest(loadameter)
            
            val interstitialModel = DecisionMaker.getInstance().interstitialModel
            // Read before the request so the floor bucket and preload cap reflect the state at
            // request time.
            val currLoadedCount = interstitialModel.getNumberOfLoadedAdUnits()
            val userHistoricCpm = interstitialModel.getAvgHistoricCpm()

            Logger2.d(TAG, "interstitial: preload: currLoadedCount: $currLoadedCount, userHistoricCpm: $userHistoricCpm")
            
            // Set CPM floor with retry logic
            val floorSetSuccessfully = setCpmFloor(adUnitData, currLoadedCount, userHistoricCpm)
            val maxAdsToPreload = preloadConfig.getMaxAdsToPreload(currLoadedCount)
            
            Logger2.d(TAG, "interstitial: preload: floorStatus: $floorSetSuccessfully, maxAdsToPreload: $maxAdsToPreload")
            
            if (!floorSetSuccessfully) {
                Logger2.d(TAG, "interstitial: preload: floor setting failed, aborting load")
                return false
            }
            
            if (maxAdsToPreload == -1) {
                Logger2.d(TAG, "interstitial: preload: invalid maxAdsToPreload config, aborting load")
                return false
            }
            
            val loadStatus = preloadModel.loadInterstitialAd(adUnitData, maxAdsToPreload)
            Logger2.d(TAG, "interstitial: preload: preloadModel loadStatus: $loadStatus")

            // Recorded whatever the load status, so tracking sees the count right after the
            // request.
            adUnitData.preloadAdCountAtRequest = preloadModel.numAdsAvailable
            
            if (loadStatus) {
                initialLoadRequestSent = true
                if (loadameter == "initial_request") {
                    TrackingManager.getInstance().track("ad_tracking_ampreload", "interstitial", "preload_request_start", "", "", "", adUnitData.adUnitId + "." + adUnitName)
                }
                Logger2.d(TAG, "interstitial: preload: initial load request sent successfully")
            }
            return loadStatus
        }catch (e: Exception){
            Logger2.e(TAG, "interstitial: preload: loadInterstitialAd:",e)
        }
        return false
    }

    /**
     * Passes the click straight to the wrapped controller.
     */
    fun onAdClicked(adUnitName: String) {
        Logger2.d(TAG, "interstitial: preload: onAdClicked - adUnitName: $adUnitName")
        interstitialController.onAdClicked(adUnitName)
    }

    /**
     * Runs in a coroutine because onAdShowCompleted suspends; the controller hears of the close
     * before the reload decision is made.
     */
    fun onAdClosed(adUnitName: String) {
        TaskScheduler.launchDefault {
            Logger2.d(TAG, "interstitial: preload: onAdClosed - adUnitName: $adUnitName")
            interstitialController.onAdClosed(adUnitName)
            onAdShowCompleted()
        }
    }

    /**
     * Handled like a close: the failure is forwarded and the same revenue check runs, using
     * lastRevenue from whichever impression last paid.
     */
    fun onAdDisplayFailed(adUnitName: String, errorString: String) {
        TaskScheduler.launchDefault {
            Logger2.d(TAG, "interstitial: preload: onAdDisplayFailed - adUnitName: $adUnitName, error: $errorString")
            interstitialController.onAdDisplayFailed(adUnitName, errorString)
            onAdShowCompleted()
        }
    }

    /**
     * The failure is logged at once; everything else runs in a coroutine, since the floor-decrease
     * reload suspends.
     */
    fun onAdFailedToLoad(adUnitName: String, errorString: String) {
        Logger2.d(TAG, "interstitial: preload: onAdFailedToLoad - adUnitName: $adUnitName, error: $errorString")
       TaskScheduler.launchDefault {

           val numAdsAvailable = preloadModel.numAdsAvailable
           Logger2.d(TAG, "interstitial: preload: onAdFailedToLoad: numAdsAvailable: $numAdsAvailable")
           val adUnitData = DecisionMaker.getInstance().getAdUnitForAdUnitName(adUnitName)
           adUnitData?.preloadAdCountAtRequest = preloadModel.numAdsAvailable
           AdmonMediation.getInstance().getFeatureController().unifiedTracking.requestTracking(adUnitData, "initial_request")
           // While ads are still preloaded, the failure is tracked and counted only on the unit,
           // the wrapped controller is not told, and this class's retryCount stays unchanged.
           if(numAdsAvailable != 0){
               AdmonMediation.getInstance().getFeatureController().unifiedTracking.loadFail(adUnitData, errorString)
               adUnitData?.incRetryCount()
           } else {
               
               interstitialController.onAdFailedToLoad(adUnitName, errorString)
               retryCount++
               Logger2.d(TAG, "interstitial: preload: onAdFailedToLoad: retryCount incremented to: $retryCount")
               val retryThreshold = preloadConfig.getAdmobPreloadRuntimes().retryCountBeforeFloorDecrease
               Logger2.d(TAG, "interstitial: preload: onAdFailedToLoad: retryThreshold: $retryThreshold")
               if (retryCount > retryThreshold) {
                   Logger2.d(TAG, "interstitial: preload: onAdFailedToLoad: destroying current preload session and reloading with decreased floor")
                   preloadModel.destroyPreloadInterstitialAd()
                   loadInterstitialAd("floor_decrease")
                   // Reset only after the reload returns, so that reload still sees retryCount
                   // above the threshold and takes the decreasing-floor path.
                   retryCount = 0
               }
           }
           // Runs in both branches, after any reload, so the unit is marked for the next retry
           // request.
           adUnitData?.updateDataBeforeRequest("retry_request")
        }
        
    }

    fun onAdImpression(adUnitName: String, adData: AdData2) {
        Logger2.d(TAG, "interstitial: preload: onAdImpression - adUnitName: $adUnitName")
        interstitialController.onAdImpression(adUnitName, adData)
    }

    /**
     * Lookup and tracking errors are caught so the loaded event still reaches the wrapped
     * controller.
     */
    fun onAdLoaded(adUnitName: String, adData: AdData2) {
        Logger2.d(TAG, "interstitial: preload: admobPreloadInterController: interstitial: onAdLoaded - adUnitName: $adUnitName")
        try {
            val adUnitData = DecisionMaker.getInstance().getAdUnitForAdUnitName(adUnitName)
            DecisionMaker.getInstance().updateAdInfo(adUnitName, adData.networkName, adData.networkPlacement, adData.creativeId, adData.creativeId, null)
            adUnitData?.preloadAdCountAtRequest = preloadModel.numAdsAvailable
            AdmonMediation.getInstance().getFeatureController().unifiedTracking.requestTracking(adUnitData, "initial_request")

        }catch (e:Exception){
            Logger2.e(TAG, "interstitial: preload", e)
        }
        interstitialController.onAdLoaded(adUnitName, adData)
    }
    fun onAdOpened(adUnitName: String, adData: AdData2) {
        Logger2.d(TAG, "interstitial: preload: onAdOpened - adUnitName: $adUnitName")
        interstitialController.onAdOpened(adUnitName, adData)
    }

    /**
     * The stored value is what onAdShowCompleted later compares with the revenue threshold.
     */
    fun onRevenuePaid(adUnitName: String, adValue: Double, adData: AdData2) {
        Logger2.d(TAG, "interstitial: preload: onRevenuePaid - adUnitName: $adUnitName, revenue: $adValue")
        this.lastRevenue = adValue
        interstitialController.onRevenuePaid(adUnitName, adValue, adData)
    }

    /**
     * The CPM is captured before the show call, because the revenue check after a close or display
     * failure needs the value of the ad just shown; returns false when nothing is loaded or
     * anything throws.
     */
    fun showAd(): Boolean {
        Logger2.d(TAG,"interstitial: preload: preloadInterstitialController: showAd: $adUnitName")
        try {
            if(preloadModel.isInterstitialLoaded()){
                val adUnitData = DecisionMaker.getInstance().getAdUnitForAdUnitName(adUnitName)
                this.lastCpm = adUnitData?.getCpm() ?: 0.0
                val canShow = preloadModel.showInterstitialAd()
                Logger2.d(TAG,"interstitial: preload: preloadInterstitialController: showAd: $canShow, $adUnitName")
                return canShow
            }
        }catch (e:Exception){
            Logger2.e(TAG, "exception in admob preload", e)
        }
        return false
    }

    companion object {
        private const val TAG: String = "BelvaVo:"
    }

}
