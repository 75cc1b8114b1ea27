/*
 * Builds a placement list for each ad type from a JSON object keyed by "banner", "interstitial"
 * and "video". Each of those holds a map from underscore-joined ad type id lists to arrays of
 * placement strings. The constructor's ids pick which entry each type uses, through
 * loadPlacements, and the getters return the resulting lists. A list is empty when its type is
 * missing, has no matching key or fails to parse.
 */
package app.adapter.config

import admon.mediation.AdmonMediation
import app.net2.Logger2
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

class ExternalFlowConfig(jsonObject: JsonObject, bannerId: Int, interstitialId: Int, videoId: Int) {

    private var bannerConfig: List<PlacementInfo> = emptyList()
    private var interstitialConfig: List<PlacementInfo> = emptyList()
    private var videoConfig: List<PlacementInfo> = emptyList()

    init {
        try {
            for (adName in jsonObject) {
                val adTypePlacementIds = adName.value
                when (adName.key) {
                    "banner" -> {
                        // The cast throws if the value is not a JSON object. The catch then stops
                        // the loop, so any later ad types keep their empty lists.
                        bannerConfig = loadPlacements(adTypePlacementIds as JsonObject, bannerId, adName.key)
                    }
                    "interstitial" -> {
                        interstitialConfig = loadPlacements(adTypePlacementIds as JsonObject, interstitialId, adName.key)
                    }
                    "video" -> {
                        videoConfig = loadPlacements(adTypePlacementIds as JsonObject, videoId, adName.key)
                    }
                    else -> Logger2.d("Debug:", "mediation log: max: customAdapter: external_flow_wc config: no matching config name found for: ${adName.key}")
                }
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(Exception("mediation log: max: customAdapter: external_flow_wc config: error in parsing the config: $e"))
        }
    }

    // Keys are underscore-separated lists of ad type ids; the first key containing adTypeId wins.
    private fun loadPlacements(jsonObject: JsonObject, adTypeId: Int, adTypeName: String?): List<PlacementInfo> {
        try {
            val adTypeIdStr = adTypeId.toString()
            for (ele in jsonObject) {
                val adTypeIdConfig = ele.key
                val placementIds = ele.value
                val arr = adTypeIdConfig.split("_")
                // Ids are matched as whole tokens: for adTypeId 5, the key "15_5" splits to [15,
                // 5] and matches, while "15_25" does not.
                if (arr.contains(adTypeIdStr)) {
                    val placementIdList = mutableListOf<PlacementInfo>()
                    // A matching key whose value is not an array gives an empty list and still
                    // ends the search, so later keys are not checked.
                    if (placementIds is JsonArray) {
                        for (placementId in placementIds) {
                            // If one element is not a primitive, this throws, and the catch makes
                            // the whole ad type fall back to an empty list.
                            placementIdList.add(PlacementInfo(placementId.jsonPrimitive.content))
                        }
                    }
                    return placementIdList
                }
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(Exception("mediation log: max: customAdapter: checkAndLoadAdTypeConfig: $adTypeName: error: $e"))
        }

        return emptyList()
    }

    fun getBannerConfig(): List<PlacementInfo> {
        return bannerConfig
    }

    fun getInterstitialConfig(): List<PlacementInfo> {
        return interstitialConfig
    }

    fun getVideoConfig(): List<PlacementInfo> {
        return videoConfig
    }
}
