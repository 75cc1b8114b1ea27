/*
 * Parses one colon-separated runtime string into per-ad-type flow switches, and fills three
 * WaterfallRuntimeParams objects (banner, interstitial and rewarded) from paired remote runtime
 * values. loadCustomAdapterRuntimes is the entry point: it first refreshes the three parameter
 * objects, then parses the switches. The getFlowToUse methods match a requested type against the
 * external switch strings. The getExternalFlow getters map ad type 1, 2 and 3 to the interstitial,
 * banner and rewarded parameters, and return the WaterfallRuntimeParams initial values for any
 * other type. All state lives in mutable fields that later loads overwrite.
 */
package customadapter.config

import admon.mediation.AdmonMediation
import app.health.FeatureHealth
import app.net2.AdUtils
import app.net2.Logger2

class CustomAdapterRuntimeConfig {

    /**
     * Raw switch strings taken from the colon-separated input; they stay empty until a parse
     * succeeds, and an input that is too short leaves them unchanged.
     */
    var internalFlowSwitchBanner: String = ""
    var internalFlowSwitchInterstitial: String = ""
    var internalFlowSwitchRewarded: String = ""

    /**
     * Underscore-separated lists of integers that the getFlowToUse methods match against a
     * requested type; an empty string turns the external flow off for that ad type.
     */
    var externalFlowSwitchBanner: String = ""
    var externalFlowSwitchInterstitial: String = ""
    var externalFlowSwitchRewarded: String = ""

    /**
     * Each object is created once and refilled in place by every loadExternalFlowRuntimes call, so
     * a call that applies no segment leaves earlier values in place.
     */
    val bannerRuntimeParams: WaterfallRuntimeParams = WaterfallRuntimeParams()
    val interstitialRuntimeParams: WaterfallRuntimeParams = WaterfallRuntimeParams()
    val rewardedRuntimeParams: WaterfallRuntimeParams = WaterfallRuntimeParams()

    /**
     * Refreshes the waterfall parameters first and only then parses the flow switches. The
     * parameter refresh runs even when inputRuntime is null or empty, and in that case the
     * switches keep their previous values.
     */
    fun loadCustomAdapterRuntimes(inputRuntime: String?, _bannerPlacementId: Int,
                                  _interstitialPlacementId: Int, _rewardedPlacementId: Int) {

        loadExternalFlowRuntimes(_bannerPlacementId, _interstitialPlacementId, _rewardedPlacementId)

        if (inputRuntime?.isNotEmpty() == true) {

            try {
                // With input "1:1:1:2_3:0:0" and isBelvaVoEnabled false, the internal switches
                // become "1", "1" and "1", and the external ones become "2_3", "0" and "0". An
                // input with fewer than six fields returns before anything is assigned.
                val inputSplits = inputRuntime.split(":")
                if (inputSplits.size < 6) return

                this.internalFlowSwitchBanner       = inputSplits[0]
                this.internalFlowSwitchInterstitial = inputSplits[1]
                this.internalFlowSwitchRewarded     = inputSplits[2]

                // When isBelvaVoEnabled is true, the external switches come from fields 6 to 8
                // instead of 3 to 5, and an input of six to eight fields leaves them unchanged.
                if (AdmonMediation.getInstance().mediation.isBelvaVoEnabled) {
                    if (inputSplits.size >= 9) {
                        this.externalFlowSwitchBanner = inputSplits[6]
                        this.externalFlowSwitchInterstitial = inputSplits[7]
                        this.externalFlowSwitchRewarded = inputSplits[8]
                    }
                } else {
                    this.externalFlowSwitchBanner = inputSplits[3]
                    this.externalFlowSwitchInterstitial = inputSplits[4]
                    this.externalFlowSwitchRewarded = inputSplits[5]
                }


                Logger2.d("Debug:",
                    "mediation log: max: customAdapter: flow switches loadRuntimes:" +
                            " externalFlowSwitchBanner: " + this.externalFlowSwitchBanner)
                Logger2.d("Debug:",
                    "mediation log: max: customAdapter: flow switches loadRuntimes:" +
                            " externalFlowSwitchInterstitial: " + this.externalFlowSwitchInterstitial)
                Logger2.d("Debug:",
                    "mediation log: max: customAdapter: flow switches loadRuntimes:" +
                            " externalFlowSwitchRewarded: " + this.externalFlowSwitchRewarded)

            } catch (cuz: Exception) {
                // Parse errors are reported through the mediation config rather than thrown, so
                // the caller sees no difference between a failed parse and an input too short to
                // use.
                AdmonMediation.getInstance().getAdmonConfig().logException(
                    Exception(
                        "mediation log: max: customAdapter: error in " +
                                "parsing runtimes for flow switches: $cuz"
                    )
                )
            }
        }
    }

    /**
     * Each ad type reads a "cont" and a "var" runtime and joins them with "##". This means
     * WaterfallRuntimeParams.loadRuntimes always sees at least two segments, and it tries the
     * "cont" segment first.
     */
    fun loadExternalFlowRuntimes(_bannerPlacementId: Int, _interstitialPlacementId: Int,
                                 _rewardedPlacementId: Int) {
        val inputRuntimeBanner: String = AdmonMediation.getInstance().getAdmonConfig().getRuntime(
            "admon_eca_banner_cont") + "##" +
                AdmonMediation.getInstance().getAdmonConfig().getRuntime("admon_eca_banner_var")

        val bannerLoaded = bannerRuntimeParams.loadRuntimes(inputRuntimeBanner, _bannerPlacementId)
        // The health check gets the identifier for type 2, which matches the banner branch of the
        // getters below, along with the load result, the raw input and the resulting parameters.
        FeatureHealth.checkRuntime("CustomAdapter_" + AdUtils.getIdentifierForAdType(2),
            bannerLoaded,
            inputRuntimeBanner, bannerRuntimeParams.toString())

        val inputRuntimeInterstitial: String = AdmonMediation.getInstance().getAdmonConfig().getRuntime(
            "admon_eca_inter_cont") + "##" +
                AdmonMediation.getInstance().getAdmonConfig().getRuntime("admon_eca_inter_var")

        val interstitialLoaded = interstitialRuntimeParams.loadRuntimes(inputRuntimeInterstitial, _interstitialPlacementId)
        FeatureHealth.checkRuntime("CustomAdapter_" + AdUtils.getIdentifierForAdType(1),
            interstitialLoaded,
            inputRuntimeInterstitial, interstitialRuntimeParams.toString())

        val inputRuntimeRewarded: String = AdmonMediation.getInstance().getAdmonConfig().getRuntime(
            "admon_eca_w2e_cont") + "##" +
                AdmonMediation.getInstance().getAdmonConfig().getRuntime("admon_eca_w2e_var")

        val rewardedLoaded = rewardedRuntimeParams.loadRuntimes(inputRuntimeRewarded, _rewardedPlacementId)
        FeatureHealth.checkRuntime("CustomAdapter_" + AdUtils.getIdentifierForAdType(3),
            rewardedLoaded,
            inputRuntimeRewarded, rewardedRuntimeParams.toString())
    }

    /**
     * Returns "external_flow" when adType appears in the banner switch list, and an empty string
     * otherwise. For "2_5", adType 5 matches and adType 3 does not; non-numeric entries such as
     * "x" are skipped by toIntOrNull.
     */
    fun getFlowToUseForBanners(adType: Int): String {
        if (externalFlowSwitchBanner.isNotEmpty()) {
            val externalFlowBannerSwitches: List<String> = externalFlowSwitchBanner.split("_")
            for (switchItem in externalFlowBannerSwitches) {
                val switchVal: Int? = switchItem.toIntOrNull()
                if (switchVal != null && switchVal == adType) return "external_flow"
            }
        }

        return ""
    }

    /**
     * Uses the same matching as the banner method, applied to the interstitial switch list.
     */
    fun getFlowToUseForInterstitials(adType: Int): String {
        if (externalFlowSwitchInterstitial.isNotEmpty()) {
            val externalFlowInterstitialSwitches: List<String> = externalFlowSwitchInterstitial.split("_")
            for (switchItem in externalFlowInterstitialSwitches) {
                val switchVal: Int? = switchItem.toIntOrNull()
                if (switchVal != null && switchVal == adType) return "external_flow"
            }
        }

        return ""
    }

    /**
     * Uses the same matching, applied to the rewarded switch list.
     */
    fun getFlowToUseForRewarded(adType: Int): String {
        if (externalFlowSwitchRewarded.isNotEmpty()) {
            val externalFlowRewardedSwitches: List<String> = externalFlowSwitchRewarded.split("_")
            for (switchItem in externalFlowRewardedSwitches) {
                val switchVal: Int? = switchItem.toIntOrNull()
                if (switchVal != null && switchVal == adType) return "external_flow"
            }
        }

        return ""
    }

    /**
     * For any type other than 1, 2 or 3, this and the getters below return the same numbers as the
     * WaterfallRuntimeParams field initializers.
     */
    fun getExternalFlowTrackingSamplingRate(adType: Int): Double {
        return when (adType) {
            1 -> interstitialRuntimeParams.trackingSamplingRate
            2 -> bannerRuntimeParams.trackingSamplingRate
            3 -> rewardedRuntimeParams.trackingSamplingRate
            else -> 1.0
        }
    }

    fun getExternalFlowRestartOnCloseValue(adType: Int): Boolean {
        return when (adType) {
            1 -> interstitialRuntimeParams.restartOnClose
            2 -> bannerRuntimeParams.restartOnClose
            3 -> rewardedRuntimeParams.restartOnClose
            else -> false
        }
    }

    fun getExternalFlowNextLineRequestGap(adType: Int): Int {
        return when (adType) {
            1 -> interstitialRuntimeParams.nextLineRequestGap
            2 -> bannerRuntimeParams.nextLineRequestGap
            3 -> rewardedRuntimeParams.nextLineRequestGap
            else -> 5
        }
    }

    fun getExternalFlowMaxLiveRequest(adType: Int): Int {
        return when (adType) {
            1 -> interstitialRuntimeParams.maxLiveRequest
            2 -> bannerRuntimeParams.maxLiveRequest
            3 -> rewardedRuntimeParams.maxLiveRequest
            else -> 2
        }
    }

    fun getExternalFlowLoadedAdNotShownCount(adType: Int): Int {
        return when (adType) {
            1 -> interstitialRuntimeParams.loadedAdNotShownCount
            2 -> bannerRuntimeParams.loadedAdNotShownCount
            3 -> rewardedRuntimeParams.loadedAdNotShownCount
            else -> 4
        }
    }

    fun getExternalFlowWaterfallStartTimeGap(adType: Int): Int {
        return when (adType) {
            1 -> interstitialRuntimeParams.waterfallStartTimeGap
            2 -> bannerRuntimeParams.waterfallStartTimeGap
            3 -> rewardedRuntimeParams.waterfallStartTimeGap
            else -> 30
        }
    }

    fun getExternalFlowLoadedAdFlushTime(adType: Int): Int {
        return when (adType) {
            1 -> interstitialRuntimeParams.loadedAdFlushTime
            2 -> bannerRuntimeParams.loadedAdFlushTime
            3 -> rewardedRuntimeParams.loadedAdFlushTime
            else -> 3600
        }
    }

    fun getExternalFlowLoadSuccessIncrementValue(adType: Int): Int {
        return when (adType) {
            1 -> interstitialRuntimeParams.loadSuccessSentIncrementValue
            2 -> bannerRuntimeParams.loadSuccessSentIncrementValue
            3 -> rewardedRuntimeParams.loadSuccessSentIncrementValue
            else -> 0
        }
    }

    /**
     * -1.0 is what floorMultiplier holds until a segment supplies a two-part floor and ceiling
     * field.
     */
    fun getExternalFlowFloorMultiplier(adType: Int): Double {
        return when (adType) {
            1 -> interstitialRuntimeParams.floorMultiplier
            2 -> bannerRuntimeParams.floorMultiplier
            3 -> rewardedRuntimeParams.floorMultiplier
            else -> -1.0
        }
    }

    fun getExternalFlowCeilMultiplier(adType: Int): Double {
        return when (adType) {
            1 -> interstitialRuntimeParams.ceilMultiplier
            2 -> bannerRuntimeParams.ceilMultiplier
            3 -> rewardedRuntimeParams.ceilMultiplier
            else -> -1.0
        }
    }

    /**
     * Joins the six switch strings with "@". The waterfall parameters are left out, because their
     * own toString values go to the health checks separately.
     */
    override fun toString(): String {
        return  "internalFlowSwitchBanner=" + this.internalFlowSwitchBanner + "@" +
                "internalFlowSwitchInterstitial=" + this.internalFlowSwitchInterstitial + "@" +
                "internalFlowSwitchRewarded=" + this.internalFlowSwitchRewarded + "@" +
                "externalFlowSwitchBanner=" + this.externalFlowSwitchBanner + "@" +
                "externalFlowSwitchInterstitial=" + this.externalFlowSwitchInterstitial + "@" +
                "externalFlowSwitchRewarded=" + this.externalFlowSwitchRewarded
    }

}
