package adconfig

import app.config2.ConfigList
import app.config2.ConfigList2
import app.config2.ExtendedConfigList
import app.config2.RegionalConfigList
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray

/**
 * One client's MAX config: per ad type, a list of variants (indexed by the experiment variant),
 * each with its order of user types, build number and ad-unit lists.
 * Keys: "banner", "interstitial" (with the RV-backfill lists), "video", "appOpen".
 */
class Config {
    val bannerConfig = ExtendedConfigList()
    val interstitialConfig = RegionalConfigList()
    val videoConfig = ConfigList2()
    val appOpenConfig = ConfigList()

    fun parseJson(data: JsonObject) {
        data["banner"]?.let { bannerConfig.parseJson(it.jsonArray) }
        data["interstitial"]?.let { interstitialConfig.parseJson(it.jsonArray) }
        data["video"]?.let { videoConfig.parseJson(it.jsonArray) }
        data["appOpen"]?.let { appOpenConfig.parseJson(it.jsonArray) }
    }
}
