package admon.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * A banner ad unit (type 2); loadScheduled and showScheduled mark a reload or show already timed for it.
 */
@Serializable
class BannerAdUnit : AdUnitData {
    constructor(
        name: String,
        mediationAdType: Int,
        interpretedAdType: Int,
        adUnitId: String,
        trackAdType: String,
        mediationSource: Int,
    ) : super(name, mediationAdType, interpretedAdType, adUnitId, trackAdType, mediationSource)

    var loadScheduled = false
    var showScheduled = false

    // The size of the last banner loaded on this unit, and the price ceiling set after an impression.
    var lastLoadedAdHeight = 0.0
    var lastLoadedAdWidth = 0.0
    var cpmCeilPostImpression = ""

    /** The unit's state for logs, as AdUnitInfo.JSONObject gives it for interstitials. */
    val jsonObject: JsonObject
        get() = buildJsonObject {
            put("name", name)
            put("adUnitId", adUnitId)
            put("mediationSource", mediationSource)
            put("requestCount", requestCount)
            put("viewCount", viewCount)
            put("isLoaded", loaded)
            put("revenue", revenue)
            put("cpmCeil", cpmCeil)
            put("cpmFloor", cpmFloor)
        }
}
