/*
 * Declares the contract a mediation backend fulfils for four ad formats: interstitial, rewarded
 * video (AdUnitRv), banner and app-open (AdUnit2). For each format, units are registered through
 * paired updates, one mapping ad unit id to name and one mapping name to unit, and are then looked
 * up by either key. Load, readiness, show and destroy calls take the unit object itself, so a
 * caller typically resolves the unit by name first. Consent, user identifier and network
 * initialisation sit beside the per-format calls.
 */
package admon.mediation

import admon.model.AdUnit2
import admon.model.AdUnitData
import admon.model.AdUnitInfo
import admon.model.AdUnitRv
import admon.model.BannerAdUnit

interface AdNetworkBridge {
    /**
     * The mediators list defaults to null, so callers may omit it entirely.
     */
    fun initialize(mediators: List<String>? = null)
    fun showMediationDebugger()
    fun hasUserConsent(): Boolean
    val isDoNotSell: Boolean
    fun revokeConsent()
    fun grantConsent()
    fun updateUserIdentifier(userId: String)
    /**
     * The id-to-name and name-to-unit maps are updated by separate calls, so a caller registering
     * a unit makes both to keep lookups by id and by name consistent.
     */
    fun updateInterstitialAdUnitIdToNameMap(adUnitId: String, name: String)
    fun updateInterstitialNameToAdUnitMap(name: String, adUnit: AdUnitInfo?)
    /**
     * Lookup by ad unit id returns the shared AdUnitData type, while lookup by name returns the
     * format-specific AdUnitInfo.
     */
    fun getInterstitialAdUnitForAdUnitId(adUnitId: String): AdUnitData?
    fun getInterstitialAdUnitForName(name: String): AdUnitInfo?
    fun getInterstitialNameForAdUnitId(adUnitId: String): String?
    fun interstitialSetDynamicBids(
        adUnit: AdUnitInfo, bid1: String?, bid2: String?,
        ignoreNotSettingInterval: Boolean = false
    ): Boolean
    fun interstitialIsReady(adUnit: AdUnitInfo): Boolean
    /**
     * The interstitial and video loads require attemptReinitialize, while the banner calls default
     * it to false and the app-open load has no such parameter.
     */
    fun interstitialLoad(adUnit: AdUnitInfo, attemptReinitialize: Boolean): Boolean
    fun interstitialShow(adUnit: AdUnitInfo): Boolean

    /**
     * The per-unit ad object handled here is the state that the count and null-ad-object
     * properties below report on.
     */
    fun interstitialCreateAdObj(adUnit: AdUnitInfo)
    fun interstitialDestroy(adUnit: AdUnitInfo)
    /**
     * The value type is non-null here, though the update call above accepts a null unit.
     */
    val interstitialNameToAdUnitMap: HashMap<String, AdUnitInfo>
    val interstitialNumberOfAdUnitsInitialised: Int
    val interstitialAdUnitWithLastInitializedAdObj: AdUnitInfo?
    val interstitialAdUnitWithNullAdObj: AdUnitInfo?
    val interstitialInitializedPlacementNames: List<String>

    /**
     * Video repeats the interstitial pattern with AdUnitRv but offers no dynamic-bid call.
     */
    fun updateVideoAdUnitIdToNameMap(adUnitId: String, name: String)
    fun updateVideoNameToAdUnitMap(name: String, adUnit: AdUnitRv?)
    fun getVideoAdUnitForAdUnitId(adUnitId: String): AdUnitData?
    fun getVideoAdUnitForName(name: String): AdUnitRv?
    fun getVideoNameForAdUnitId(adUnitId: String): String?

    fun videoIsReady(adUnit: AdUnitRv): Boolean
    fun videoLoad(adUnit: AdUnitRv, attemptReinitialize: Boolean): Boolean
    fun videoShow(adUnit: AdUnitRv): Boolean

    fun videoCreateAdObj(adUnit: AdUnitRv)
    fun videoDestroy(adUnit: AdUnitRv)
    val videoNameToAdUnitMap: HashMap<String, AdUnitRv>

    fun updateBannerAdUnitIdToNameMap(adUnitId: String, name: String)
    fun updateBannerNameToAdUnitMap(name: String, adUnit: BannerAdUnit?)
    fun getBannerAdUnitForAdUnitId(adUnitId: String): AdUnitData?
    fun getBannerAdUnitForName(name: String): BannerAdUnit?
    fun getBannerNameForAdUnitId(adUnitId: String): String?
    fun bannerCreateAdView(adUnit: BannerAdUnit, attemptReinitialize: Boolean = false)
    fun bannerLoad(adUnit: BannerAdUnit, visible: Boolean, attemptReinitialize: Boolean = false): Boolean
    /**
     * Width and density are Double while height is Int; position and alignment are passed as
     * strings.
     */
    fun bannerAdjustHeight(
        adUnit: BannerAdUnit,
        width: Double,
        height: Int,
        density: Double,
        position: String,
        alignment: String,
        ignoreNotSettingInterval: Boolean
    )

    /**
     * Same shape as the interstitial bid call, with ignoreNotSettingInterval defaulting to false.
     */
    fun bannerSetDynamicBids(
        adUnit: BannerAdUnit,
        bid1: String?,
        bid2: String?,
        ignoreNotSettingInterval: Boolean = false
    ): Boolean

    fun bannerHide(adUnit: BannerAdUnit): Boolean
    fun bannerShow(adUnit: BannerAdUnit, ignoreNotSettingInterval: Boolean = false): Boolean
    fun bannerChangePosition(adUnit: BannerAdUnit, top: Boolean)
    /**
     * The overlay calls take no unit, unlike the other banner calls.
     */
    fun bannerShowOverlay()
    fun bannerHideOverlay()
    val bannerAdUnitWithNullAdView: BannerAdUnit?
    val bannerNameToAdUnitMap: HashMap<String, BannerAdUnit?>
    val bannerNumberOfAdUnitsInitialised: Int

    fun bannerStopAutoRefresh(adUnit: BannerAdUnit)

    /**
     * App-open offers no destroy call and no reinitialise flag on load.
     */
    fun updateAppOpenAdUnitIdToNameMap(adUnitId: String, name: String)
    fun updateAppOpenNameToAdUnitMap(name: String, adUnit: AdUnit2?)
    fun getAppOpenAdUnitForAdUnitId(adUnitId: String): AdUnitData?
    fun getAppOpenAdUnitForName(name: String): AdUnit2?
    fun getAppOpenNameForAdUnitId(adUnitId: String): String?
    val appOpenNameToAdUnitMap: HashMap<String, AdUnit2?>
    fun appOpenIsReady(adUnit: AdUnit2): Boolean
    fun appOpenLoad(adUnit: AdUnit2): Boolean
    fun appOpenShow(adUnit: AdUnit2): Boolean
    fun appOpenCreateAdObj(adUnit: AdUnit2)

    fun initializeAmazon(amazonAppId: String)
}
