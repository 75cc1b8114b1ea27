/*
 * Looks up game-specific config strings for the current game ID in the platform's table in
 * AdGameConfig. Each public accessor looks up one fixed key through getConfigValue, and the two
 * puzzle accessors also split the value on colons. Failed lookups are logged and yield an empty
 * string rather than null or an exception.
 */
package app.net2

import ad.game.config.AdGameConfig
import admon.mediation.AdmonMediation

object GameConfig {

    private fun getConfigValue(key: String): String {
        // The platform picks the Android or iOS table and the game ID picks the map inside it, so
        // a game missing from one platform's table fails only on that platform.
        val configMap = if (AdUtils.isAndroid) {
            AdGameConfig.androidConfigs[AdmonMediation.getInstance().admonConfig.gameId()]
        } else {
            AdGameConfig.iosConfigs[AdmonMediation.getInstance().admonConfig.gameId()]
        }

        if (!AdUtils.isValidMap(configMap)) {
            Logger2.e("Util:", "GameSpecificUtil: Invalid Game ID. gid - " + AdmonMediation.getInstance().admonConfig.gameId())
            return ""
        }

        // The containsKey check lets a missing key be logged; after it, the elvis still covers the
        // nullable result of the map lookup.
        if (!configMap!!.containsKey(key)) {
            Logger2.e("Util:", "GameSpecificUtil: Key not found for Game ID. key - $key")
            return ""
        }
        return configMap[key] ?: ""
    }

    fun audioAdUi(): String {
        return getConfigValue("AUDIO_AD_UI")
    }

    fun staEligiblePuzzleScreens(): List<String> {
        val data = getConfigValue("STA_ELIGIBLE_PUZZLE_SCREENS")
        // A colon-separated value such as "a:b" becomes ["a", "b"]; a value that
        // AdUtils.isValidString rejects gives an empty list instead of being split.
        return if (AdUtils.isValidString(data)) {
            data.split(":")
        } else {
            emptyList()
        }
    }

    fun staEligiblePuzzleTypes(): List<String> {
        val data = getConfigValue("STA_ELIGIBLE_PUZZLE_TYPES")
        return if (AdUtils.isValidString(data)) {
            data.split(":")
        } else {
            emptyList()
        }
    }

    fun adInfraVideoRuntimeKey(): String {
        return getConfigValue("AD_INFRA_VIDEO_RUNTIME_KEY")
    }

    fun adInfraVideoCohort(): String {
        return getConfigValue("AD_INFRA_VIDEO_COHORT")
    }

    fun adInfraVideoLat(): String {
        return getConfigValue("AD_INFRA_VIDEO_LAT")
    }

    /**
     * This accessor and the ones below return the empty string when the key or the game is
     * missing, so an unset value looks the same as an empty one.
     */
    fun maxAppKey(): String {
        return getConfigValue("APPLOVIN_MAX_APP_KEY")
    }

    fun maxApsAppId(): String {
        return getConfigValue("APS_APP_ID")
    }

    fun maxApsBannerPhoneSlotId(): String {
        return getConfigValue("APS_BANNER_PHONE_SLOT_ID")
    }

    fun maxDefaultAppOpenAdUnit(): String {
        return getConfigValue("APPLOVIN_MAX_APP_OPEN")
    }

    fun maxApsBannerTabletSlotId(): String {
        return getConfigValue("APS_BANNER_TABLET_SLOT_ID")
    }

    fun maxApsVideoInterstitialSlotId(): String {
        return getConfigValue("APS_VIDEO_INTERSTITIAL_SLOT_ID")
    }

    fun maxDefaultBannerAdUnit(): String {
        return getConfigValue("APPLOVIN_MAX_BANNER")
    }

    fun maxApsRewardedVideoSlotId(): String {
        return getConfigValue("APS_REWARDED_VIDEO_SLOT_ID")
    }

    fun maxDefaultInterstitialAdUnit(): String {
        return getConfigValue("APPLOVIN_MAX_INTERSTITIAL")
    }

    fun maxDefaultRewardedVideo1AdUnit(): String {
        return getConfigValue("APPLOVIN_MAX_VIDEO_1")
    }

    fun maxDefaultRewardedVideo2AdUnit(): String {
        return getConfigValue("APPLOVIN_MAX_VIDEO_2")
    }

    fun maxDefaultRvBackfillAdUnit(): String {
        return getConfigValue("APPLOVIN_MAX_RV_BACKFILL")
    }

    fun evtaVioApiKey(): String {
        return getConfigValue("EVTAVIO_API_KEY")
    }

    fun gameConfigString(): String {
        return getConfigValue("CONFIG_NAME")
    }

    fun oblatecAppKey(): String {
        return getConfigValue("OBLATEC_APP_KEY")
    }

    fun oblatecPlacementIdProd(): String {
        return getConfigValue("OBLATEC_ICON_AD_PLACEMENT_ID_PROD")
    }

    fun oblatecRewardedPlacementId(): String {
        return getConfigValue("OBLATEC_REWARDED_AD_PLACEMENT_ID")
    }

    fun oblatecPlacementIdStaging(): String {
        return getConfigValue("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING")
    }
}
