package mediation2

import admon.mediation.AdmonMediation
import ads.appopen.AppOpenManager
import ads.interstitial.InterstitialAdManager
import app.mediation.selectiveinit.SelectiveInitFeature
import app.multibanner.MultipleBannerFeature
import app.net2.Logger2
import app.screentransition.ScreenTransitionAdManager
import feature.caching.InterstitialCachingFeature
import feature.confirmedclick.ConfirmedClickFeature
import mediation.max.feature.PriceCeilingBannerFeature

/**
 * The MAX path's per-session features, and the user-type eligibilities that MediationConfig picks
 * the ad-unit lists by ("bd" base default, "ec" early cohort, "pc" price ceiling, "_dt" DT build).
 */
class MaxFeatureController {
    private val interstitialAdManager = InterstitialAdManager()

    // Each feature is read as x and as getX().
    @get:JvmName("itCachingV3Value")
    val itCachingV3: InterstitialCachingFeature
        get() = interstitialAdManager.itCachingV3
    val multipleBanner = MultipleBannerFeature()
    @get:JvmName("priceCeilingBannerValue")
    val priceCeilingBanner = PriceCeilingBannerFeature()
    @get:JvmName("confirmedClickValue")
    val confirmedClick = ConfirmedClickFeature()
    @get:JvmName("surfacingAppOpenValue")
    val surfacingAppOpen = AppOpenManager()
    @get:JvmName("selectiveInitValue")
    val selectiveInit = SelectiveInitFeature()
    @get:JvmName("mediationStaHandlerValue")
    val mediationStaHandler = ScreenTransitionAdManager()

    fun getItCachingV3(): InterstitialCachingFeature = itCachingV3
    fun getPriceCeilingBanner(): PriceCeilingBannerFeature = priceCeilingBanner
    fun getConfirmedClick(): ConfirmedClickFeature = confirmedClick
    fun getSurfacingAppOpen(): AppOpenManager = surfacingAppOpen
    fun getSelectiveInit(): SelectiveInitFeature = selectiveInit
    fun getMediationStaHandler(): ScreenTransitionAdManager = mediationStaHandler

    suspend fun initialize() {
        Logger2.d("Mediation: Max: Feature:", "MaxFeatureController: initialize")
        val config = AdmonMediation.instance.admonConfig
        if (config.featureSelectiveInitEnabled()) selectiveInit.initialize()
        interstitialAdManager.initialize()
        if (config.featureMultipleBannerCachingEnabled()) multipleBanner.initialize()
        if (config.featurePriceCeilingBannerEnabled()) priceCeilingBanner.initialize()
        if (config.featureConfirmedClickEnabled()) confirmedClick.initialize()
        if (config.featureAppOpenEnabled()) surfacingAppOpen.initialize()
    }

    fun appPause() {
        surfacingAppOpen.appPause()
        priceCeilingBanner.saveData()
    }

    fun appResume() {
        surfacingAppOpen.appResume()
    }

    fun onPuzzleClear() {
        surfacingAppOpen.onPuzzleClear()
    }

    /**
     * Interstitial revenues price the IT-caching bids; every banner CPM counts towards the price
     * ceiling (its impressions are what switch it on, see updateBannerImpressionReceived).
     */
    fun onImpressionReceived(mediationAdType: Int, revenue: Double) {
        when (mediationAdType) {
            1 -> interstitialAdManager.onInterstitialImpressionReceived(revenue)
            2 -> priceCeilingBanner.updateBannerImpressionReceived(revenue * 1000)
        }
    }

    /** Base default: the app's build is older than the variant's minimum build. */
    fun getBaseDefaultEligibility(variant: Int, buildNum: Int): Boolean =
        buildNum != -1 && AdmonMediation.instance.applicationData.buildNumber < buildNum

    private fun ralnoMexEligibility(): Boolean =
        AdmonMediation.instance.admonConfig.featureRalnoMexEnabled() && AdmonMediation.instance.admonConfig.ralnoMex()

    /** The DT build's lists: the DT feature is on and this is a DT build. */
    fun getRalnoMexBannerEligibility(variant: Int): Boolean = ralnoMexEligibility()
    fun getRalnoMexInterstitialEligibility(variant: Int): Boolean = ralnoMexEligibility()
    fun getRalnoMexVideoEligibility(variant: Int): Boolean = ralnoMexEligibility()

    private fun earlyCohortEligibility(): Boolean =
        AdmonMediation.instance.admonConfig.featureEarlyCohortEnabled() && AdmonMediation.instance.applicationData.calendarDay == 0

    /** The early cohort's lists: the feature is on and the user is on the install day. */
    fun getEarlyCohortBannerEligibility(variant: Int): Boolean = earlyCohortEligibility()
    fun getEarlyCohortInterstitialEligibility(variant: Int): Boolean = earlyCohortEligibility()
    fun getEarlyCohortVideoEligibility(variant: Int): Boolean = earlyCohortEligibility()

    val priceCeilingBannerEligibility: Boolean
        get() = priceCeilingBanner.isFeatureEnabled()

    val multipleBannerEligibility: Boolean
        get() = multipleBanner.isFeatureEnabled

    val multipleBannerMaxAdUnitCount: Int
        get() = multipleBanner.maxBannerAdUnits

    fun getITCachingV3Eligibility(): Boolean = itCachingV3.isFeatureEnabled()

    fun getITCachingV3MaxAdUnitCount(): Int = itCachingV3.maxInterstitialAdUnits
}
