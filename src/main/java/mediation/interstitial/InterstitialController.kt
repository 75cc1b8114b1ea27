/*
 * Routes interstitial ad operations for the MAX mediation layer to one of two backends: a caching
 * backend that manages several interstitial ad units, or a legacy adapter that handles one
 * placement. Every public method reads maxFeatureControllerInstance.itCachingV3.isFeatureEnabled
 * on each call and forwards to the caching backend when it is true, otherwise to the legacy one.
 * The legacy path works with one fixed placement named "INTERSTITIAL", so its counts and name
 * lists never hold more than one entry. initialize must run first, because it sets the initialized
 * flag that isAvailable, reload and show check, and it initializes only the backend the flag
 * selects at that moment. Ad lifecycle callbacks for load, display, click and hide are passed
 * through with no extra logic.
 */
package mediation.interstitial

import admon.mediation.AdmonMediation
import admon.mediation.max.MaxAdInfo
import admon.mediation.max.MaxMediationController
import admon.model.AdUnitData
import admon.model.AdUnitInfo
import ads.max.MaxMultipleInterstitials
import app.health.MediationHealth
import app.net2.Logger2 as Logger
import mediation.max.MaxInterstitialAdapter

/**
 * Both backends are built from the same maxController that this class uses for its feature checks.
 */
class InterstitialController(val maxController: MaxMediationController) {

    /**
     * Stays false until initialize completes with interstitial mediation enabled. Only
     * isAvailable, reload and show read it; all other methods forward regardless.
     */
    private var initialized = false
    /**
     * Both backends are constructed eagerly whatever the flag says, and the flag decides on each
     * call which one receives it.
     */
    private val legacyController = MaxInterstitialAdapter(maxController)
    private val cachingController = MaxMultipleInterstitials(maxController)

    fun getAdUnitForAdUnitId(adUnitId: String): AdUnitData? {
        if (maxController.maxFeatureControllerInstance.itCachingV3.isFeatureEnabled) {
            return cachingController.getAdUnitForAdUnitId(adUnitId)
        }
        else {
            return legacyController.getAdUnitForAdUnitId(adUnitId)
        }
    }

    /**
     * On the caching path this returns only the first interstitial name the caching backend
     * reports. On the legacy path it returns the single fixed placement.
     */
    fun getAppOpenPlacementNames(): List<String> {
        val placementNames = ArrayList<String>()
        if (maxController.maxFeatureControllerInstance.itCachingV3.isFeatureEnabled) {
            placementNames.add(cachingController.getFirstInterstitialName())
        } else {
            placementNames.add("INTERSTITIAL")
        }
        return placementNames
    }

    /**
     * The legacy string is "IT-" followed by revenue times 1000. For example, revenue 0.5 gives
     * "IT-500.0", and a missing ad unit gives "IT-0.0". The caching backend builds its own string
     * for all of its units.
     */
    fun getCPMDataForAllAdUnits(): String {
        if (maxController.maxFeatureControllerInstance.itCachingV3.isFeatureEnabled) {
            return cachingController.getCPMDataForAllAdUnits()
        } else {
            val interstitialAdUnit = legacyController.getAdUnitForName("INTERSTITIAL")
            return "IT-${(interstitialAdUnit?.revenue ?: 0.0) * 1000}"
        }
    }

    fun getInterstitialPlacementNames(): List<String> {
        val placementNames = ArrayList<String>()
        if (maxController.maxFeatureControllerInstance.itCachingV3.isFeatureEnabled) {
            placementNames.addAll(cachingController.getInitializedPlacementNames())
        } else {
            placementNames.add("INTERSTITIAL")
        }
        return placementNames
    }

    /**
     * The legacy path reports 1 when the fixed placement is available and 0 otherwise.
     */
    fun getLoadedAdUnitCount(): Int {
        if (maxController.maxFeatureControllerInstance.itCachingV3.isFeatureEnabled) {
            return cachingController.getNumberOfAdUnitsLoaded()
        } else {
            if (legacyController.isAvailable("INTERSTITIAL")) return 1
            return 0
        }
    }

    /**
     * The legacy path returns revenue times 1000 only when the placement is available and its ad
     * unit exists, so revenue 0.5 gives 500.0. Every other case yields 0.0.
     */
    fun getMaxLoadedCpmCount(): Double {
        if (maxController.maxFeatureControllerInstance.itCachingV3.isFeatureEnabled) {
            return cachingController.getMaxLoadedCpmCount()
        } else {
            if (legacyController.isAvailable("INTERSTITIAL")) {
                val adUnit = legacyController.getAdUnitForName("INTERSTITIAL")
                if (adUnit != null) {
                    return adUnit.revenue * 1000
                }
            }
            return 0.0
        }
    }

    fun getNameForAdUnitId(adUnitId: String): String? {
        if (maxController.maxFeatureControllerInstance.itCachingV3.isFeatureEnabled) {
            return cachingController.getNameForAdUnitId(adUnitId)
        } else {
            return legacyController.getNameForAdUnitId(adUnitId)
        }
    }

    fun getNameToAdUnitMap(): HashMap<String, AdUnitInfo> {
        if (maxController.maxFeatureControllerInstance.itCachingV3.isFeatureEnabled) {
            return cachingController.getNameToAdUnitMap()
        } else {
            return legacyController.getNameToAdUnitMap()
        }
    }

    /**
     * The legacy path reports 1 without checking initialized or the config.
     */
    fun getNumberOfAdUnitsInitialised(): Int {
        if (maxController.maxFeatureControllerInstance.itCachingV3.isFeatureEnabled) {
            return cachingController.getNumberOfAdUnitsInitialised()
        } else {
            return 1
        }
    }

    /**
     * On the caching path the list starts with the first interstitial name. Extra names come from
     * the rvCaching inclusion switch list, but only when multiple interstitials are enabled.
     */
    fun getRewardedVideoPlacementNames(): List<String> {
        val placementNames = ArrayList<String>()
        if (maxController.maxFeatureControllerInstance.itCachingV3.isFeatureEnabled) {
            placementNames.add(cachingController.getFirstInterstitialName())
            if (maxController.maxFeatureControllerInstance.itCachingV3.isMultipleInterstitialsEnabled) {
                val itInclusionSwitchList = AdmonMediation.instance.getFeatureController().rvCaching.getItInclusionSwitch()
                // Extra interstitials are named "interstitial_1", "interstitial_2", ... and included when their switch is 1
                for (index in itInclusionSwitchList.indices) {
                    val interstitialName = "INTERSTITIAL".lowercase() + "_${index + 1}"
                    if (itInclusionSwitchList[index] == 1) {
                        // For example, a switch list of [1, 0, 1] checks "interstitial_1" and
                        // "interstitial_3". Each one is added only if the caching backend has an
                        // ad unit under that name, so an unregistered name is skipped without
                        // notice.
                        if (cachingController.getAdUnitForName(interstitialName) != null) {
                            placementNames.add(interstitialName)
                        }
                    }
                }
            }
        } else {
            placementNames.add("INTERSTITIAL")
        }
        return placementNames
    }

    fun initialize() {
        // The health check runs before the enabled test, so the integration status is reported
        // even when interstitial mediation is turned off.
        MediationHealth.checkIntegration("INTERSTITIAL", AdmonMediation.instance.getAdmonConfig().mediationInterstitialEnabled())
        // When the config is disabled, the method returns here with initialized still false.
        // Afterwards isAvailable and show return false, and reload does nothing.
        if (!AdmonMediation.instance.getAdmonConfig().mediationInterstitialEnabled()) return
        if (maxController.maxFeatureControllerInstance.itCachingV3.isFeatureEnabled) {
            cachingController.initialize()
        } else {
            legacyController.initialize()
        }
        // This is reached only after the chosen backend's initialize returns. If that call throws,
        // the flag stays false.
        initialized = true
    }

    /**
     * Before initialization this logs an error and returns false. After it, the selected backend
     * decides availability for the given placement.
     */
    fun isAvailable(placement: String): Boolean {
        if (!initialized) {
            Logger.e("Mediation: Max:", "InterstitialController: isAvailable: Interstitial not initialized")
            return false
        }
        if (maxController.maxFeatureControllerInstance.itCachingV3.isFeatureEnabled) {
            return cachingController.isAvailable(placement)
        } else {
            return legacyController.isAvailable(placement)
        }
    }

    fun isPlacementPlaying(): Boolean {
        if (maxController.maxFeatureControllerInstance.itCachingV3.isFeatureEnabled) {
            return cachingController.isPlacementPlaying()
        } else {
            return legacyController.isPlacementPlaying()
        }
    }

    fun onAdClickedLogic(ad: MaxAdInfo) {
        if (maxController.maxFeatureControllerInstance.itCachingV3.isFeatureEnabled) {
            cachingController.onAdClickedLogic(ad)
        } else {
            legacyController.onAdClickedLogic(ad)
        }
    }

    fun onAdClickedProperties(ad: MaxAdInfo) {
        if (maxController.maxFeatureControllerInstance.itCachingV3.isFeatureEnabled) {
            cachingController.onAdClickedProperties(ad)
        } else {
            legacyController.onAdClickedProperties(ad)
        }
    }

    fun onAdDisplayFailedLogic(ad: MaxAdInfo, error: String) {
        if (maxController.maxFeatureControllerInstance.itCachingV3.isFeatureEnabled) {
            cachingController.onAdDisplayFailedLogic(ad, error)
        } else {
            legacyController.onAdDisplayFailedLogic(ad, error)
        }
    }

    fun onAdDisplayFailedProperties(ad: MaxAdInfo) {
        if (maxController.maxFeatureControllerInstance.itCachingV3.isFeatureEnabled) {
            cachingController.onAdDisplayFailedProperties(ad)
        } else {
            legacyController.onAdDisplayFailedProperties(ad)
        }
    }

    fun onAdDisplayedLogic(ad: MaxAdInfo) {
        if (maxController.maxFeatureControllerInstance.itCachingV3.isFeatureEnabled) {
            cachingController.onAdDisplayedLogic(ad)
        } else {
            legacyController.onAdDisplayedLogic(ad)
        }
    }

    fun onAdDisplayedProperties(ad: MaxAdInfo) {
        if (maxController.maxFeatureControllerInstance.itCachingV3.isFeatureEnabled) {
            cachingController.onAdDisplayedProperties(ad)
        } else {
            legacyController.onAdDisplayedProperties(ad)
        }
    }

    fun onAdHiddenLogic(ad: MaxAdInfo) {
        if (maxController.maxFeatureControllerInstance.itCachingV3.isFeatureEnabled) {
            cachingController.onAdHiddenLogic(ad)
        } else {
            legacyController.onAdHiddenLogic(ad)
        }
    }

    fun onAdHiddenProperties(ad: MaxAdInfo) {
        if (maxController.maxFeatureControllerInstance.itCachingV3.isFeatureEnabled) {
            cachingController.onAdHiddenProperties(ad)
        } else {
            legacyController.onAdHiddenProperties(ad)
        }
    }

    /**
     * details is passed only to the legacy adapter. The caching backend receives just the ad unit
     * id and the error.
     */
    fun onAdLoadFailed(adUnitId: String, error: String, details: String?) {
        if (maxController.maxFeatureControllerInstance.itCachingV3.isFeatureEnabled) {
            cachingController.onAdLoadFailed(adUnitId, error)
        } else {
            legacyController.onAdLoadFailed(adUnitId, error, details)
        }
    }

    fun onAdLoaded(ad: MaxAdInfo) {
        if (maxController.maxFeatureControllerInstance.itCachingV3.isFeatureEnabled) {
            cachingController.onAdLoaded(ad)
        } else {
            legacyController.onAdLoaded(ad)
        }
    }

    /**
     * Before initialization this only logs an error. Otherwise the backend reloads the named
     * placement.
     */
    fun reload(placement: String) {
        if (!initialized) {
            Logger.e("Mediation: Max:", "InterstitialController: reload: Interstitial not initialized")
            return
        }
        if (maxController.maxFeatureControllerInstance.itCachingV3.isFeatureEnabled) {
            cachingController.reload(placement)
        } else {
            legacyController.reload(placement)
        }
    }

    fun resetInterpretedAdType() {
        if (maxController.maxFeatureControllerInstance.itCachingV3.isFeatureEnabled) {
            cachingController.resetInterpretedAdType()
        } else {
            legacyController.resetInterpretedAdType()
        }
    }

    /**
     * placementName and adType are forwarded unchanged, and their meaning is left to the selected
     * backend.
     */
    fun setInterpretedAdType(placementName: String, adType: Int) {
        if (maxController.maxFeatureControllerInstance.itCachingV3.isFeatureEnabled) {
            cachingController.setInterpretedAdType(placementName, adType)
        } else {
            legacyController.setInterpretedAdType(placementName, adType)
        }
    }

    /**
     * Before initialization this logs and returns false without showing anything. Otherwise the
     * backend's result is returned as is.
     */
    fun show(placement: String): Boolean {
        if (!initialized) {
            Logger.e("Mediation: Max:", "InterstitialController: show: Interstitial not initialized")
            return false
        }
        if (maxController.maxFeatureControllerInstance.itCachingV3.isFeatureEnabled) {
            return cachingController.show(placement)
        } else {
            return legacyController.show(placement)
        }
    }

    /**
     * Like initialize, this returns early when interstitial mediation is disabled. It does not
     * check initialized, though, so ad unit ids can be updated before initialize runs.
     */
    fun updateAdUnit(placementName: String, adUnitIds: List<String>) {
        if (!AdmonMediation.instance.getAdmonConfig().mediationInterstitialEnabled()) return
        if (maxController.maxFeatureControllerInstance.itCachingV3.isFeatureEnabled) {
            cachingController.updateAdUnit(placementName, adUnitIds)
        } else {
            legacyController.updateAdUnit(placementName, adUnitIds)
        }
    }

    /**
     * Writes go only to the backend selected by the flag at call time. The other backend's map is
     * left unchanged.
     */
    fun updateNameToAdUnitMap(name: String, adUnit: AdUnitInfo) {
        if (maxController.maxFeatureControllerInstance.itCachingV3.isFeatureEnabled) {
            cachingController.updateNameToAdUnitMap(name, adUnit)
        } else {
            legacyController.updateNameToAdUnitMap(name, adUnit)
        }
    }
}
