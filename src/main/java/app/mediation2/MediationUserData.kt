/*
 * Keeps the custom adapter's external-flow state for three ad formats (banner, interstitial,
 * rewarded): a flow string, a request counter, a sample rate and a tracking flag for each, plus a
 * request counter for each ad unit id. toJsonObject and readFromJson map this state to and from
 * one flat JSON object, and saveCustomAdapterUserDataToFile and loadCustomAdapterUserData store
 * that JSON as a string under a single settings key. The increment methods advance the counters
 * and the getters read them back, while setExternalFlowSamplingRate uses a random draw to set the
 * tracking flags. No method synchronizes access to the mutable fields.
 */
package app.mediation2

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import app.admon.identity.AdmonStore
import app.net2.Logger2
import app.net2.getBase36EncodedString
import admon.mediation.AdmonMediation
import kotlin.random.Random
import kotlinx.serialization.json.JsonObject

class MediationUserData {

    /**** CUSTOM ADAPTER ****/
    // FLOW
    var customAdapterFlowForBanners = ""
    var customAdapterFlowForInterstitial = ""
    var customAdapterFlowForRewarded = ""

    // Flow Request IDs
    private var bannerRequestId: Int = 0
    private var interstitialRequestId: Int = 0
    private var rewardedRequestId: Int = 0
    /**
     * A LinkedHashMap keeps insertion order, so ext_ad_unit_req_id lists ad units in the order
     * they were first counted or read.
     */
    private val requestIdsByAdUnit: MutableMap<String, Int> = LinkedHashMap()

    // Flow Sampling
    private var bannerSampleRate: Double = -1.0
    /**
     * Starting at -1.0 means the first call to setExternalFlowSamplingRate with any real rate
     * differs from the stored value, so it is applied and not skipped.
     */
    private var interstitialSampleRate: Double = -1.0
    private var rewardedSampleRate: Double = -1.0

    // Flow Tracking
    private var bannerTrackEnabled: Boolean = false
    /**
     * Tracking stays off until a positive sample rate is drawn into it or a stored value is read
     * back.
     */
    private var interstitialTrackEnabled: Boolean = false
    private var rewardedTrackEnabled: Boolean = false
    /************************/

    fun toJsonObject(): JsonObject {
        // Any exception is logged and the empty object at the end is returned, so a save after a
        // failure would write "{}".
        try {
            val finalJson = buildJsonObject {
                put("bn_flow", customAdapterFlowForBanners)
                put("it_flow", customAdapterFlowForInterstitial)
                put("rv_flow", customAdapterFlowForRewarded)

                put("ext_bn_track", bannerTrackEnabled)
                put("ext_bn_sample_rate", bannerSampleRate)
                put("ext_bn_req_id", bannerRequestId)

                put("ext_it_track", interstitialTrackEnabled)
                put("ext_it_sample_rate", interstitialSampleRate)
                put("ext_it_req_id", interstitialRequestId)

                put("ext_rv_track", rewardedTrackEnabled)
                put("ext_rv_sample_rate", rewardedSampleRate)
                put("ext_rv_req_id", rewardedRequestId)

                val reqIdMap = buildJsonObject {
                    requestIdsByAdUnit.forEach { (adUnitId, reqId) ->
                        put(adUnitId, reqId)
                    }
                }

                // The per-ad-unit map is stored as a JSON string and not as a nested object, for
                // example "{\"unitA\":2}", which is why readFromJson parses this value a second
                // time.
                put("ext_ad_unit_req_id", reqIdMap.toString())
            }

            Logger2.d("Debug:",
                "mediation log: max: customAdapter: getUserDataJSONObject save user data: $finalJson")
            return finalJson
        } catch (e: Exception){
            AdmonMediation.instance.admonConfig.logException(
                Exception("mediation log: max: customAdapter: getUserDataJSONObject: error in creating" +
                        " json object for the user data: $e")
            )
        }
        return JsonObject(emptyMap())
    }

    /**
     * overwrite is not read here. Each key that is present replaces its field, and each key that
     * is missing leaves the field unchanged.
     */
    fun readFromJson(jsonObject: JsonObject?, overwrite: Boolean) {
        if (jsonObject == null) return

        // One malformed primitive, such as "ext_bn_track":"yes", throws here, so fields assigned
        // before it keep their new values and later ones keep their old values.
        try {

            // A JSON null value has content "null", so it would be stored as that literal text.
            jsonObject["bn_flow"]?.jsonPrimitive?.content?.let { customAdapterFlowForBanners = it }
            jsonObject["it_flow"]?.jsonPrimitive?.content?.let { customAdapterFlowForInterstitial = it }
            jsonObject["rv_flow"]?.jsonPrimitive?.content?.let { customAdapterFlowForRewarded = it }

            jsonObject["ext_bn_track"]?.jsonPrimitive?.let {
                bannerTrackEnabled = it.boolean
            }
            jsonObject["ext_bn_sample_rate"]?.jsonPrimitive?.let {
                bannerSampleRate = it.double
            }
            jsonObject["ext_bn_req_id"]?.jsonPrimitive?.let {
                bannerRequestId = it.int
            }

            jsonObject["ext_it_track"]?.jsonPrimitive?.let {
                interstitialTrackEnabled = it.boolean
            }
            jsonObject["ext_it_sample_rate"]?.jsonPrimitive?.let {
                interstitialSampleRate = it.double
            }
            jsonObject["ext_it_req_id"]?.jsonPrimitive?.let {
                interstitialRequestId = it.int
            }

            jsonObject["ext_rv_track"]?.jsonPrimitive?.let {
                rewardedTrackEnabled = it.boolean
            }
            jsonObject["ext_rv_sample_rate"]?.jsonPrimitive?.let {
                rewardedSampleRate = it.double
            }
            jsonObject["ext_rv_req_id"]?.jsonPrimitive?.let {
                rewardedRequestId = it.int
            }

            // The inner try limits a bad map to losing only the map. Parsed entries merge into
            // existing ones, so ad units that are absent from the stored JSON keep their in-memory
            // counts.
            jsonObject["ext_ad_unit_req_id"]?.jsonPrimitive?.content?.let { reqIdJsonString ->
                try {
                    val reqIdJsonObj = Json.Default.parseToJsonElement(reqIdJsonString).jsonObject
                    for ((key, value) in reqIdJsonObj) {
                        requestIdsByAdUnit[key] = value.jsonPrimitive.int
                    }
                } catch (e: Exception) {
                    Logger2.d("Debug:", "Error parsing ext_ad_unit_req_id: $e")
                }
            }

        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(
                Exception("mediation log: max: customAdapter: readDataFromJson: error in reading" +
                        " the user data: $e")
            )
        }
    }

    /**
     * An ad unit never counted yields the literal "-1". Otherwise the decimal counter, for example
     * "3", is passed to getBase36EncodedString.
     */
    fun getEncodedRequestIdForAdUnit(maxAdUnitId: String): String {
        val requestId = requestIdsByAdUnit[maxAdUnitId] ?: -1
        val requestIdString = if (requestId == -1) "-1" else {
            getBase36EncodedString(requestId.toString())
        }
        return requestIdString
    }

    // Ad types: 1 = interstitial, 2 = banner, 3 = rewarded
    fun getExternalWFRequestIdForAdType(adType: Int): Int {
        // These integer codes must match the ones used in incrementExternalWFRequestIdForAdType
        // and setExternalFlowSamplingRate. An unknown code returns 0 and logs.
        val requestId: Int

        when (adType) {
            1 -> {
                requestId = interstitialRequestId
            }
            2 -> {
                requestId = bannerRequestId
            }
            3 -> {
                requestId = rewardedRequestId
            }
            else -> {
                requestId = 0
                Logger2.d("Debug:",
                    "mediation log: max: customAdapter: getExternalWFRequestIdForAdType: no match found for: $adType")
            }
        }
        return requestId
    }

    /**
     * Unlike the integer methods, this one takes string names, and "w2e" reads the rewarded flag.
     * Any unrecognised name returns true, so tracking is on by default for it.
     */
    fun getShouldTrackExternalFlow(adType: String): Boolean {
        val shouldTrack: Boolean
        when (adType) {
            "banner" -> {
                shouldTrack = bannerTrackEnabled
            }
            "interstitial" -> {
                shouldTrack = interstitialTrackEnabled
            }
            "w2e" -> {
                shouldTrack = rewardedTrackEnabled
            }
            else -> {
                shouldTrack = true
            }
        }
        return shouldTrack
    }

    /**
     * An unknown code only logs, and no counter changes.
     */
    fun incrementExternalWFRequestIdForAdType(adType: Int) {
        when (adType) {
            1 -> {
                interstitialRequestId++
            }
            2 -> {
                bannerRequestId++
            }
            3 -> {
                rewardedRequestId++
            }
            else -> {
                Logger2.d("Debug:",
                    "mediation log: max: customAdapter: setExternalWFRequestIdForAdType: no match found for: $adType")
            }
        }
    }

    /**
     * A missing key starts at 1, not 0, so the first encoded id for an ad unit comes from "1".
     */
    fun incrementRequestIdForAdUnit(maxAdUnitId: String) {
        val requestId = requestIdsByAdUnit[maxAdUnitId] ?: -1
        if (requestId == -1) {
            // First time for this key
            requestIdsByAdUnit[maxAdUnitId] = 1
        } else {
            requestIdsByAdUnit[maxAdUnitId] = requestId + 1
        }
    }

    /**
     * Reads the same settings key that saveCustomAdapterUserDataToFile writes. A null result means
     * nothing was saved and every field stays as it is, and decode errors are logged, not thrown.
     * Values that are present replace in-memory ones, so calling this after counting has started
     * would roll the counters back to their stored values.
     */
    fun loadCustomAdapterUserData(overwrite: Boolean) {
        try {
            val json = AdmonStore.getFromSettings("custom_adapter_user_data_store")
            Logger2.d("Mediation: Max: Feature:", "ECA: reading data from settings:")
            if (json != null) {
                Logger2.d("Mediation: Max: Feature:", "ECA: reading data from settings: 2: $json")
                val finalJson: JsonObject = Json.Default.decodeFromString(json)
                Logger2.d("Mediation: Max: Feature:", "ECA: reading data from settings: finalJson: $finalJson")
                readFromJson(finalJson, overwrite)
            }
        } catch (e: Exception) {
            Logger2.e("Mediation: Max: Feature:", "ECA: error in reading user data:", e)
        }
    }


    /**
     * Stores the whole state as one JSON string. It is not merged with what was stored before.
     */
    fun saveCustomAdapterUserDataToFile() {
        try {
            val userDataAsJsonObject = toJsonObject()
            val userDataAsString = Json.Default.encodeToString(userDataAsJsonObject)
            Logger2.d("Mediation: Max: Feature:", "ECA: saving user data string: $userDataAsString")
            AdmonStore.saveToSettings(
                "custom_adapter_user_data_store",
                userDataAsString
            )

            Logger2.d("Mediation: Max: Feature:", "ECA: saved user data")
        } catch (e: Exception) {
            Logger2.e("Mediation: Max: Feature:", "ECA: error in storing user data:", e)
        }
    }

    fun setExternalFlowSamplingRate(sampleRate: Double, adType: Int) {
        try {
            // Random value in [0, 1) truncated to two decimals
            val shouldTrack = ((Random.nextDouble() * 100.0).toInt() / 100.0)
            when (adType) {
                1 -> {
                    // An unchanged rate returns before touching the flag, so a tracking decision
                    // is re-drawn only when the rate changes. An adType other than 1, 2 or 3
                    // matches no branch and changes nothing.
                    if (interstitialSampleRate == sampleRate) return
                    interstitialSampleRate = sampleRate
                    // Example: with rate 0.3, a draw of 0.25 turns tracking on and a draw of 0.31
                    // turns it off. A rate of 0 or below always turns it off.
                    interstitialTrackEnabled = sampleRate > 0.0 && shouldTrack <= sampleRate
                }
                2 -> {
                    if (bannerSampleRate == sampleRate) return
                    bannerSampleRate = sampleRate
                    bannerTrackEnabled = sampleRate > 0.0 && shouldTrack <= sampleRate
                }
                3 -> {
                    if (rewardedSampleRate == sampleRate) return
                    rewardedSampleRate = sampleRate
                    rewardedTrackEnabled = sampleRate > 0.0 && shouldTrack <= sampleRate
                }
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(
                Exception("mediation log: max: customAdapter: setExternalFlowSamplingRate: error in " +
                        "setting the sampling rate for external flow adType: $adType and " +
                        "error is: $e")
            )
        }
    }
}
