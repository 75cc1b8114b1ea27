/*
 * Extends AdUnitData with an apsBidsSet flag and a JSON snapshot of the unit's state. The
 * JSONObject getter builds a new object on every read, so each call reflects the inherited fields'
 * values at that moment.
 */
package admon.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

@Serializable
class AdUnitRv : AdUnitData {
    /**
     * Passes all six arguments unchanged to AdUnitData and adds no setup of its own.
     */
    constructor(
        name: String,
        mediationAdType: Int,
        interpretedAdType: Int,
        adUnitId: String,
        trackAdType: String,
        mediationSource: Int,
    ) : super(name, mediationAdType, interpretedAdType, adUnitId, trackAdType, mediationSource)

    /**
     * Starts false; within this class it is only read, as the last snapshot entry.
     */
    var apsBidsSet = false
    val JSONObject: JsonObject
        get() = buildJsonObject {
            put("name", name)
            put("mediationAdType", mediationAdType)
            put("gamePlacement", gamePlacement)
            put("adUnitId", adUnitId)
            put("trackAdType", trackAdType)
            put("requestTimeStamp", requestTimeStamp)
            put("loadTimeStamp", loadTimeStamp)
            put("viewTimeStamp", viewTimeStamp)
            put("retryCount", retryCount)
            put("requestCount", requestCount)
            put("viewCount", viewCount)
            put("loadInProgress", loadInProgress)
            // This key is "isLoaded", while the property it reads is named loaded.
            put("isLoaded", loaded)
            put("revenue", revenue)
            put("cpmCeil", cpmCeil)
            put("cpmFloor", cpmFloor)
            put("apsBidsSet", apsBidsSet)
        }
}
