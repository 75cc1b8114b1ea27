/*
 * Keeps a map from ad unit names to ad unit IDs for audio ads, filled from a JSON config.
 * loadJsonAdUnits first reloads the copy saved in settings, then downloads a fresh copy in the
 * background. onSuccess parses the download and saves the raw text back to settings only when it
 * parses as JSON. updateAdUnitMap picks the platform's entry and the experiment variant's object,
 * then writes numbered keys into the shared map, which getAdUnitIdForAdUnitName reads.
 */
package app.audio

import admon.mediation.AdmonMediation
import admon.mediation.UtilPlatformProvider
import app.admon.identity.AdmonStore
import app.net2.AdUtils
import app.net2.GameConfig
import app.net2.Logger2
import app.net2.NetworkRequests
import app.net2.ResponseListener
import app.net2.TaskScheduler
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object AudioAdUnits: ResponseListener {
    /**
     * Entries are only added or overwritten, never removed, so keys from an earlier load stay when
     * a later config lists fewer IDs.
     */
    val adUnitIds = mutableMapOf<String, String>()

    fun getAdUnitIdForAdUnitName(adUnitName: String): String {
        // This name is returned unchanged, before any map lookup.
        if (adUnitName == "AUSK1"){
            return "AUSK1"
        }

        // Once the map holds any entry, a name it lacks resolves to an empty string rather than to
        // the configured fallback placements.
        if (adUnitIds.isNotEmpty()){
            return adUnitIds[adUnitName] ?: ""
        } else {
            // No downloaded ad units yet: fall back to the configured placements
            if (adUnitName == "ODSK1") {
                return GameConfig.oblatecPlacementIdProd()
            } else if (adUnitName == "ODRA1") {
                return GameConfig.oblatecRewardedPlacementId()
            } else {
                Logger2.d("Audio: Caching"," audioInfra: returning empty adUnitId")
                return ""
            }
        }
    }

    fun getAudioJsonUrl(): String {
        // The path varies by environment string and game config string, so each combination reads
        // its own config file.
        return "https://cdn.example/misc_web_server/configs/${AdUtils.getEnvString()}/admon/${GameConfig.gameConfigString()}/config.json"
    }

    fun loadDownloadedAdUnits() {
        Logger2.d("Audio: Caching"," audioInfra: adUnitData")
        val adUnitData = AdmonStore.getFromSettings("audio_ads.json")
        // An empty saved string is treated the same as nothing saved.
        if (adUnitData != null && adUnitData != "") {
            Logger2.d("Audio: Caching", "audioInfra: adUnitData =  ${adUnitData}")
            updateAdUnitMap(Json.parseToJsonElement(adUnitData.toString()))
        } else {
            Logger2.d("Audio: Caching","audioInfra: adUnitData is null")
        }
    }

    fun loadJsonAdUnits() {
        Logger2.d("Audio: Caching"," audioInfra: starter")
        // Loading the saved copy synchronously first lets lookups resolve from the last saved
        // config while the download is still running.
        loadDownloadedAdUnits()
        TaskScheduler.launchDefault({
            Logger2.d("Audio: Caching"," audioInfra: downloadManager")
            NetworkRequests.downloadFile(getAudioJsonUrl(), this@AudioAdUnits)
        })
    }

    override fun onFailure(error: String?) {
        Logger2.d("Audio: Caching","AudioInfra: failure to download the json error = $error")

    }

    override fun onSuccess(data: String) {
        Logger2.d("Audio: Caching","audioInfra: onSuccess data = $data")
        if (data.isNullOrEmpty()){
            Logger2.d("Audio: Caching"," audioInfra: onSuccess data is empty")
            return
        }
        try{
            // Json.parseToJsonElement throws on malformed text, which the catch below logs;
            // updateAdUnitMap catches its own errors, so any well-formed JSON gets saved even if
            // no ad units were read from it.
            updateAdUnitMap(Json.parseToJsonElement(data))
            Logger2.d("Audio: Caching"," audioInfra: onSuccess parsed successfully")
            AdmonStore.saveToSettings("audio_ads.json",data)
        } catch (e : Exception){
            Logger2.d("Audio: Caching"," audioInfra: onSuccess parsing error = ${e.message}")
        }
    }

    fun updateAdUnitMap(jsonData: JsonElement) {
        try {
            val audioAdsArray = jsonData.jsonObject["audioAds"]?.jsonArray
            if (audioAdsArray == null || audioAdsArray.isEmpty()) {
                Logger2.d("Audio: Caching"," audioInfra: updateAdUnitMap audioAds is null or empty")
                return
            }

            // Android uses the first entry, other platforms the second
            var platformIndex: Int = if (UtilPlatformProvider.getUtilPlatform().isAndroid()) 1 else 0

            // Flipping the low bit maps Android's 1 to index 0 and every other platform's 0 to
            // index 1.
            platformIndex = platformIndex xor 1
            Logger2.d("Audio: Caching","audioInfra: updateAdUnitMap platformIndex = $platformIndex")
            if (platformIndex >= audioAdsArray.size) {
                Logger2.d("Audio: Caching","audioInfra: platformIndex out of bounds")
                return
            }
            val platformArray = audioAdsArray[platformIndex].jsonArray
            if (platformArray.isEmpty()) {
                Logger2.d("Audio: Caching","audioInfra: platform array is empty")
                return
            }
            Logger2.d("Audio: Caching","audioInfra: updateAdUnitMap platformArray size = ${platformArray.size}")

            val currentVariant = AdmonMediation.getInstance().getAdmonConfig().getExperimentVariant("admon_audio_psg")
            Logger2.d("Audio: Caching","audioInfra: updateAdUnitMap expVariant = ${currentVariant}")

            // For example, variant 2 against a platform array of two entries is rejected here and
            // leaves the map untouched.
            if (currentVariant >= platformArray.size) {
                Logger2.d("Audio: Caching","Invalid variant index: $currentVariant, platformArray size: ${platformArray.size}")
                return
            }
            val variantObject = platformArray[currentVariant].jsonObject
            if (variantObject.isEmpty()) {
                Logger2.d("Audio: Caching","audioInfra: no data in current variant")
                return
            }


            Logger2.d("Audio: Caching","audioInfra: updateAdUnitMap variantObject = ${variantObject}")

            // Parse skip object
            val skipObject = variantObject["skip"]?.jsonObject
            if (skipObject != null) {
                // Keys count from 1, so the second "od" element under "skip" is stored as ODSK2.
                skipObject["od"]?.jsonArray?.forEachIndexed { index, element ->
                    val key = "ODSK${index + 1}"
                    adUnitIds[key] = element.jsonPrimitive.content
                }
                skipObject["au"]?.jsonArray?.forEachIndexed { index, element ->
                    val key = "AUSK${index + 1}"
                    adUnitIds[key] = element.jsonPrimitive.content
                }
            }

            // Parse rew object
            val rewObject = variantObject["rew"]?.jsonObject
            if (rewObject != null) {
                rewObject["od"]?.jsonArray?.forEachIndexed { index, element ->
                    val key = "ODRA${index + 1}"
                    adUnitIds[key] = element.jsonPrimitive.content
                }
                // The rewarded "au" list uses the same numbering, so its first element becomes
                // AURA1.
                rewObject["au"]?.jsonArray?.forEachIndexed { index, element ->
                    val key = "AURA${index + 1}"
                    adUnitIds[key] = element.jsonPrimitive.content
                }
            }

            Logger2.d("Audio: Caching", "Audioinfra: Parsed Ad Units: $adUnitIds")
            Logger2.d("Audio: Caching", "Audioinfra: updateAdUnitMap finished")
        } catch (e: Exception) {
            Logger2.d("Audio: Caching","Error parsing JSON: ${e.message}")
        }
    }
}
