/*
 * Decides at construction whether Amazon bidding is enabled for banners, interstitials and
 * rewarded videos, and initializes the Amazon SDK on request. Each check reads a platform-specific
 * runtime key, parses it into variant numbers, asks FeatureEligibility whether the user qualifies,
 * and then requires the matching slot ids to be valid. A flag turns true only when every gate
 * passes, and the getters simply report those flags. initialize is independent of the checks and
 * completes SDK setup at most once.
 */
package ads.amazon

import admon.mediation.AdmonMediation
import app.net2.AdUtils
import app.net2.FeatureEligibility
import app.net2.GameConfig
import app.net2.Logger2

class AmazonFeatureFlags {
    /**
     * Becomes true only after initializeAmazon returns. A missing app id or an exception therefore
     * lets a later initialize call try again.
     */
    private var initialized = false

    private var bannerEligible = false
    private var interstitialEligible = false
    private var rewardedVideoEligible = false

    /**
     * No check ever sets a flag back to false. Calling checkFeatures again can enable a feature
     * but never disable one.
     */
    init {
        checkFeatures()
    }

    fun checkBannerFeature() {
        val runtimeConfig = AdmonMediation.getInstance().admonConfig
        // Android and iOS read separate runtime keys for the same feature.
        val key = if (AdUtils.isAndroid()) "aapsev_bn" else "aapsev_bn_ios"
        val runtime = runtimeConfig.getRuntime(key)
        if (!AdUtils.isValidString(runtime)) {
            return
        }

        // The runtime value is an underscore-separated list of variant numbers.
        val variants = runtime.split("_").map { it.toInt() }
        Logger2.d("Feature:", "Amazon: Banner: Runtime: $variants")

        if (!FeatureEligibility.isUserVariantEligible(2, variants)) {
            return
        }

        // Amazon specific conditions.
        if (!AdUtils.isValidString(GameConfig.maxApsBannerPhoneSlotId())
            || !AdUtils.isValidString(GameConfig.maxApsBannerTabletSlotId())
        ) {
            // Banners need both slot ids because getAmazonBannerBids chooses the phone or tablet
            // slot per device at request time.
            return
        }

        Logger2.d("Feature:", "Amazon: Banner: Feature Enabled")
        bannerEligible = true
    }

    fun checkInterstitialFeature() {
        val runtimeConfig = AdmonMediation.getInstance().admonConfig
        val key = if (AdUtils.isAndroid()) "aapsev_it" else "aapsev_it_ios"
        val runtime = runtimeConfig.getRuntime(key)
        if (!AdUtils.isValidString(runtime)) {
            return
        }

        // For example, "1_4" becomes [1, 4]. A non-numeric piece, such as the empty one in "1__4",
        // makes toInt throw NumberFormatException. Because checkFeatures runs from init, that
        // exception also escapes the constructor.
        val variants = runtime.split("_").map { it.toInt() }
        Logger2.d("Feature:", "Amazon: Interstitial: Runtime: $variants")

        if (!FeatureEligibility.isUserVariantEligible(1, variants)) {
            return
        }

        // Amazon specific conditions.
        if (!AdUtils.isValidString(GameConfig.maxApsVideoInterstitialSlotId())) {
            return
        }

        Logger2.d("Feature:", "Amazon: Interstitial: Feature Enabled")
        interstitialEligible = true
    }

    fun checkRewardedVideoFeature() {
        val runtimeConfig = AdmonMediation.getInstance().admonConfig
        val key = if (AdUtils.isAndroid()) "aapsev_rv" else "aapsev_rv_ios"
        val runtime = runtimeConfig.getRuntime(key)
        if (!AdUtils.isValidString(runtime)) {
            return
        }

        val variants = runtime.split("_").map { it.toInt() }
        Logger2.d("Feature:", "Amazon: Video: Runtime: $variants")

        if (!FeatureEligibility.isUserVariantEligible(3, variants)) {
            return
        }

        // Amazon specific conditions.
        if (!AdUtils.isValidString(GameConfig.maxApsRewardedVideoSlotId())) {
            return
        }

        Logger2.d("Feature:", "Amazon: Video: Feature Enabled")
        rewardedVideoEligible = true
    }

    fun checkFeatures() {
        checkBannerFeature();
        checkInterstitialFeature();
        checkRewardedVideoFeature();
    }

    fun initialize() {
        if (initialized) {
            return
        }
        val maxAppId = GameConfig.maxApsAppId()
        if (!AdUtils.isValidString(maxAppId)) {
            return
        }

        // Each !! throws NullPointerException if the decision maker or the MAX controller is not
        // set up yet, and initialized then stays false.
        AdmonMediation.getInstance().mediation.singleMediationDecisionMaker!!.maxController!!.maxPlatform.initializeAmazon(
            maxAppId
        )
        initialized = true
    }

    fun isBannerEligible(): Boolean {
        return bannerEligible
    }

    fun isInterstitialEligible(): Boolean {
        return interstitialEligible
    }

    fun isRewardedVideoEligible(): Boolean {
        return rewardedVideoEligible
    }
}
