/*
 * Decides, per ad format, whether APS bidding is on, and starts the APS SDK once when any format
 * is on. init() reads three runtime config values through parseVariants, each an
 * underscore-separated list of variant numbers. A format is turned on when its DecisionMaker
 * controller's current variant is in that list. The three flags and initDone are the shared state
 * here, and the bid classes check ApsManager.instance.initDone before they request any bid. Only a
 * successful pass through init() sets initDone, and the registration itself is handed to
 * ApsPlatform.
 */
package aps

import ads.decision.DecisionMaker
import admon.mediation.AdmonMediation
import app.net2.AdUtils
import app.net2.GameConfig
import app.net2.Logger2

class ApsManager {
    /**
     * Becomes true once ApsPlatform.initAPSPlatform has been called, not when registration
     * finishes on the UI thread, and it is never reset.
     */
    var initDone = false
        private set

    private var bannerEnabled = false
    fun isAmazonBannerAdsEnabled(): Boolean = bannerEnabled

    private var interstitialEnabled = false
    fun isAmazonVIAdsEnabled(): Boolean = interstitialEnabled

    private var rewardedEnabled = false
    fun isAmazonRVAdsEnabled(): Boolean = rewardedEnabled

    /**
     * Reads a runtime value and returns its numbers: for example, "2_5_x" gives [2, 5], and the
     * exception for "x" is logged. An empty value, "null", "-1", a value failing
     * AdUtils.isValidString, or any exception while reading yields an empty list, which enables
     * nothing.
     */
    private fun parseVariants(key: String): List<Int> {
        val list = ArrayList<Int>()
        try {
            val runtimeData = AdmonMediation.getInstance().admonConfig.getRuntime(key)
            if (runtimeData.isNotEmpty() && runtimeData != "null" && runtimeData != "-1" && AdUtils.isValidString(runtimeData)
            ) {
                Logger2.d("BelvaVo:", "maxAPS: Checking runtime data for $key: $runtimeData")
                val split = runtimeData.split("_")
                if (split.isNotEmpty()) {
                    for (item in split) {
                        try {
                            list.add(item.toInt())
                        } catch (e: NumberFormatException) {
                            AdmonMediation.getInstance().admonConfig.logException(e)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
        return list
    }

    /**
     * Each flag is only ever set to true here and never back to false, so repeated calls can add
     * formats but not remove them. For example, a banner controller variant of 3 with a runtime
     * value of "1_3" enables banner.
     */
    private fun loadVariantFlags() {
        val bannerVariant = DecisionMaker.getInstance().bannerController.variant
        val interstitialVariant = DecisionMaker.getInstance().interstitialController.variant
        val rewardedVariant = DecisionMaker.getInstance().rewardedController.variant
        val bannerKey = "aapsev_bn_psg"
        val bannerVariants = parseVariants(bannerKey)
        if (bannerVariants.contains(bannerVariant)) {
            bannerEnabled = true
        }
        val interstitialKey = "aapsev_it_psg"
        val interstitialVariants = parseVariants(interstitialKey)
        if (interstitialVariants.contains(interstitialVariant)) {
            interstitialEnabled = true
        }
        val rewardedKey = "aapsev_rv_psg"
        val rewardedVariants = parseVariants(rewardedKey)
        if (rewardedVariants.contains(rewardedVariant)) {
            rewardedEnabled = true
        }
        Logger2.d("BelvaVo:", "maxAPS: bannerStatus: $bannerEnabled")
        Logger2.d("BelvaVo:", "maxAPS: InterstitialStatus: $interstitialEnabled")
        Logger2.d("BelvaVo:", "maxAPS: w2eStatus: $rewardedEnabled")
    }

    /**
     * Returns at once after a successful init. When no format is enabled, or the app ID is empty,
     * initDone stays false, so a later call reads the runtime values again.
     */
    fun init() {
        if (initDone) {
            return
        }
        try {
            loadVariantFlags()
            Logger2.d(
                "BelvaVo:",
                "maxAPS: Runtimes Loaded - BN: $bannerEnabled, IT: $interstitialEnabled, W2E: $rewardedEnabled"
            )

            // Only init APS if at least one adType is enabled
            if (bannerEnabled || interstitialEnabled || rewardedEnabled) {
                val gameId: Int = AdmonMediation.getInstance().admonConfig.gameId()
                val apsAppId = GameConfig.maxApsAppId()
                // An empty app ID skips registration and leaves initDone false.
                if (apsAppId.isEmpty()) {
                    Logger2.d("BelvaVo:", "maxAPS: ApsAppId is null for gameId: $gameId, returning..")
                    return
                }
                Logger2.d("BelvaVo:", "maxAPS: Initializing APS with AppId: $apsAppId for gameId: $gameId")
                ApsPlatform.initAPSPlatform(apsAppId)
                // Set right after the call whether or not initAPSPlatform found an activity,
                // because that method returns quietly when there is none.
                initDone = true
                Logger2.d("BelvaVo:", "maxAPS: APS SDK init done successfully")
            } else {
                Logger2.d("BelvaVo:", "maxAPS: No adTypes Enabled for APS, skipping init")
            }

        } catch (e: Exception) {
            // Any exception, including one from the config reads, is logged and leaves initDone
            // false.
            Logger2.d("BelvaVo:", "maxAPS: APS init failed with exception: ${e.message}")
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    companion object {
        /**
         * Created lazily on first access to instance, so every caller shares this one object and
         * its flags.
         */
        private var singleton: ApsManager? = null
        val instance: ApsManager
            get() {
                if (singleton == null) {
                    singleton = ApsManager()
                }
                return singleton!!
            }
    }
}
