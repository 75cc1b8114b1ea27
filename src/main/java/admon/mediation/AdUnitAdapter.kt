/*
 * Routes every AdNetworkBridge call to a shared manager object chosen by purpose:
 * MaxAdapterListener for user id, consent, startup and the debugger, AmazonBids for its own
 * startup, and InterstitialAdManager, VideoAdManager, MaxBanners and MaxAppOpenManager for their
 * formats. The adapter has no fields, so all ad-unit state lives in those managers and is shared
 * by every instance. Each format pairs a name-to-unit map with an id-to-name map, and both maps of
 * a format are read and written through the same manager.
 */
package admon.mediation

import ads.amazon.AmazonBids
import ad.manager.InterstitialAdManager
import ad.manager.MaxAppOpenManager
import ad.manager.MaxBanners
import ad.manager.VideoAdManager
import admon.mediation.max.MaxAdapterListener
import admon.model.AdUnitData
import admon.model.AdUnitInfo
import admon.model.AdUnitRv
import admon.model.AdUnit2 as AppOpenAdUnit
import admon.model.BannerAdUnit

/**
 * Concrete adapter for the ad-unit hierarchy: AppOpenAdUnit, BannerAdUnit,
 * AdUnitInfo, AdUnitData, AdUnitRv, plus all managers and AmazonBids.
 */
class AdUnitAdapter : AdNetworkBridge {
    override fun updateUserIdentifier(syncId: String) {
        MaxAdapterListener.updateUserIdentifier(syncId)
    }

    /**
     * Consent reads and changes go to MaxAdapterListener each time, so isDoNotSell is recomputed
     * on every access rather than held by this adapter.
     */
    override fun hasUserConsent(): Boolean = MaxAdapterListener.hasUserConsent()
    override val isDoNotSell: Boolean get() = MaxAdapterListener.isDoNotSell()
    override fun grantConsent() = MaxAdapterListener.grantConsent()
    override fun revokeConsent() = MaxAdapterListener.revokeConsent()
    /**
     * A null adUnits list is passed on as null, so any default for that case is decided inside
     * MaxAdapterListener.initialize.
     */
    override fun initialize(adUnits: List<String>?) = MaxAdapterListener.initialize(adUnits)
    override fun showMediationDebugger() = MaxAdapterListener.showMediationDebugger()
    /**
     * AmazonBids startup is separate from initialize and takes only the appId, so it needs its own
     * call.
     */
    override fun initializeAmazon(appId: String) = AmazonBids.initializeAmazon(appId)

    /**
     * Name lookups return the format's own unit type, AdUnitInfo here, while lookups by ad unit id
     * return the wider AdUnitData.
     */
    override fun getInterstitialAdUnitForName(name: String): AdUnitInfo? = InterstitialAdManager.getAdUnitForName(name)
    override fun getInterstitialNameForAdUnitId(adUnitId: String): String? = InterstitialAdManager.getNameForAdUnitId(adUnitId)
    override fun getInterstitialAdUnitForAdUnitId(adUnitId: String): AdUnitData? = InterstitialAdManager.getAdUnitForAdUnitId(adUnitId)
    /**
     * These getters have no backing field: each read asks InterstitialAdManager again, so two
     * reads in a row can differ if the manager's state changed in between.
     */
    override val interstitialAdUnitWithLastInitializedAdObj: AdUnitInfo? get() = InterstitialAdManager.getAdUnitWithLastInitializedAdObj()
    override val interstitialAdUnitWithNullAdObj: AdUnitInfo? get() = InterstitialAdManager.getAdUnitWithNullAdObj()
    override val interstitialInitializedPlacementNames: List<String> get() = InterstitialAdManager.getInitializedPlacementNames()
    override val interstitialNumberOfAdUnitsInitialised: Int get() = InterstitialAdManager.getNumberOfAdUnitsInitialised()
    override val interstitialNameToAdUnitMap: HashMap<String, AdUnitInfo> get() = InterstitialAdManager.getNameToAdUnitMap()
    /**
     * Interstitial has two maps kept by separate calls, this one from ad unit id to name and
     * updateInterstitialNameToAdUnitMap from name to unit, so keeping both directions in step
     * takes one call of each.
     */
    override fun updateInterstitialAdUnitIdToNameMap(adUnitId: String, name: String) =
        InterstitialAdManager.updateAdUnitIdToNameMap(adUnitId, name)

    /**
     * adUnit is nullable here, while the values of interstitialNameToAdUnitMap are not, so how a
     * null is stored is up to InterstitialAdManager.updateNameToAdUnitMap.
     */
    override fun updateInterstitialNameToAdUnitMap(name: String, adUnit: AdUnitInfo?) =
        InterstitialAdManager.updateNameToAdUnitMap(name, adUnit)

    override fun interstitialSetDynamicBids(
        adUnit: AdUnitInfo, precision: String?, bidsId: String?, isDynamic: Boolean
    ): Boolean = InterstitialAdManager.setDynamicBids(adUnit, precision, bidsId, isDynamic)

    override fun interstitialCreateAdObj(adUnit: AdUnitInfo) = InterstitialAdManager.createAdObj(adUnit)
    override fun interstitialDestroy(adUnit: AdUnitInfo) = InterstitialAdManager.destroy(adUnit)
    override fun interstitialLoad(adUnit: AdUnitInfo, isDynamic: Boolean): Boolean = InterstitialAdManager.load(adUnit, isDynamic)
    override fun interstitialShow(adUnit: AdUnitInfo): Boolean = InterstitialAdManager.show(adUnit)
    override fun interstitialIsReady(adUnit: AdUnitInfo): Boolean = InterstitialAdManager.isReady(adUnit)

    /**
     * Video units are typed AdUnitRv for name lookups and the map, but lookup by ad unit id
     * returns AdUnitData; unlike interstitials, video has no dynamic-bid setter or
     * initialised-count property in this bridge.
     */
    override fun getVideoAdUnitForName(name: String): AdUnitRv? = VideoAdManager.getAdUnitForName(name)
    override fun getVideoNameForAdUnitId(adUnitId: String): String? = VideoAdManager.getNameForAdUnitId(adUnitId)
    override fun getVideoAdUnitForAdUnitId(adUnitId: String): AdUnitData? = VideoAdManager.getAdUnitForAdUnitId(adUnitId)
    override val videoNameToAdUnitMap: HashMap<String, AdUnitRv> get() = VideoAdManager.getNameToAdUnitMap()
    override fun updateVideoAdUnitIdToNameMap(adUnitId: String, name: String) =
        VideoAdManager.updateAdUnitIdToNameMap(adUnitId, name)

    override fun updateVideoNameToAdUnitMap(name: String, adUnit: AdUnitRv?) =
        VideoAdManager.updateNameToAdUnitMap(name, adUnit)

    override fun videoCreateAdObj(adUnit: AdUnitRv) = VideoAdManager.createAdObj(adUnit)
    override fun videoDestroy(adUnit: AdUnitRv) = VideoAdManager.destroy(adUnit)
    override fun videoLoad(adUnit: AdUnitRv, isDynamic: Boolean): Boolean = VideoAdManager.load(adUnit, isDynamic)
    override fun videoShow(adUnit: AdUnitRv): Boolean = VideoAdManager.show(adUnit)
    override fun videoIsReady(adUnit: AdUnitRv): Boolean = VideoAdManager.isReady(adUnit)

    override fun getBannerAdUnitForName(name: String): BannerAdUnit? = MaxBanners.getAdUnitForName(name)
    override fun getBannerNameForAdUnitId(adUnitId: String): String? = MaxBanners.getNameForAdUnitId(adUnitId)
    override fun getBannerAdUnitForAdUnitId(adUnitId: String): AdUnitData? = MaxBanners.getAdUnitForAdUnitId(adUnitId)
    override val bannerAdUnitWithNullAdView: BannerAdUnit? get() = MaxBanners.getAdUnitWithNullAdView()
    override val bannerNumberOfAdUnitsInitialised: Int get() = MaxBanners.getNumberOfAdUnitsInitialised()
    /**
     * Banner map values are typed BannerAdUnit?, so a name can be present with a null unit, and
     * readers must null-check values, unlike interstitialNameToAdUnitMap.
     */
    override val bannerNameToAdUnitMap: HashMap<String, BannerAdUnit?> get() = MaxBanners.getNameToAdUnitMap()
    override fun updateBannerAdUnitIdToNameMap(adUnitId: String, name: String) =
        MaxBanners.updateAdUnitIdToNameMap(adUnitId, name)

    override fun updateBannerNameToAdUnitMap(name: String, adUnit: BannerAdUnit?) =
        MaxBanners.updateNameToAdUnitMap(name, adUnit)

    override fun bannerSetDynamicBids(
        adUnit: BannerAdUnit, precision: String?, bidsId: String?, isDynamic: Boolean
    ): Boolean = MaxBanners.setDynamicBids(adUnit, precision, bidsId, isDynamic)

    override fun bannerChangePosition(adUnit: BannerAdUnit, isTop: Boolean) =
        MaxBanners.changePosition(adUnit, isTop)

    override fun bannerAdjustHeight(
        adUnit: BannerAdUnit, timeMs: Double, adWidth: Int,
        adHeight: Double, networkName: String, waterfallName: String, paddingTop: Boolean
    ) = Unit

    override fun bannerCreateAdView(adUnit: BannerAdUnit, isUnnamedAd: Boolean) =
        MaxBanners.createAdView(adUnit, isUnnamedAd)

    /**
     * stopAutoRefresh appears on both bannerLoad and bannerShow and is forwarded each time, apart
     * from the standalone bannerStopAutoRefresh call; both Boolean results come from MaxBanners.
     */
    override fun bannerLoad(adUnit: BannerAdUnit, isDynamic: Boolean, stopAutoRefresh: Boolean): Boolean =
        MaxBanners.load(adUnit, isDynamic, stopAutoRefresh)

    override fun bannerStopAutoRefresh(adUnit: BannerAdUnit) =
        MaxBanners.stopAutoRefresh(adUnit)

    override fun bannerShow(adUnit: BannerAdUnit, stopAutoRefresh: Boolean): Boolean =
        MaxBanners.show(adUnit, stopAutoRefresh)

    /**
     * Overlay show and hide take no ad unit, while bannerHide targets one unit and returns the
     * Boolean from MaxBanners.hide.
     */
    override fun bannerShowOverlay() = MaxBanners.showOverlay()
    override fun bannerHideOverlay() = MaxBanners.hideOverlay()
    override fun bannerHide(adUnit: BannerAdUnit): Boolean = MaxBanners.hide(adUnit)

    /**
     * App-open units use AdUnit2, imported under the alias AppOpenAdUnit; the alias only renames
     * the type within this file.
     */
    override fun getAppOpenAdUnitForName(name: String): AppOpenAdUnit? = MaxAppOpenManager.getAdUnitForName(name)
    override fun getAppOpenNameForAdUnitId(adUnitId: String): String? = MaxAppOpenManager.getNameForAdUnitId(adUnitId)
    override fun getAppOpenAdUnitForAdUnitId(adUnitId: String): AdUnitData? = MaxAppOpenManager.getAdUnitForAdUnitId(adUnitId)
    /**
     * This map is read from MaxAppOpenManager's nameToAdUnitMap property rather than a getter
     * call, and its values are nullable as with banners.
     */
    override val appOpenNameToAdUnitMap: HashMap<String, AppOpenAdUnit?> get() = MaxAppOpenManager.nameToAdUnitMap
    override fun updateAppOpenAdUnitIdToNameMap(adUnitId: String, name: String) =
        MaxAppOpenManager.updateAdUnitIdToNameMap(adUnitId, name)

    override fun updateAppOpenNameToAdUnitMap(name: String, adUnit: AppOpenAdUnit?) =
        MaxAppOpenManager.updateNameToAdUnitMap(name, adUnit)

    override fun appOpenCreateAdObj(adUnit: AppOpenAdUnit) = MaxAppOpenManager.createAdObj(adUnit)
    /**
     * appOpenLoad takes no isDynamic flag, and app-open has no destroy or dynamic-bid call in this
     * bridge.
     */
    override fun appOpenLoad(adUnit: AppOpenAdUnit): Boolean = MaxAppOpenManager.load(adUnit)
    override fun appOpenShow(adUnit: AppOpenAdUnit): Boolean = MaxAppOpenManager.show(adUnit)
    override fun appOpenIsReady(adUnit: AppOpenAdUnit): Boolean = MaxAppOpenManager.isReady(adUnit)
}
