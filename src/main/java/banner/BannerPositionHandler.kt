package banner

import admon.mediation.ActivityHolder
import admon.mediation.AdNetworkBridge
import admon.mediation.AdmonMediation
import admon.mediation.max.MaxAdInfo
import admon.mediation.max.MaxMediationController
import admon.model.AdUnitData
import admon.model.BannerAdUnit
import app.mediation.MaxMultipleBannerController
import app.net2.Logger2
import mediation.max.banner.MaxBannerController

/**
 * The MAX path's banner: hands every banner call to the multiple-banner controller when that
 * feature is on for the user, else to the single-banner controller (chosen once, at first use,
 * after the features have started), and places the banner as the banner-positioning feature says.
 */
class BannerPositionHandler(private val maxController: MaxMediationController) {
    private var multipleBanners: MaxMultipleBannerController? = null
    private var singleBanner: MaxBannerController? = null

    private fun controller(): Any {
        multipleBanners?.let { return it }
        singleBanner?.let { return it }
        return if (maxController.maxFeatureControllerInstance.multipleBanner.isFeatureEnabled) {
            MaxMultipleBannerController(maxController, this).also { multipleBanners = it }
        } else {
            MaxBannerController(maxController, this).also { singleBanner = it }
        }
    }

    private inline fun <T> route(multiple: (MaxMultipleBannerController) -> T, single: (MaxBannerController) -> T): T =
        when (val c = controller()) {
            is MaxMultipleBannerController -> multiple(c)
            else -> single(c as MaxBannerController)
        }

    fun initialize() = route({ it.initialize() }, { it.initialize() })

    fun updateAdUnit(placementName: String, adUnitIds: List<String>) =
        route({ it.updateAdUnit(placementName, adUnitIds) }, { it.updateAdUnit(placementName, adUnitIds) })

    fun show(): Boolean = route({ it.show(PLACEMENT) }, { it.show(PLACEMENT) })

    fun hide(): Boolean = route({ it.hide() }, { it.hide() })

    fun getAdUnitForAdUnitId(adUnitId: String): AdUnitData? =
        route({ it.getAdUnitForAdUnitId(adUnitId) }, { it.getAdUnitForAdUnitId(adUnitId) })

    fun getNameForAdUnitId(adUnitId: String): String? =
        route({ it.getNameForAdUnitId(adUnitId) }, { it.getNameForAdUnitId(adUnitId) })

    fun getNameToAdUnitMap(): Map<String, BannerAdUnit> =
        route({ it.nameToAdUnitMap }, { it.getNameToAdUnitMap() })
            .filterValues { it != null }.mapValues { it.value!! }

    fun getNumberOfAdUnitsInitialised(): Int =
        route({ it.numberOfAdUnitsInitialised }, { c -> c.getNameToAdUnitMap().values.count { it != null } })

    fun updateNameToAdUnitMap(name: String, adUnit: BannerAdUnit) =
        route({ it.updateNameToAdUnitMap(name, adUnit) }, { it.updateNameToAdUnitMap(name, adUnit) })

    /** Seconds since the latest banner load (of any unit, with several banners). */
    fun getAdTimeSinceLoad(adUnit: AdUnitData): Long =
        route({ it.getAdTimeSinceLoad() }, { adUnit.adTimeSinceLoad })

    fun onAdClicked(ad: MaxAdInfo) = route({ it.onAdClicked(ad) }, { it.onAdClicked(ad) })
    fun onAdCollapsed(ad: MaxAdInfo) = route({ it.onAdCollapsed(ad) }, { it.onAdCollapsed(ad) })
    fun onAdExpanded(ad: MaxAdInfo) = route({ it.onAdExpanded(ad) }, { it.onAdExpanded(ad) })
    fun onAdDisplayFailed(ad: MaxAdInfo, error: String) = route({ it.onAdDisplayFailed(ad, error) }, { it.onAdDisplayFailed(ad, error) })
    fun onAdLoadFailed(adUnitId: String, error: String) = route({ it.onAdLoadFailed(adUnitId, error) }, { it.onAdLoadFailed(adUnitId, error) })
    fun onAdLoaded(ad: MaxAdInfo) = route({ it.onAdLoaded(ad) }, { it.onAdLoaded(ad) })
    fun onAdRevenuePaid(ad: MaxAdInfo) = route({ it.onAdRevenuePaid(ad) }, { it.onAdRevenuePaid(ad) })

    fun appPause() {}

    /** Banner loads held back while the app was in the background go out now. */
    fun appResume() {
        multipleBanners?.handleBannerLoadResume()
    }

    /** The banner moved between top and bottom: tracked for the positioning experiment. */
    fun handleBannerPositionOnChange(maxPlatform: AdNetworkBridge, adUnit: BannerAdUnit) {
        val positioning = AdmonMediation.instance.featureController.bannerPosition
        if (!positioning.isFeatureEnabled() || !positioning.shouldSendTracking()) return
        AdmonMediation.instance.mediation.trackAdWithAdUnit(
            adUnit, "banner_position_change", positionName(), positioning.getUserVariant().toString(), ""
        )
    }

    /**
     * A banner loaded: under the positioning feature it is fitted to its loaded size, at the top or
     * the bottom of the screen.
     */
    fun handleBannerPositionOnAdLoad(maxPlatform: AdNetworkBridge, adUnit: BannerAdUnit, ad: MaxAdInfo) {
        val positioning = AdmonMediation.instance.featureController.bannerPosition
        if (!positioning.isFeatureEnabled()) return
        Logger2.d("Mediation: Max:", "BannerPosition: ad loaded ${adUnit.name} ${ad.adWidth}x${ad.adHeight}")
        val density = ActivityHolder.getInstance().activity?.resources?.displayMetrics?.density?.toDouble() ?: 1.0
        maxPlatform.bannerAdjustHeight(
            adUnit, ad.adWidth, ad.adHeight.toInt(), density, positionName(), "center", false
        )
    }

    private fun positionName(): String =
        if (AdmonMediation.instance.admonConfig.mediationBannerPlacementAtTop()) "top" else "bottom"

    private companion object {
        const val PLACEMENT = "BANNER"
    }
}
