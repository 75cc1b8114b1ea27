/*
 * Limits which ad unit IDs count as cleared for the session and reports those lists.
 * updateEligibility sets enabled when the selective-init experiment variant is nonzero.
 * getSessionAdUnitIds fills four per-format lists from mediation config and returns their
 * concatenation. checkAndVerifyAdUnit checks IDs against those lists, and sendTracking reports
 * them joined with "@". The four lists are shared state that each call to getSessionAdUnitIds
 * appends to and never clears.
 */
package app.mediation.selectiveinit

import admon.mediation.AdmonMediation
import app.health.FeatureHealth
import app.net2.Logger2
import feature.FeatureModule

class SelectiveInitFeature : FeatureModule {

    private var enabled: Boolean = false

    private val bannerAdUnitIds = ArrayList<String>()
    private val interstitialAdUnitIds = ArrayList<String>()
    private val videoAdUnitIds = ArrayList<String>()
    private val appOpenAdUnitIds = ArrayList<String>()

    fun checkAndVerifyAdUnit(adUnitId: String): Boolean {
        // While disabled every ID passes and no skip event is tracked.
        if (!enabled) return true
        var isAdUnitCleared = false
        if (bannerAdUnitIds.contains(adUnitId))
            isAdUnitCleared = true
        else if (interstitialAdUnitIds.contains(adUnitId))
            isAdUnitCleared = true
        else if (videoAdUnitIds.contains(adUnitId))
            isAdUnitCleared = true
        else if (appOpenAdUnitIds.contains(adUnitId))
            isAdUnitCleared = true

        // An ID found in none of the four lists is tracked as a skip and rejected; if
        // getSessionAdUnitIds has not run yet, every ID is rejected while enabled.
        if (!isAdUnitCleared)
            AdmonMediation.instance.mediation.trackDebug(
                "SelectiveInit",
                "skip",
                adUnitId,
                "", "", ""
            )

        return isAdUnitCleared
    }

    fun getSessionAdUnitIds(): List<String> {

        val mediationConfig = AdmonMediation.instance.mediation.mediationConfig

        // banner
        val bannerAdUnitIdsConfig = mediationConfig.getBannerAdUnit()
        val controller = AdmonMediation.instance.mediation.singleMediationDecisionMaker?.maxController
        val controllerInstance = controller?.maxFeatureControllerInstance
        val maxFeatureController = controllerInstance
        val confirmedClickFeature = maxFeatureController?.confirmedClick
        val bannerAdUnitIdsToAdd: List<String>
        // When the confirmed-click feature is enabled and its alternate unit is active, that
        // single unit replaces the configured banner units; a null anywhere in the controller
        // chain falls back to config.
        if (confirmedClickFeature != null && confirmedClickFeature.isFeatureEnabled() && confirmedClickFeature.isAlternateAdUnitActive()) {
            bannerAdUnitIdsToAdd = listOf(confirmedClickFeature.getAlternateAdUnit())
        } else {
            bannerAdUnitIdsToAdd = bannerAdUnitIdsConfig
        }

        // addAll appends without clearing, so a second call adds each ID again; removeAll then
        // drops blank or whitespace-only IDs, so "  " is removed.
        bannerAdUnitIds.addAll(bannerAdUnitIdsToAdd)
        bannerAdUnitIds.removeAll {
            it.trim().length == 0
        }

        // interstitial
        val interstitialAdUnitIdsConfig = mediationConfig.getInterstitialAdUnit()
        interstitialAdUnitIds.addAll(interstitialAdUnitIdsConfig)
        interstitialAdUnitIds.removeAll {
            it.trim().length == 0
        }

        // video
        val videoAdUnitIdsConfig = mediationConfig.getVideoAdUnit()
        videoAdUnitIds.addAll(videoAdUnitIdsConfig)
        // Rewarded backfill units share the video list, so they are cleared as video units and
        // reported in the video slot.
        val bfRVAdUnitIdsConfig = mediationConfig.getRvBackfillAdUnit()
        videoAdUnitIds.addAll(bfRVAdUnitIdsConfig)
        videoAdUnitIds.removeAll {
            it.trim().length == 0
        }

        // app open
        val appOpenAdUnitIdsConfig = mediationConfig.getAppOpenAdUnit()
        appOpenAdUnitIds.addAll(appOpenAdUnitIdsConfig)
        appOpenAdUnitIds.removeAll {
            it.trim().length == 0
        }

        // Result order is banner, interstitial, video, app open; an ID present in several lists
        // appears once for each list.
        val allAdUnitIds: MutableList<String> = ArrayList()
        allAdUnitIds.addAll(bannerAdUnitIds)
        allAdUnitIds.addAll(interstitialAdUnitIds)
        allAdUnitIds.addAll(videoAdUnitIds)
        allAdUnitIds.addAll(appOpenAdUnitIds)
        return allAdUnitIds
    }

    override suspend fun initialize() {
        Logger2.d("Mediation: Max: Feature:", "SelectiveInit: initialize")
        updateEligibility()
    }

    fun isFeatureEnabled(): Boolean {
        return enabled
    }

    /**
     * Always succeeds, because this feature reads no runtime value.
     */
    override fun loadRuntime(): Boolean {
        return true
    }

    fun sendTracking() {
        val featureSelectiveInit = AdmonMediation.instance.admonConfig.featureSelectiveInitEnabled()
        if (!featureSelectiveInit) return

        // Tracking runs whenever the config flag is on, even while disabled, and then labels the
        // run normal_init; the lists are empty unless getSessionAdUnitIds has filled them.
        val experiment = if (enabled) "selective_init" else "normal_init"

        val bannerAdUnits = bannerAdUnitIds.joinToString(separator = "@")
        val interstitialAdUnits = interstitialAdUnitIds.joinToString(separator = "@")
        val videoAdUnits = videoAdUnitIds.joinToString(separator = "@")

        var appOpenAdUnits = ""
        // A null anywhere in the chain, including singleMediationDecisionMaker, counts as not
        // eligible.
        var isAppOpenAllowed =
            AdmonMediation.instance.mediation.singleMediationDecisionMaker?.maxController?.maxFeatureControllerInstance?.surfacingAppOpen?.isAppOpenAdsEligibleInTheSession ?: false
        // Screen-transition eligibility is the fallback when the surfacing app-open check is false
        // or unreachable.
        if (!isAppOpenAllowed) {
            isAppOpenAllowed = AdmonMediation.instance.featureController.screenTransitionAds.featureEligibility
        }

        // App-open units are reported only when either check allows them; otherwise that slot is
        // sent as an empty string.
        if (isAppOpenAllowed) {
            appOpenAdUnits = appOpenAdUnitIds.joinToString(separator = "@")
        }

        AdmonMediation.instance.mediation.trackAd(
            "selective_init",
            experiment,
            bannerAdUnits,
            interstitialAdUnits,
            videoAdUnits,
            appOpenAdUnits,
        )
    }

    /**
     * Enables the feature unless the selective init experiment is off
     * */
    override suspend fun updateEligibility() {
        Logger2.d("Mediation: Max: Feature:", "SelectiveInit: updateEligibility")

        val selectiveInitExp = AdmonMediation.instance.admonConfig.getExperimentVariant("admon_selective_init")
        // A variant of 0 leaves the feature disabled and reports no eligibility.
        if (selectiveInitExp == 0) return

        FeatureHealth.checkEligibility("SelectiveInit", true, "", "")
        enabled = true
        Logger2.d("Mediation: Max: Feature:", "SelectiveInit: feature enabled")
    }

}
