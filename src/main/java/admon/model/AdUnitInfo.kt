/*
 * Extends AdUnitData with two mutable fields and a property that builds a JSON snapshot of the
 * inherited ad-unit state each time it is read.
 */
package admon.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Registered for kotlinx serialization under a fixed serial name, so moving or renaming the class
 * keeps that identifier.
 */
@Serializable
@SerialName("in.mellavo.admon.model.adUnitModel.AdUnitIt")
class AdUnitInfo : AdUnitData {

    var apsBidsSet = false
    /**
     * -1 is the starting value; neither this field nor apsBidsSet appears in the JSON snapshot.
     */
    var requestBucket = -1

    constructor(name: String, mediationAdType: Int, interpretedAdType: Int, adUnitId: String, trackAdType: String,
                mediationSource: Int) :
        super(name, mediationAdType, interpretedAdType, adUnitId, trackAdType, mediationSource)

    /**
     * A new JsonObject is built on every access, so it shows current values; interpretedAdType and
     * mediationSource are left out.
     */
    public val JSONObject: JsonObject
        get() {
            return buildJsonObject {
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
                // The loaded property is written under the key isLoaded.
                put("isLoaded", loaded)
                put("revenue", revenue)
                put("cpmCeil", cpmCeil)
                put("cpmFloor", cpmFloor)
            }
        }
}
