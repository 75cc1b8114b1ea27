package tracking

import admon.mediation.AdmonMediation
import admon.model.AdUnitData

/**
 * Tracks, at each interstitial opportunity of the game, whether an interstitial was loaded and
 * whether the opportunity fell in the cool-down.
 */
class ItAvailableTracker {
    fun sendTracking(adUnit: AdUnitData, coolDownStatus: Boolean) {
        AdmonMediation.instance.mediation.trackAdWithAdUnit(
            adUnit,
            "it_available",
            adUnit.loaded.toString(),
            coolDownStatus.toString(),
            adUnit.name
        )
    }
}
