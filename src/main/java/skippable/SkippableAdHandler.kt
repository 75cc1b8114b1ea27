package skippable

import admon.model.AdUnitData
import audio.ads.AudioAdCache
import io.oblatec.sdk.AdUnit
import rewarded.RewardedController

/**
 * The Oblatec skippable audio ads (mediation type 8): the same per-unit handling as the rewarded
 * ones, with the plain audio icon placement.
 */
class SkippableAdHandler(oblatecAds: AudioAdCache) {
    private val controller = RewardedController(oblatecAds, AdUnit.PlacementType.AudioIconAd)

    fun forceCloseAd(adUnit: AdUnitData?): Boolean = controller.forceCloseAd(adUnit)

    fun getExpectedCPM(adUnit: AdUnitData?): Double = controller.getExpectedCPM(adUnit)

    fun getIsAdAvailable(adUnit: AdUnitData?): Boolean = controller.getIsAdAvailable(adUnit)

    fun loadSkippableAd(adUnit: AdUnitData?): Boolean = controller.loadRewardedAd(adUnit)

    fun showAd(adUnit: AdUnitData?, uiVariant: Int): Boolean = controller.showAd(adUnit, uiVariant)
}
