/*
 * Chooses, for each ad format (banner, interstitial, rewarded video, app open, plus a
 * rewarded-backfill list), the experiment variant, the user type and the list of ad unit ids that
 * mediation uses, and stores every result in the shared
 * AdmonMediation.instance.mediation.mediationData. updateConfig parses this client's entry of the
 * runtime "maxAds" array into remoteConfig. It then picks each format's variant and resets the
 * variant to 0 when the installed build is too old. updateSessionConfig then sets user types from
 * each variant's order string and from feature eligibility, derives ad unit lists from those types
 * with tiered fallbacks and phase-based caps, and finally clears remoteConfig, so it has to run
 * last.
 */
package app.config

import kotlinx.serialization.json.jsonObject
import mediation2.MaxFeatureController as FeatureController
import admon.mediation.AdmonMediation
import app.velmetro.AutomationData
import app.health.ConfigHealth
import app.net2.AdUtils
import app.net2.GameConfig
import app.net2.Logger2
import kotlinx.serialization.json.JsonArray
import adconfig.Config

class MediationConfig {

    /**
     * Starts as an empty Config, is filled by updateMaxConfig and is set to null at the end of
     * updateSessionConfig. Every method that reads it through !! depends on that order.
     */
    var remoteConfig: Config? = Config()

    /**
     * Only the base-default type can be set here. When the variant's order string is valid and the
     * controller grants base-default eligibility for this variant and its minimum build, the type
     * becomes "bd". Otherwise the existing type is left untouched. The order string is checked for
     * validity but never split into entries.
     */
    fun checkAndUpdateAppOpenUserType(featureController: FeatureController) {
        Logger2.d("Config:", "MediationConfig: checkAndUpdateAppOpenUserType")
        val tAppOpenVariant = AdmonMediation.instance.mediation.mediationData.userConfig.appOpenVariant
        val appOpenOrder = remoteConfig!!.appOpenConfig.getOrder(tAppOpenVariant)
        if (!AdUtils.isValidString(appOpenOrder))
            return
        if (featureController.getBaseDefaultEligibility(tAppOpenVariant, remoteConfig!!.appOpenConfig.getBuildNum(tAppOpenVariant))) {
            AdmonMediation.instance.mediation.mediationData.appOpenUserType = "bd"
            return
        }
    }

    /**
     * Picks the banner user type in two stages. Base-default eligibility wins outright ("bd",
     * raised to "bd_dt" when the RalnoMex check also passes) and skips the order string entirely.
     * Otherwise the order string is walked entry by entry, and the first entry whose eligibility
     * holds decides the type.
     */
    fun checkAndUpdateBannerUserType(featureController: FeatureController) {
        Logger2.d("Config:", "MediationConfig: checkAndUpdateBannerUserType")
        val tBannerVariant = AdmonMediation.instance.mediation.mediationData.userConfig.bannerVariant
        val bannerOrder = remoteConfig!!.bannerConfig.getOrder(tBannerVariant)
        // An invalid order string ends the method before any eligibility check, so the banner user
        // type keeps whatever value it already had.
        if (!AdUtils.isValidString(bannerOrder))
            return
        if (featureController.getBaseDefaultEligibility(tBannerVariant, remoteConfig!!.bannerConfig.getBuildNum(tBannerVariant))) {
            AdmonMediation.instance.mediation.mediationData.bannerUserType = "bd"
            if (featureController.getRalnoMexBannerEligibility(tBannerVariant))
                AdmonMediation.instance.mediation.mediationData.bannerUserType = "bd_dt"
            return
        }
        // Entries are separated by '^', and trailing empty pieces are dropped, so "pc^ec_dt^"
        // yields "pc" and then "ec_dt". An entry that matches no branch below leaves the type
        // unchanged and the walk continues.
        for (order in bannerOrder!!.split("\\^".toRegex()).dropLastWhile { it.isEmpty() }) {
            when (order) {
                "ec" -> {
                    if (featureController.getEarlyCohortBannerEligibility(tBannerVariant)) {
                        AdmonMediation.instance.mediation.mediationData.bannerUserType = "ec"
                    }
                }
                "pc" -> {
                    // Unlike the other checks, price-ceiling eligibility is a property that does
                    // not take the variant.
                    if (featureController.priceCeilingBannerEligibility) {
                        AdmonMediation.instance.mediation.mediationData.bannerUserType = "pc"
                    }
                }
                "d_dt" -> {
                    if (featureController.getRalnoMexBannerEligibility(tBannerVariant)) {
                        AdmonMediation.instance.mediation.mediationData.bannerUserType = "d_dt"
                    }
                }
                "ec_dt" -> {
                    // Both checks must pass. If early-cohort is eligible but RalnoMex is not, this
                    // entry sets nothing and the loop moves on to the next entry.
                    if ((featureController.getEarlyCohortBannerEligibility(tBannerVariant) && featureController.getRalnoMexBannerEligibility(tBannerVariant)))
                        AdmonMediation.instance.mediation.mediationData.bannerUserType = "ec_dt"
                }
                "pc_dt" -> {
                    if ((featureController.priceCeilingBannerEligibility && featureController.getRalnoMexBannerEligibility(tBannerVariant)))
                        AdmonMediation.instance.mediation.mediationData.bannerUserType = "pc_dt"
                }
            }
            // The walk stops once the type read back through userConfig differs from "d", so the
            // earliest satisfied entry wins. For example, with "ec^pc" and both eligible, the type
            // ends as "ec" and the price-ceiling check is never made.
            if (AdmonMediation.instance.mediation.mediationData.userConfig.bannerUserType != "d")
                break
        }
    }

    /**
     * Uses the same two-stage choice as the banner method but with interstitial eligibility
     * checks. It has no price-ceiling entries, and its order entries may carry a suffix after a
     * '.'.
     */
    fun checkAndUpdateInterstitialUserType(featureController: FeatureController) {
        Logger2.d("Config:", "MediationConfig: checkAndUpdateInterstitialUserType")
        val tInterstitialVariant = AdmonMediation.instance.mediation.mediationData.userConfig.interstitialVariant
        val interstitialOrder = remoteConfig!!.interstitialConfig.getOrder(tInterstitialVariant)
        if (!AdUtils.isValidString(interstitialOrder))
            return
        if (featureController.getBaseDefaultEligibility(tInterstitialVariant, remoteConfig!!.interstitialConfig.getBuildNum(tInterstitialVariant))) {
            AdmonMediation.instance.mediation.mediationData.interstitialUserType = "bd"
            if (featureController.getRalnoMexInterstitialEligibility(tInterstitialVariant))
                AdmonMediation.instance.mediation.mediationData.interstitialUserType = "bd_dt"
            return
        }
        for (orderEntry in interstitialOrder!!.split("\\^".toRegex()).dropLastWhile { it.isEmpty() }) {
            // Only the part before the first '.' names the user type
            val order = orderEntry.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().getOrElse(0) { "" }
            // For the order "ec.3^d_dt", the first entry reduces to "ec" and the second stays
            // "d_dt". A piece that AdUtils.isValidString rejects is skipped without touching the
            // type.
            if (!AdUtils.isValidString(order)) continue
            when (order) {
                "ec" -> {
                    if (featureController.getEarlyCohortInterstitialEligibility(tInterstitialVariant)) {
                        AdmonMediation.instance.mediation.mediationData.interstitialUserType = "ec"
                    }
                }
                "d_dt" -> {
                    if (featureController.getRalnoMexInterstitialEligibility(tInterstitialVariant)) {
                        AdmonMediation.instance.mediation.mediationData.interstitialUserType = "d_dt"
                    }
                }
                "ec_dt" -> {
                    if ((featureController.getEarlyCohortInterstitialEligibility(tInterstitialVariant) && featureController.getRalnoMexInterstitialEligibility(tInterstitialVariant))) {
                        AdmonMediation.instance.mediation.mediationData.interstitialUserType = "ec_dt"
                    }
                }
            }
            // This is the same early exit as for banners: the first entry that moves the type away
            // from "d" ends the walk, so later entries are never evaluated.
            if (AdmonMediation.instance.mediation.mediationData.userConfig.interstitialUserType != "d")
                break
        }
    }

    /**
     * Each called method writes only its own format's user type, so their order among themselves
     * does not change the result. This whole step must come before updateAdUnitConfig, whose list
     * choice switches on these types.
     */
    fun checkAndUpdateUserType(featureController: FeatureController) {
        Logger2.d("Config:", "MediationConfig: checkAndUpdateUserType")

        checkAndUpdateBannerUserType(featureController)
        checkAndUpdateInterstitialUserType(featureController)
        checkAndUpdateVideoUserType(featureController)
        checkAndUpdateAppOpenUserType(featureController)
    }

    /**
     * Reads each format's variant from the admon experiment of the matching name and stores it in
     * mediationData. It then calls updateUserVariant, so a variant the installed build cannot use
     * is reset to 0. The log lines read each value back through userConfig.
     */
    fun checkAndUpdateAllVariants() {
        Logger2.d("Config:", "MediationConfig: checkAndUpdateUserVariant")
        AdmonMediation.instance.mediation.mediationData.bannerVariant = AdmonMediation.instance.admonConfig.getExperimentVariant("admon_banner_max")
        Logger2.d("Feature:", "ABInfra: admon_banner_max: " + AdmonMediation.instance.mediation.mediationData.userConfig.bannerVariant)

        AdmonMediation.instance.mediation.mediationData.interstitialVariant = AdmonMediation.instance.admonConfig.getExperimentVariant("admon_inter_max")
        Logger2.d("Feature:", "ABInfra: admon_inter_max: " + AdmonMediation.instance.mediation.mediationData.userConfig.interstitialVariant)

        AdmonMediation.instance.mediation.mediationData.videoVariant = AdmonMediation.instance.admonConfig.getExperimentVariant("admon_w2e_max")
        Logger2.d("Feature:", "ABInfra: admon_w2e_max: " + AdmonMediation.instance.mediation.mediationData.userConfig.videoVariant)

        AdmonMediation.instance.mediation.mediationData.appOpenVariant = AdmonMediation.instance.admonConfig.getExperimentVariant("admon_appopen_max")
        Logger2.d("Feature:", "ABInfra: admon_appopen_max: " + AdmonMediation.instance.mediation.mediationData.userConfig.appOpenVariant)

        updateUserVariant()
    }

    /**
     * Mirrors the interstitial logic for rewarded video. Entries are matched whole, with no '.'
     * suffix handling, and only "ec", "d_dt" and "ec_dt" are recognised.
     */
    fun checkAndUpdateVideoUserType(featureController: FeatureController) {
        Logger2.d("Config:", "MediationConfig: checkAndUpdateVideoUserType")
        val tVideoVariant = AdmonMediation.instance.mediation.mediationData.userConfig.videoVariant
        val videoOrder = remoteConfig!!.videoConfig.getOrder(tVideoVariant)
        if (!AdUtils.isValidString(videoOrder))
            return
        if (featureController.getBaseDefaultEligibility(tVideoVariant, remoteConfig!!.videoConfig.getBuildNum(tVideoVariant))) {
            AdmonMediation.instance.mediation.mediationData.videoUserType = "bd"
            if (featureController.getRalnoMexVideoEligibility(tVideoVariant))
                AdmonMediation.instance.mediation.mediationData.videoUserType = "bd_dt"
            return
        }
        // Example: for the order "d_dt^ec" with RalnoMex eligible, the type becomes "d_dt" and the
        // walk stops before early-cohort eligibility is checked.
        for (order in videoOrder!!.split("\\^".toRegex()).dropLastWhile { it.isEmpty() }) {
            when (order) {
                "ec" -> {
                    if (featureController.getEarlyCohortVideoEligibility(tVideoVariant)) {
                        AdmonMediation.instance.mediation.mediationData.videoUserType = "ec"
                    }
                }
                "d_dt" -> {
                    if (featureController.getRalnoMexVideoEligibility(tVideoVariant)) {
                        AdmonMediation.instance.mediation.mediationData.videoUserType = "d_dt"
                    }
                }
                "ec_dt" -> {
                    if (featureController.getEarlyCohortVideoEligibility(tVideoVariant) && featureController.getRalnoMexVideoEligibility(tVideoVariant)) {
                        AdmonMediation.instance.mediation.mediationData.videoUserType = "ec_dt"
                    }
                }
            }
            if (AdmonMediation.instance.mediation.mediationData.userConfig.videoUserType != "d")
                break
        }
    }

    /**
     * updateRvBackfillAdUnitConfig runs before updateVideoAdUnitConfig. It therefore sees the
     * video user type as checkAndUpdateVideoUserType left it, before the video step may downgrade
     * that type to "bd", "ec" or "d".
     */
    fun updateAdUnitConfig(featureController: FeatureController) {
        Logger2.d("Config:", "MediationConfig: updateAdUnitConfig")

        updateBannerAdUnitConfig(featureController)
        updateInterstitialAdUnitConfig(featureController)
        updateRvBackfillAdUnitConfig()
        updateVideoAdUnitConfig()
        updateAppOpenAdUnitConfig()
    }

    /**
     * These getters read straight from the shared mediationData, so they return whatever the last
     * update left there. A list can be empty when a limited-init phase capped it to 0 units.
     */
    fun getAppOpenAdUnit(): List<String> {
        return AdmonMediation.instance.mediation.mediationData.adUnitConfig.appOpenAdUnit
    }

    fun getBannerAdUnit(): List<String> {
        return AdmonMediation.instance.mediation.mediationData.adUnitConfig.bannerAdUnit
    }

    /**
     * A variant of 0 can come either from the experiment itself or from updateUserVariant
     * resetting a variant the build was too old for.
     */
    fun getBannerVariant(): Int {
        return AdmonMediation.instance.mediation.mediationData.userConfig.bannerVariant
    }

    fun getInterstitialAdUnit(): List<String> {
        return AdmonMediation.instance.mediation.mediationData.adUnitConfig.interstitialAdUnit
    }

    fun getInterstitialVariant(): Int {
        return AdmonMediation.instance.mediation.mediationData.userConfig.interstitialVariant
    }

    fun getRvBackfillAdUnit(): List<String> {
        return AdmonMediation.instance.mediation.mediationData.adUnitConfig.rvBackfillAdUnit
    }

    fun getVideoAdUnit(): List<String> {
        return AdmonMediation.instance.mediation.mediationData.adUnitConfig.videoAdUnit
    }

    fun getVideoVariant(): Int {
        return AdmonMediation.instance.mediation.mediationData.userConfig.videoVariant
    }

    /**
     * Builds the app open list in three tiers: the base-default list when the user type is "bd",
     * else the variant's default list, else a single built-in unit from GameConfig. Nothing runs
     * when mediation app open is disabled, so the previous list stays in place.
     */
    fun updateAppOpenAdUnitConfig() {
        if (!AdmonMediation.instance.admonConfig.mediationAppOpenEnabled())
            return
        Logger2.d("Config:", "MediationConfig: updateAppOpenAdUnitConfig")
        val tAppOpenVariant = AdmonMediation.instance.mediation.mediationData.userConfig.appOpenVariant
        var appOpenAdUnitList: List<String>? = null
        if (AdmonMediation.instance.mediation.mediationData.userConfig.appOpenUserType == "bd") {
            appOpenAdUnitList = filterValidAdUnits(remoteConfig!!.appOpenConfig.getBaseDefaultConfig(tAppOpenVariant))
        }
        // A null here means either the type was not "bd" or its base-default list was rejected by
        // filterValidAdUnits.
        if (appOpenAdUnitList == null)
            appOpenAdUnitList = filterValidAdUnits(remoteConfig!!.appOpenConfig.getDefaultConfig(tAppOpenVariant))
        if (!AdUtils.isValidList(appOpenAdUnitList)) {
            appOpenAdUnitList = mutableListOf(GameConfig.maxDefaultAppOpenAdUnit())
        }

        // Number of ad units kept in the current limited-init phase; -1 keeps all
        var max = -1
        // Phase mapping for app open: phase 0, or phase 1 at strength below 2, keeps all units.
        // Phase 1 at strength 2 or more, and phases 2 and 3, keep one unit. Phase 4 or later keeps
        // none. When the feature is disabled, the phase is never read.
        if (AdmonMediation.instance.featureController.limitedAdTypesInit.isFeatureEnabled) {
            val cPhase = AdmonMediation.instance.featureController.limitedAdTypesInit.getCurrentPhase()
            max = when {
                cPhase >= 4 ->
                    0
                ((cPhase == 1 && AdmonMediation.instance.featureController.limitedAdTypesInit.getPhase1Strength() >= 2) || cPhase >= 2) ->
                    1
                else ->
                    -1
            }
        }
        val trackO = AdmonMediation.instance.featureController.limitedAdTypesInit.trackO
        val trackS = AdmonMediation.instance.featureController.limitedAdTypesInit.trackS
        val keptTracking = "$max@$tAppOpenVariant"
        val droppedTracking = "${(appOpenAdUnitList!!.size - max)}@$tAppOpenVariant"
        // The counts are sent as "<count>@<variant>" strings before any automation override, so
        // the event describes the list built from remote config. For example, max 1 with a
        // three-unit list on variant 2 sends "1@2" kept and "2@2" dropped.
        AdmonMediation.instance.mediation.track("ad_crashes_bounce", "app_open", "selective_de_init", trackO, keptTracking, droppedTracking, trackS)
        if (AdmonMediation.instance.isAutomationRunning()) {
            Logger2.d("Automation:", "ab infra APP OPEN config = $appOpenAdUnitList")
            // During automation runs, a non-empty list from AutomationData replaces the computed
            // one, and an empty result keeps the computed list. The phase cap below still applies
            // to whichever list survives.
            appOpenAdUnitList = AutomationData.instance.getAdUnitConfig("APP_OPEN", false).ifEmpty { appOpenAdUnitList }
            Logger2.d("Automation:", "ab infra APP OPEN config after automation change = $appOpenAdUnitList")
        }

        // take(max) keeps the leading entries of the list. With max 1 only the first unit
        // survives, and with max 0 the stored list is empty.
        if (max == -1) {
            AdmonMediation.instance.mediation.mediationData.appOpenAdUnit = appOpenAdUnitList
        } else {
            AdmonMediation.instance.mediation.mediationData.appOpenAdUnit = appOpenAdUnitList!!.take(max)
        }
    }


    /**
     * Resolves the banner list by falling back from the most specific tier to the least: the DT
     * list for a *_dt type, then the plain list for the same cohort, then the default list, then
     * the single GameConfig unit. Each fallback rewrites bannerUserType so it names the tier that
     * actually supplied the list.
     */
    fun updateBannerAdUnitConfig(featureController: FeatureController) {
        if (!AdmonMediation.instance.admonConfig.mediationBannerEnabled())
            return
        Logger2.d("Config:", "MediationConfig: updateBannerAdUnitConfig")
        val tBannerVariant = AdmonMediation.instance.mediation.mediationData.userConfig.bannerVariant
        var bannerAdUnitList: List<String>? = null
        // Types outside these cases, such as "d", match nothing and go straight to the default
        // list below.
        when (AdmonMediation.instance.mediation.mediationData.userConfig.bannerUserType) {
            "bd", "bd_dt" -> {
                if (AdmonMediation.instance.mediation.mediationData.userConfig.bannerUserType == "bd_dt")
                    bannerAdUnitList = filterValidAdUnits(remoteConfig!!.bannerConfig.getBaseDefaultDTConfig(tBannerVariant))
                // Reached directly for "bd", or for "bd_dt" when its DT list was rejected. In the
                // latter case the type is downgraded to "bd" before the base-default list is
                // tried.
                if (bannerAdUnitList == null) {
                    AdmonMediation.instance.mediation.mediationData.bannerUserType = "bd"
                    bannerAdUnitList = filterValidAdUnits(remoteConfig!!.bannerConfig.getBaseDefaultConfig(tBannerVariant))
                }
            }

            "ec", "ec_dt" -> {
                if (AdmonMediation.instance.mediation.mediationData.userConfig.bannerUserType == "ec_dt")
                    bannerAdUnitList = filterValidAdUnits(remoteConfig!!.bannerConfig.getEarlyCohortDTConfig(tBannerVariant))
                if (bannerAdUnitList == null) {
                    AdmonMediation.instance.mediation.mediationData.bannerUserType = "ec"
                    bannerAdUnitList = filterValidAdUnits(remoteConfig!!.bannerConfig.getEarlyCohortConfig(tBannerVariant))
                }
            }

            "pc", "pc_dt" -> {
                if (AdmonMediation.instance.mediation.mediationData.userConfig.bannerUserType == "pc_dt")
                    bannerAdUnitList = filterValidAdUnits(remoteConfig!!.bannerConfig.getPriceCeilingDTConfig(tBannerVariant))
                if (bannerAdUnitList == null) {
                    AdmonMediation.instance.mediation.mediationData.bannerUserType = "pc"
                    bannerAdUnitList = filterValidAdUnits(remoteConfig!!.bannerConfig.getPriceCeilingConfig(tBannerVariant))
                }
            }

            "d_dt" -> {
                // "d_dt" has no plain cohort list to fall back to, so a rejected DT list drops
                // straight to the default tier and the type becomes "d".
                bannerAdUnitList = filterValidAdUnits(remoteConfig!!.bannerConfig.getDefaultDTConfig(tBannerVariant))
            }
        }
        // Every path above that produced null lands here, including an unmatched type. A null or
        // rejected default list is then replaced by the GameConfig unit in the next check.
        if (bannerAdUnitList == null) {
            AdmonMediation.instance.mediation.mediationData.bannerUserType = "d"
            bannerAdUnitList = filterValidAdUnits(remoteConfig!!.bannerConfig.getDefaultConfig(tBannerVariant))
        }
        if (!AdUtils.isValidList(bannerAdUnitList)) {
            bannerAdUnitList = mutableListOf(GameConfig.maxDefaultBannerAdUnit())
        }

        // Number of ad units kept in the current limited-init phase; -1 keeps all
        var max = -1
        if (AdmonMediation.instance.featureController.limitedAdTypesInit.isFeatureEnabled) {
            val cPhase = AdmonMediation.instance.featureController.limitedAdTypesInit.getCurrentPhase()
            // Banners are capped earlier than app open. Phases 1 and 2 keep one unit whatever the
            // phase-1 strength, and phase 3 or later keeps none.
            max = when {
                cPhase >= 3 ->
                    0
                cPhase >= 1 ->
                    1
                else ->
                    -1
            }
        }
        var keptCount: Int
        var droppedCount: Int
        // With a size-4 list, a cap of 3 and max 1, the counts are kept 1 and dropped 2. With no
        // limit, max is -1, so keptCount is -1 too.
        if (featureController.multipleBannerEligibility) {
            keptCount = minOf(max, featureController.multipleBannerMaxAdUnitCount)
            droppedCount = minOf(bannerAdUnitList!!.size, featureController.multipleBannerMaxAdUnitCount) - keptCount
        } else {
            keptCount = minOf(max, 1)
            droppedCount = 1 - keptCount
        }
        val trackO = AdmonMediation.instance.featureController.limitedAdTypesInit.trackO
        val trackS = AdmonMediation.instance.featureController.limitedAdTypesInit.trackS
        val keptTracking = "$keptCount@$tBannerVariant"
        val droppedTracking = "$droppedCount@$tBannerVariant"
        // Unlike app open, these counts are bounded by the multiple-banner cap, or by 1, rather
        // than by the raw list size.
        AdmonMediation.instance.mediation.track("ad_crashes_bounce", "banner", "selective_de_init", trackO, keptTracking, droppedTracking, trackS)
        if (AdmonMediation.instance.isAutomationRunning()) {
            Logger2.d("Automation:", "ab infra banner config = $bannerAdUnitList")
            bannerAdUnitList = AutomationData.instance.getAdUnitConfig("BANNER", featureController.multipleBannerEligibility).ifEmpty { bannerAdUnitList }
            Logger2.d("Automation:", "ab infra banner config after automation change = $bannerAdUnitList")
        }

        if (max == -1) {
            AdmonMediation.instance.mediation.mediationData.bannerAdUnit = bannerAdUnitList!!
        } else {
            AdmonMediation.instance.mediation.mediationData.bannerAdUnit = bannerAdUnitList!!.take(max)
        }
    }

    /**
     * Uses the same tiered fallback as banners, through the interstitial It* getters, with the
     * user type rewritten to the tier that supplied the list. An interstitial-specific phase cap
     * then trims the result.
     */
    fun updateInterstitialAdUnitConfig(featureController: FeatureController) {
        if (!AdmonMediation.instance.admonConfig.mediationInterstitialEnabled())
            return
        Logger2.d("Config:", "MediationConfig: updateInterstitialAdUnitConfig")
        val tInterstitialVariant = AdmonMediation.instance.mediation.mediationData.userConfig.interstitialVariant
        var interstitialAdUnitList: List<String>? = null
        when (AdmonMediation.instance.mediation.mediationData.userConfig.interstitialUserType) {
            "bd", "bd_dt" -> {
                if (AdmonMediation.instance.mediation.mediationData.userConfig.interstitialUserType == "bd_dt")
                    interstitialAdUnitList = filterValidAdUnits(remoteConfig!!.interstitialConfig.getItBaseDefaultDTConfig(tInterstitialVariant))
                if (interstitialAdUnitList == null) {
                    AdmonMediation.instance.mediation.mediationData.interstitialUserType = "bd"
                    interstitialAdUnitList = filterValidAdUnits(remoteConfig!!.interstitialConfig.getItBaseDefaultConfig(tInterstitialVariant))
                }
            }

            "ec", "ec_dt" -> {
                if (AdmonMediation.instance.mediation.mediationData.userConfig.interstitialUserType == "ec_dt")
                    interstitialAdUnitList = filterValidAdUnits(remoteConfig!!.interstitialConfig.getItEarlyCohortDTConfig(tInterstitialVariant))
                if (interstitialAdUnitList == null) {
                    AdmonMediation.instance.mediation.mediationData.interstitialUserType = "ec"
                    interstitialAdUnitList = filterValidAdUnits(remoteConfig!!.interstitialConfig.getItEarlyCohortConfig(tInterstitialVariant))
                }
            }

            "pc", "pc_dt" -> {
                if (AdmonMediation.instance.mediation.mediationData.userConfig.interstitialUserType == "pc_dt")
                    interstitialAdUnitList = filterValidAdUnits(remoteConfig!!.interstitialConfig.getItPriceCeilingDTConfig(tInterstitialVariant))
                if (interstitialAdUnitList == null) {
                    AdmonMediation.instance.mediation.mediationData.interstitialUserType = "pc"
                    interstitialAdUnitList = filterValidAdUnits(remoteConfig!!.interstitialConfig.getItPriceCeilingConfig(tInterstitialVariant))
                }
            }
            "d_dt" -> {
                interstitialAdUnitList = filterValidAdUnits(remoteConfig!!.interstitialConfig.getItDefaultDTConfig(tInterstitialVariant))
            }
        }
        if (interstitialAdUnitList == null) {
            AdmonMediation.instance.mediation.mediationData.interstitialUserType = "d"
            interstitialAdUnitList = filterValidAdUnits(remoteConfig!!.interstitialConfig.getItDefaultConfig(tInterstitialVariant))
        }
        if (!AdUtils.isValidList(interstitialAdUnitList)) {
            interstitialAdUnitList = mutableListOf(GameConfig.maxDefaultInterstitialAdUnit())
        }

        // Number of ad units kept in the current limited-init phase; -1 keeps all
        var max = -1
        if (AdmonMediation.instance.featureController.limitedAdTypesInit.isFeatureEnabled) {
            val cPhase = AdmonMediation.instance.featureController.limitedAdTypesInit.getCurrentPhase()
            // Interstitials follow the app open phase mapping: none from phase 4, and one unit
            // from phase 2 or from phase 1 at strength 2 or more.
            max = when {
                cPhase >= 4 ->
                    0
                (cPhase == 1 && AdmonMediation.instance.featureController.limitedAdTypesInit.getPhase1Strength() >= 2) || cPhase >= 2 ->
                    1
                else ->
                    -1
            }
        }
        var keptCount: Int
        var droppedCount: Int
        // When caching-v3 is off, at most one unit is counted. For example, with max 1 the event
        // reports 1 kept and 0 dropped, whatever the list size.
        if (featureController.getITCachingV3Eligibility()) {
            keptCount = minOf(max, featureController.getITCachingV3MaxAdUnitCount())
            droppedCount = minOf(interstitialAdUnitList!!.size, featureController.getITCachingV3MaxAdUnitCount()) - keptCount
        } else {
            keptCount = minOf(max, 1)
            droppedCount = 1 - keptCount
        }
        val trackO = AdmonMediation.instance.featureController.limitedAdTypesInit.trackO
        val trackS = AdmonMediation.instance.featureController.limitedAdTypesInit.trackS
        val keptTracking = "$keptCount@$tInterstitialVariant"
        val droppedTracking = "$droppedCount@$tInterstitialVariant"
        AdmonMediation.instance.mediation.track("ad_crashes_bounce", "interstitial", "selective_de_init", trackO, keptTracking, droppedTracking, trackS)
        if (AdmonMediation.instance.isAutomationRunning()) {
            Logger2.d("Automation:", "ab infra inter config = $interstitialAdUnitList")
            // The automation lookup receives the caching-v3 eligibility along with the
            // "INTERSTITIAL" key, and an empty answer keeps the computed list.
            interstitialAdUnitList = AutomationData.instance.getAdUnitConfig("INTERSTITIAL", featureController.getITCachingV3Eligibility()).ifEmpty { interstitialAdUnitList }
            Logger2.d("Automation:", "ab infra inter config after automation change = $interstitialAdUnitList")
        }

        if (max == -1) {
            AdmonMediation.instance.mediation.mediationData.interstitialAdUnit = interstitialAdUnitList!!
        } else {
            AdmonMediation.instance.mediation.mediationData.interstitialAdUnit = interstitialAdUnitList!!.take(max)
        }
    }

    /**
     * Uses applicationData.clientId as an index into the runtime array and lets remoteConfig parse
     * that element. With clientId 2 the array needs at least three elements. A shorter or invalid
     * array leaves remoteConfig unparsed.
     */
    fun updateMaxConfig(maxAdsList: JsonArray?) {
        Logger2.d("Config:", "MediationConfig: updateMaxConfig")
        // Any exception from the lookup or from parseJson is logged and swallowed, so updateConfig
        // still goes on to pick variants.
        try {
            if (AdUtils.isValidJSONArray(maxAdsList) && maxAdsList!!.size > AdmonMediation.instance.applicationData.clientId) {
                remoteConfig!!.parseJson(maxAdsList.get(AdmonMediation.instance.applicationData.clientId).jsonObject)
            }
        } catch (e: Exception) {
            Logger2.e("Config:", "MediationConfig: Could not parse client config", e)
        }
    }

    /**
     * Builds the rewarded-backfill list from the interstitial config's Rvb getters, keyed by the
     * video variant and the video user type. It runs only when interstitial mediation is enabled,
     * never rewrites the video user type and sends no tracking event.
     */
    fun updateRvBackfillAdUnitConfig() {
        if (!AdmonMediation.instance.admonConfig.mediationInterstitialEnabled())
            return
        Logger2.d("Config:", "MediationConfig: updateRvBackfillAdUnitConfig")
        val tRvbVariant = AdmonMediation.instance.mediation.mediationData.userConfig.videoVariant
        var rvBackfillAdUnitList: List<String>? = null
        // Only base-default, early-cohort and "d_dt" types have branches. Any other video type,
        // such as "d", falls to the default Rvb list below.
        when (AdmonMediation.instance.mediation.mediationData.userConfig.videoUserType) {
            "bd", "bd_dt" -> {
                if (AdmonMediation.instance.mediation.mediationData.userConfig.videoUserType == "bd_dt")
                    rvBackfillAdUnitList = filterValidAdUnits(remoteConfig!!.interstitialConfig.getRvbBaseDefaultDTConfig(tRvbVariant))
                if (rvBackfillAdUnitList == null) {
                    rvBackfillAdUnitList = filterValidAdUnits(remoteConfig!!.interstitialConfig.getRvbBaseDefaultConfig(tRvbVariant))
                }
            }

            "ec", "ec_dt" -> {
                if (AdmonMediation.instance.mediation.mediationData.userConfig.videoUserType == "ec_dt")
                    rvBackfillAdUnitList = filterValidAdUnits(remoteConfig!!.interstitialConfig.getRvbEarlyCohortDTConfig(tRvbVariant))
                if (rvBackfillAdUnitList == null) {
                    rvBackfillAdUnitList = filterValidAdUnits(remoteConfig!!.interstitialConfig.getRvbEarlyCohortConfig(tRvbVariant))
                }
            }

            "d_dt" -> {
                rvBackfillAdUnitList = filterValidAdUnits(remoteConfig!!.interstitialConfig.getRvbDefaultDTConfig(tRvbVariant))
            }
        }
        if (rvBackfillAdUnitList == null) {
            rvBackfillAdUnitList = filterValidAdUnits(remoteConfig!!.interstitialConfig.getRvbDefaultConfig(tRvbVariant))
        }
        if (!AdUtils.isValidList(rvBackfillAdUnitList)) {
            rvBackfillAdUnitList = mutableListOf(GameConfig.maxDefaultRvBackfillAdUnit())
        }

        // Number of ad units kept in the current limited-init phase; -1 keeps all
        var max = -1
        if (AdmonMediation.instance.featureController.limitedAdTypesInit.isFeatureEnabled) {
            val cPhase = AdmonMediation.instance.featureController.limitedAdTypesInit.getCurrentPhase()
            // Backfill is dropped entirely rather than trimmed. Phase 1 at strength 3 or more, or
            // any phase from 2, sets the cap to 0 and stores an empty list. Otherwise every unit
            // is kept.
            max = when {
                (cPhase == 1 && AdmonMediation.instance.featureController.limitedAdTypesInit.getPhase1Strength() >= 3) || cPhase >= 2 ->
                    0
                else ->
                    -1
            }
        }

        if (AdmonMediation.instance.isAutomationRunning()) {
            Logger2.d("Automation:", "ab infra rv backfill config = $rvBackfillAdUnitList")
            // The automation override uses the "RV_BACKFILL" key, and an empty answer keeps the
            // computed list.
            rvBackfillAdUnitList = AutomationData.instance.getAdUnitConfig("RV_BACKFILL", false).ifEmpty { rvBackfillAdUnitList }
            Logger2.d("Automation:", "ab infra rv backfill config after automation change = $rvBackfillAdUnitList")
        }

        if (max == -1) {
            AdmonMediation.instance.mediation.mediationData.rvBackfillAdUnit = rvBackfillAdUnitList!!
        } else {
            AdmonMediation.instance.mediation.mediationData.rvBackfillAdUnit = rvBackfillAdUnitList!!.take(max)
        }
    }

    /**
     * For each format, a positive variant falls back to 0 when its minimum build is -1 or newer
     * than the running build. For example, variant 2 with minimum build 150 becomes 0 on build 140
     * and stays on build 150. Variant 0 is never checked, so it applies on every build.
     */
    fun updateUserVariant() {
        Logger2.d("Config:", "MediationConfig: updateUserVariant")

        val buildNumber = AdmonMediation.instance.applicationData.buildNumber
        //Banner
        val tBannerVariant = AdmonMediation.instance.mediation.mediationData.userConfig.bannerVariant
        val minBuildNum = remoteConfig!!.bannerConfig.getBuildNum(tBannerVariant)
        Logger2.d("Feature:", "Banner: VarMinBuild: $minBuildNum , BuildNumber: $buildNumber")
        if (tBannerVariant > 0 && (minBuildNum == -1 || minBuildNum > buildNumber)) {
            AdmonMediation.instance.mediation.mediationData.bannerVariant = 0
        }
        //Interstitial
        val tInterstitialVariant = AdmonMediation.instance.mediation.mediationData.userConfig.interstitialVariant
        val minBuildNumInter = remoteConfig!!.interstitialConfig.getBuildNum(tInterstitialVariant)
        Logger2.d("Feature:", "Interstitial: VarMinBuild: $minBuildNumInter , BuildNumber: $buildNumber")
        if (tInterstitialVariant > 0 && (minBuildNumInter == -1 || minBuildNumInter > buildNumber)) {
            AdmonMediation.instance.mediation.mediationData.interstitialVariant = 0
        }
        //Video
        val tVideoVariant = AdmonMediation.instance.mediation.mediationData.userConfig.videoVariant
        val minBuildNumVideo = remoteConfig!!.videoConfig.getBuildNum(tVideoVariant)
        Logger2.d("Feature:", "Rewarded: VarMinBuild: $minBuildNumVideo , BuildNumber: $buildNumber")
        if (tVideoVariant > 0 && (minBuildNumVideo == -1 || minBuildNumVideo > buildNumber)) {
            AdmonMediation.instance.mediation.mediationData.videoVariant = 0
        }
        //AppOpen
        val tAppOpenVariant = AdmonMediation.instance.mediation.mediationData.userConfig.appOpenVariant
        val minBuildNumAppOpen = remoteConfig!!.appOpenConfig.getBuildNum(tAppOpenVariant)
        Logger2.d("Feature:", "AppOpen: VarMinBuild: $minBuildNumAppOpen , BuildNumber: $buildNumber")
        if (tAppOpenVariant > 0 && (minBuildNumAppOpen == -1 || minBuildNumAppOpen > buildNumber)) {
            AdmonMediation.instance.mediation.mediationData.appOpenVariant = 0
        }
    }

    /**
     * Uses the same tiered fallback as banners, but for rewarded video and without price-ceiling
     * tiers. If no valid list is found, the built-in fallback holds two GameConfig units rather
     * than one.
     */
    fun updateVideoAdUnitConfig() {
        if (!AdmonMediation.instance.admonConfig.mediationRewardedVideoEnabled())
            return
        Logger2.d("Config:", "MediationConfig: updateVideoAdUnitConfig")
        val tVideoVariant = AdmonMediation.instance.mediation.mediationData.userConfig.videoVariant
        var videAdUnitList: List<String>? = null
        when (AdmonMediation.instance.mediation.mediationData.userConfig.videoUserType) {
            "bd", "bd_dt" -> {
                if (AdmonMediation.instance.mediation.mediationData.userConfig.videoUserType == "bd_dt")
                    videAdUnitList = filterValidAdUnits(remoteConfig!!.videoConfig.getBaseDefaultDTConfig(tVideoVariant))
                if (videAdUnitList == null) {
                    AdmonMediation.instance.mediation.mediationData.videoUserType = "bd"
                    videAdUnitList = filterValidAdUnits(remoteConfig!!.videoConfig.getBaseDefaultConfig(tVideoVariant))
                }
            }

            "ec", "ec_dt" -> {
                if (AdmonMediation.instance.mediation.mediationData.userConfig.videoUserType == "ec_dt")
                    videAdUnitList = filterValidAdUnits(remoteConfig!!.videoConfig.getEarlyCohortDTConfig(tVideoVariant))
                if (videAdUnitList == null) {
                    AdmonMediation.instance.mediation.mediationData.videoUserType = "ec"
                    videAdUnitList = filterValidAdUnits(remoteConfig!!.videoConfig.getEarlyCohortConfig(tVideoVariant))
                }
            }
            "d_dt" -> {
                videAdUnitList = filterValidAdUnits(remoteConfig!!.videoConfig.getDefaultDTConfig(tVideoVariant))
            }
        }
        if (videAdUnitList == null) {
            AdmonMediation.instance.mediation.mediationData.videoUserType = "d"
            videAdUnitList = filterValidAdUnits(remoteConfig!!.videoConfig.getDefaultConfig(tVideoVariant))
        }
        if (!AdUtils.isValidList(videAdUnitList)) {
            videAdUnitList = mutableListOf(GameConfig.maxDefaultRewardedVideo1AdUnit(), GameConfig.maxDefaultRewardedVideo2AdUnit())
        }

        // Number of ad units kept in the current limited-init phase; -1 keeps all
        var max = -1
        if (AdmonMediation.instance.featureController.limitedAdTypesInit.isFeatureEnabled) {
            val cPhase = AdmonMediation.instance.featureController.limitedAdTypesInit.getCurrentPhase()
            // Video is never capped to zero. From phase 2, or from phase 1 at strength 2 or more,
            // only the first unit is kept. Otherwise all units stay.
            max = when {
                (cPhase == 1 && AdmonMediation.instance.featureController.limitedAdTypesInit.getPhase1Strength() >= 2) || cPhase >= 2 ->
                    1
                else ->
                    -1
            }
        }
        val trackO = AdmonMediation.instance.featureController.limitedAdTypesInit.trackO
        val trackS = AdmonMediation.instance.featureController.limitedAdTypesInit.trackS
        val keptTracking = "$max@$tVideoVariant"
        // Example: with the two built-in units, max 1 and variant 0, the event gets "1@0" kept and
        // "1@0" dropped.
        val droppedTracking = "${(videAdUnitList!!.size - max)}@$tVideoVariant"
        AdmonMediation.instance.mediation.track("ad_crashes_bounce", "w2e", "selective_de_init", trackO, keptTracking, droppedTracking, trackS)
        if (AdmonMediation.instance.isAutomationRunning()) {
            Logger2.d("Automation:", "ab infra video config = $videAdUnitList")
            // One "VIDEO_1" automation key replaces the whole video list, including any second
            // unit.
            videAdUnitList = AutomationData.instance.getAdUnitConfig("VIDEO_1", false).ifEmpty { videAdUnitList }
            Logger2.d("Automation:", "ab infra video config after automation change = $videAdUnitList")
        }

        if (max == -1) {
            AdmonMediation.instance.mediation.mediationData.videoAdUnit = videAdUnitList
        } else {
            AdmonMediation.instance.mediation.mediationData.videoAdUnit = videAdUnitList.take(max)
        }
    }

    /**
     * Returns null when AdUtils.isValidList rejects the input; every update method treats that
     * null as the signal to try the next tier. Otherwise it returns the list with its null entries
     * removed.
     */
    fun filterValidAdUnits(list: List<String?>?): List<String>? {
        return when {
            !AdUtils.isValidList(list) -> {
                null
            }
            else -> {
                list.filterNotNull()
            }
        }
    }

    /**
     * First half of the refresh: loads remote config for this client, then picks and build-checks
     * the variants. It must run before updateSessionConfig, which nulls remoteConfig after use.
     */
    fun updateConfig(configDownloadManager: ConfigDownloadManager) {
        Logger2.d("Config:", "MediationConfig: updateConfig")

        updateMaxConfig(configDownloadManager.getRuntimeArray("maxAds"))
        checkAndUpdateAllVariants()
    }

    /**
     * Second half of the refresh: sets user types, then the ad unit lists that depend on them,
     * logs the final picks and passes userConfig to ConfigHealth. A null controller skips
     * everything, including the clearing of remoteConfig.
     */
    fun updateSessionConfig(featureController: FeatureController?) {
        if (featureController == null)
            return
        checkAndUpdateUserType(featureController)
        updateAdUnitConfig(featureController)
        Logger2.d("Config:", "MediationConfig: Config Selected: bannerVariant: ${AdmonMediation.instance.mediation.mediationData.userConfig.bannerVariant}, bannerUserType: ${AdmonMediation.instance.mediation.mediationData.userConfig.bannerUserType}")
        Logger2.d("Config:", "MediationConfig: Config Selected: interstitialVariant: ${AdmonMediation.instance.mediation.mediationData.userConfig.interstitialVariant}, interstitialUserType: ${AdmonMediation.instance.mediation.mediationData.userConfig.interstitialUserType}")
        Logger2.d("Config:", "MediationConfig: Config Selected: videoVariant: ${AdmonMediation.instance.mediation.mediationData.userConfig.videoVariant}, videoUserType: ${AdmonMediation.instance.mediation.mediationData.userConfig.videoUserType}")
        Logger2.d("Config:", "MediationConfig: Config Selected: appOpenVariant: ${AdmonMediation.instance.mediation.mediationData.userConfig.appOpenVariant}, appOpenUserType: ${AdmonMediation.instance.mediation.mediationData.userConfig.appOpenUserType}")

        // After this, a later updateConfig call has its NullPointerException inside
        // updateMaxConfig caught and logged. The NullPointerException from updateUserVariant then
        // propagates, as it does for any user-type or ad-unit method, until a new Config is
        // assigned.
        remoteConfig = null
        ConfigHealth.checkConfigOpted(AdmonMediation.instance.mediation.mediationData.userConfig)
    }
}
