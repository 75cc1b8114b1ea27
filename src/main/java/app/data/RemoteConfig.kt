/*
 * Converts ad settings between a kotlinx JsonObject and a set of mutable holder objects. parseJson
 * copies each known key into its holder only when the key is present, so missing keys keep the
 * values already held. A key that is present but holds JSON null or a value of the wrong type gets
 * a fixed default instead. toJson writes a snapshot using the same key names, but it skips the
 * userConfig variant and user-type fields, so a toJson then parseJson round trip leaves those
 * fields unchanged.
 */
package app.data

import adconfig.AdUnitConfig
import adconfig.UserConfig
import ads.appopen.MediationData
import app.feature.rvcooldown.RvCoolDownPayersData
import app.multibanner.MultipleBannerData
import app.net2.AdUtils
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import ralbenor.RalbeNorData

class RemoteConfig {
    /**
     * Stays -1 until parseJson reads a whole-number value for this key.
     */
    var runtimeDownloadTime: Long = -1

    /*User config*/
    val userConfig = UserConfig()

    /*Ad-unit config*/
    val adUnitConfig = AdUnitConfig()

    /*Multi banner*/
    val multipleBannerData = MultipleBannerData()

    /*Rv After Reward Ad*/
    val ralbeNorData = RalbeNorData()

    /*Rv cooldown payers*/
    val rvCoolDownPayersData = RvCoolDownPayersData()

    /*App Open*/
    var surfacingAppOpenData = MediationData()

    /**
     * Updates the holders in place rather than replacing them, so any code holding a reference to
     * one sees the new values. Calling this again with a partial object changes only the keys that
     * object contains. jsonPrimitive throws if a key's value is an object or array, which stops
     * the parse partway: keys handled before that point are already applied, and later keys are
     * not.
     */
    fun parseJson(data: JsonObject) {

        /*runtime download time*/
        if (data.containsKey("runtimeDownloadTime")) {
            // longOrNull parses the primitive's content, so 1700 and "1700" both give 1700, while
            // 12.5 or "abc" resets the value to -1 instead of leaving the old value.
            runtimeDownloadTime = data["runtimeDownloadTime"]?.jsonPrimitive?.longOrNull ?: -1
        }

        /*User config*/
        if (data.containsKey("bannerVariant")) {
            // intOrNull yields null for JSON null, decimals such as 2.5, and non-numeric text, so
            // each of these sets the variant to 0.
            userConfig.bannerVariant = data["bannerVariant"]?.jsonPrimitive?.intOrNull ?: 0
        }
        if (data.containsKey("interstitialVariant")) {
            userConfig.interstitialVariant = data["interstitialVariant"]?.jsonPrimitive?.intOrNull ?: 0
        }

        if (data.containsKey("videoVariant")) {
            userConfig.videoVariant = data["videoVariant"]?.jsonPrimitive?.intOrNull ?: 0
        }

        if (data.containsKey("appOpenVariant")) {
            userConfig.appOpenVariant = data["appOpenVariant"]?.jsonPrimitive?.intOrNull ?: 0
        }

        // User Types
        if (data.containsKey("bannerUserType")) {
            // contentOrNull returns null only for JSON null, so a number such as 3 is stored as
            // the text "3"; only a null falls back to "d".
            userConfig.bannerUserType = data["bannerUserType"]?.jsonPrimitive?.contentOrNull ?: "d"
        }

        if (data.containsKey("interstitialUserType")) {
            userConfig.interstitialUserType = data["interstitialUserType"]?.jsonPrimitive?.contentOrNull ?: "d"
        }

        if (data.containsKey("videoUserType")) {
            userConfig.videoUserType =  data["videoUserType"]?.jsonPrimitive?.contentOrNull ?: "d"
        }

        if (data.containsKey("appOpenUserType")) {
            userConfig.appOpenUserType = data["appOpenUserType"]?.jsonPrimitive?.contentOrNull ?: "d"
        }

        /*Ad-unit config*/
        if (data.containsKey("bannerAdUnit")) {
            // it.jsonArray throws for a JSON null or a non-array value, which ends parseJson at
            // this key. toMutableList copies the converted items into a new list, so the config
            // does not share the list that toKotlinList returns.
            val jsonArray = data["bannerAdUnit"]?.let {
                val jsonArray = it.jsonArray ?: return@let null
                AdUtils.instance.toKotlinList<String>(jsonArray)
            }?.toMutableList() ?: mutableListOf()
            // Replaces the whole list rather than merging, so an empty array clears every banner
            // unit held before.
            adUnitConfig.bannerAdUnit = jsonArray
        }

        if (data.containsKey("interstitialAdUnit")) {
            val jsonArray = data["interstitialAdUnit"]?.let {
                val jsonArray = it.jsonArray ?: return@let null
                AdUtils.instance.toKotlinList<String>(jsonArray)
            }?.toMutableList() ?: mutableListOf()
            adUnitConfig.interstitialAdUnit = jsonArray
        }

        if (data.containsKey("rvBackfillAdUnit")) {
            val jsonArray = data["rvBackfillAdUnit"]?.let {
                val jsonArray = it.jsonArray ?: return@let null
                AdUtils.instance.toKotlinList<String>(jsonArray)
            }?.toMutableList() ?: mutableListOf()
            adUnitConfig.rvBackfillAdUnit = jsonArray
        }

        if (data.containsKey("videoAdUnit")) {
            val jsonArray = data["videoAdUnit"]?.let {
                val jsonArray = it.jsonArray ?: return@let null
                AdUtils.instance.toKotlinList<String>(jsonArray)
            }?.toMutableList() ?: mutableListOf()
            adUnitConfig.videoAdUnit = jsonArray
        }

        if (data.containsKey("appOpenAdUnit")) {
            val jsonArray = data["appOpenAdUnit"]?.let {
                val jsonArray = it.jsonArray ?: return@let null
                AdUtils.instance.toKotlinList<String>(jsonArray)
            }?.toMutableList() ?: mutableListOf()
            adUnitConfig.appOpenAdUnit = jsonArray
        }

        // Multiple Bannerdata
        if (data.containsKey("multipleBannerTrackingFlag")) {
            // -1 here and 0.0 for the fraction below are the defaults used when the value is null
            // or not numeric.
            multipleBannerData.multipleBannerTrackingFlag = data["multipleBannerTrackingFlag"]?.jsonPrimitive?.intOrNull ?: -1
        }

        if (data.containsKey("multipleBannerTrackingFraction")) {
            // doubleOrNull also accepts whole numbers, so 1 is stored as 1.0.
            multipleBannerData.multipleBannerTrackingFraction = data["multipleBannerTrackingFraction"]?.jsonPrimitive?.doubleOrNull ?: 0.0
        }

        //RV after reward
        if (data.containsKey("popupShownPuzzleGap")) {
            ralbeNorData.popupShownPuzzleGap =  data["popupShownPuzzleGap"]?.jsonPrimitive?.intOrNull ?: 0
        }

        if (data.containsKey("numW2eDoneFromPopupForDay")) {
            ralbeNorData.numW2eDoneFromPopupForDay = data["numW2eDoneFromPopupForDay"]?.jsonPrimitive?.intOrNull ?: 0
        }

        // RV cool down Payers
        if (data.containsKey("dsModelFirstPayerPrediction")) {
            // Both prediction fields default to -1.0 when the value is null or not numeric.
            rvCoolDownPayersData.dsModelFirstPayerPrediction = data["dsModelFirstPayerPrediction"]?.jsonPrimitive?.doubleOrNull ?: -1.0
        }

        if (data.containsKey("dsModelCurrentPayerPrediction")) {
            rvCoolDownPayersData.dsModelCurrentPayerPrediction = data["dsModelCurrentPayerPrediction"]?.jsonPrimitive?.doubleOrNull ?: -1.0
        }

        if (data.containsKey("rvCoolDownPayersTrackingFlag")) {
            rvCoolDownPayersData.rvCoolDownPayersTrackingFlag = data["rvCoolDownPayersTrackingFlag"]?.jsonPrimitive?.intOrNull ?: -1
        }

        if (data.containsKey("rvCoolDownPayersTrackingFraction")) {
            rvCoolDownPayersData.rvCoolDownPayersTrackingFraction = data["rvCoolDownPayersTrackingFraction"]?.jsonPrimitive?.doubleOrNull ?: 0.0
        }

        // surfacing app open data
        if (data.containsKey("appOpenPuzzleGap")) {
            // MediationData exposes its values through setters rather than properties, and the
            // existing instance is updated rather than replaced.
            surfacingAppOpenData.setAppOpenPuzzleGap(data["appOpenPuzzleGap"]?.jsonPrimitive?.intOrNull ?: 0)
        }

        if (data.containsKey("appOpenTrackingFlag")) {
            surfacingAppOpenData.setAppOpenTrackingFlag(data["appOpenTrackingFlag"]?.jsonPrimitive?.intOrNull ?: -1)
        }

        if (data.containsKey("appOpenTrackingFraction")) {
            surfacingAppOpenData.setAppOpenTrackingFraction(data["appOpenTrackingFraction"]?.jsonPrimitive?.doubleOrNull ?: 0.0)
        }
    }

    /**
     * Each key name matches a key that parseJson reads, so the result can be passed straight back
     * to parseJson. The lists are converted to arrays before the builder block runs.
     */
    fun toJson(): JsonObject {
        val bannerAdUnit = AdUtils.instance.toJsonArray(adUnitConfig.bannerAdUnit)
        val interstitialAdUnit = AdUtils.instance.toJsonArray(adUnitConfig.interstitialAdUnit)
        val rvBackfillAdUnit = AdUtils.instance.toJsonArray(adUnitConfig.rvBackfillAdUnit)
        val videoAdUnit = AdUtils.instance.toJsonArray(adUnitConfig.videoAdUnit)
        val appOpenAdUnit = AdUtils.instance.toJsonArray(adUnitConfig.appOpenAdUnit)
        return buildJsonObject {
            // runtimeDownloadTime is written even while it is still -1, so the reader gets -1 back
            // rather than a missing key.
            put("runtimeDownloadTime", runtimeDownloadTime)
            put("bannerAdUnit", bannerAdUnit)
            put("interstitialAdUnit", interstitialAdUnit)
            put("rvBackfillAdUnit", rvBackfillAdUnit)
            put("videoAdUnit", videoAdUnit)
            put("appOpenAdUnit", appOpenAdUnit)
            put("multipleBannerTrackingFlag",multipleBannerData.multipleBannerTrackingFlag)
            put("multipleBannerTrackingFraction",multipleBannerData.multipleBannerTrackingFraction)
            put("popupShownPuzzleGap",ralbeNorData.popupShownPuzzleGap)
            put("numW2eDoneFromPopupForDay",ralbeNorData.numW2eDoneFromPopupForDay)
            put("dsModelFirstPayerPrediction",rvCoolDownPayersData.dsModelFirstPayerPrediction)
            put("dsModelCurrentPayerPrediction",rvCoolDownPayersData.dsModelCurrentPayerPrediction)
            put("rvCoolDownPayersTrackingFlag",rvCoolDownPayersData.rvCoolDownPayersTrackingFlag)
            put("rvCoolDownPayersTrackingFraction",rvCoolDownPayersData.rvCoolDownPayersTrackingFraction)
            put("appOpenPuzzleGap",surfacingAppOpenData.getAppOpenPuzzleGap())
            put("appOpenTrackingFlag",surfacingAppOpenData.getAppOpenTrackingFlag())
            put("appOpenTrackingFraction",surfacingAppOpenData.getAppOpenTrackingFraction())
        }
    }
}
