/*
 * Stores automation settings as one flat JSON object in the file automation_data.json and answers
 * ad-configuration lookups from it. Every write goes through updateUserData, which reads the whole
 * file, replaces or adds one key as a string value and writes the whole object back, so nested
 * objects are kept as JSON text. getJsonUserData parses that text back into an object for the
 * lookups for ad units, CPMs, network names and banner delays. Historical CPM values are copied
 * from the file into two in-memory lists by loadHistoricalCpm and extended as ads load;
 * clearAutomationData resets the file to an empty object.
 */
package app.velmetro

import admon.model.AdUnitData
import admon.mediation.AdmonMediation
import app.net2.FileAccess
import app.net2.Logger2
import app.net2.TaskScheduler
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Log tag passed to every Logger2 call in this file.
 */
private const val SDK_LOG = "Automation:"

class AutomationData {

    /**
     * Filled from the stored Historical_IT text by loadHistoricalCpm, which replaces the whole
     * list, and extended by onAdLoadedForHistoricalCpm; the RV list below works the same way with
     * Historical_RV.
     */
    var itHistoricalCpm: MutableList<Double> = mutableListOf()
    var rvHistoricalCpm: MutableList<Double> = mutableListOf()

    companion object {
        private val instanceLazy = lazy { AutomationData() }
        // The companion property would otherwise compile to a Java getter named getInstance, which
        // would clash with the explicit getInstance() below; lazy's default mode creates the
        // single instance once, even across threads.
        @get:JvmName("instanceValue")
        val instance by instanceLazy

        // Callers use both AutomationData.instance and AutomationData.getInstance().
        @JvmStatic
        fun getInstance(): AutomationData = instance
    }

    /**
     * Each call rereads, reparses and rewrites the full file, so the cost grows with the file
     * size.
     */
    fun updateUserData(key: String, value: String) {
        try {
            val logMsg = Logger2
            logMsg.d(SDK_LOG, " mediation log: automation: change user data for key = $key and value $value")
            val parseFormat = Json
            val fileAccess = FileAccess
            val json = fileAccess.readFile("automation_data.json")
            // The file must already hold a JSON object; if reading or parsing throws, the
            // exception is logged below and nothing is written.
            val automationData = parseFormat.parseToJsonElement(json).jsonObject
            // An empty key is skipped without writing.
            if(key.isNotEmpty()) {
                logMsg.d(SDK_LOG, "mediation log: feature: automation: automation data = $automationData")
                // Map plus overwrites an existing key, and the value is always stored as a string
                // primitive: updating "isPayer" with "true" yields "isPayer":"true".
                fileAccess.writeFile("automation_data.json", JsonObject(automationData + (key to JsonPrimitive(value))).toString())
                logMsg
                    .d(SDK_LOG, "mediation log: feature: automation: after updating data automation data = ${fileAccess.readFile("automation_data.json")}")
            }
        } catch (ex: Exception) {
            Logger2.e(SDK_LOG, "exception while update user details status", ex)
        }
    }

    /**
     * Copies each top-level key of a JSON object into the file, one file rewrite per key; any key
     * name is accepted, not only the names listed in updateUserLevelData.
     */
    fun saveSessionLevelConfig(data: String): Boolean {
        return try {
            val automationDataJson = Json.parseToJsonElement(data).jsonObject
            Logger2.d(SDK_LOG, "loadAfter session_data = $automationDataJson")
            for(key in automationDataJson.keys){
                // jsonPrimitive throws for an object or array value, so the method returns false,
                // but keys processed before that one stay written.
                val value = automationDataJson[key]?.jsonPrimitive?.content ?: ""
                updateUserData(key, value)
            }
            true
        } catch (ex: Exception) {
            Logger2.d(SDK_LOG, "loadAfter error = $ex")
            false
        }
    }

    /**
     * Same write loop as saveSessionLevelConfig, differing only in logging.
     */
    fun updateRuntimeAndExperimentData(data: String): Boolean {
        return try {
            val automationDataJson = Json.parseToJsonElement(data).jsonObject
            for(key in automationDataJson.keys){
                val value = automationDataJson[key]?.jsonPrimitive?.content ?: ""
                updateUserData(key, value)
            }
            true
        } catch (ex: Exception) {
            Logger2.e(SDK_LOG, "exception changeExperimentData", ex)
            false
        }
    }

    /**
     * Returns true once the synchronous writes finish; the historical update runs later on the
     * scheduler, so its outcome does not affect this result.
     */
    fun updateUserLevelData(userData: String): Boolean {
        return try {
            Logger2.d(SDK_LOG, "userLevelData json = $userData")
            val data = Json.parseToJsonElement(userData).jsonObject
            // Each listed key is written only when present with non-empty primitive content; a key
            // holding an object or array throws, ending the method with false after earlier keys
            // were already saved.
            updatePrimitiveValueIfPresent(data, "countryCode")
            updatePrimitiveValueIfPresent(data, "calendarDayOfUser")
            updatePrimitiveValueIfPresent(data, "isPayer")
            updatePrimitiveValueIfPresent(data, "DauInLast14Days")
            updatePrimitiveValueIfPresent(data, "AvailableDeviceRAM")
            updatePrimitiveValueIfPresent(data, "Avg_w2e_dau_days")
            updatePrimitiveValueIfPresent(data, "BuildNum")
            updatePrimitiveValueIfPresent(data, "currentCrashPhase")
            updatePrimitiveValueIfPresent(data, "userEmail")
            updatePrimitiveValueIfPresent(data, "ShowBanner")

            // These four keys are stored as their JSON text, so getJsonUserData can later parse
            // them back into objects.
            updateJsonValueIfPresent(data, "automationAdUnits")
            updateJsonValueIfPresent(data, "dalvaVelAdUnitCpm")
            updateJsonValueIfPresent(data, "adUnitNetwork")
            updateJsonValueIfPresent(data, "adUnitCpm")
            launchHistoricalUpdate(data)

            true
        } catch (ex: Exception) {
            Logger2.e(SDK_LOG, "got exception while updating user level data", ex)
            false
        }
    }

    /**
     * Runs on TaskScheduler.launchDefault; an exception here, such as historicalData not being an
     * object, is not caught by updateUserLevelData's try.
     */
    fun launchHistoricalUpdate(data: JsonObject) {
        TaskScheduler.launchDefault({
            if (!data.containsKey("historicalData")) return@launchDefault
            val historicalData = data["historicalData"]?.jsonObject

            historicalData?.takeIf { it.isNotEmpty() }?.let { historical ->
                AdmonMediation.instance.featureController.historicalClient.clearHistoricalData()

                // Primitive values are stored by content, anything else by its JSON text, so an
                // array [1.2,3.4] is stored as "[1.2,3.4]"; Historical_BN is stored but
                // loadHistoricalCpm reads only the IT and RV keys.
                listOf("Historical_IT", "Historical_RV", "Historical_BN").forEach { key ->
                    historical[key]?.let { updateUserData(key, (it as? JsonPrimitive)?.content ?: it.toString()) }
                }
                // Loads the values just written into the in-memory lists.
                loadHistoricalCpm()
                Logger2.d(SDK_LOG, "Updating historical CPM list historical data = $historical")
            }
        })
    }

    /**
     * Absent keys and empty objects are skipped; a non-object value throws from jsonObject up to
     * the caller.
     */
    fun updateJsonValueIfPresent(data: JsonObject, key: String) {
        if (key in data) {
            data[key]?.jsonObject
                ?.takeIf { it.isNotEmpty() }
                ?.also {
                    updateUserData(key, it.toString())
                    Logger2.d(SDK_LOG, "Updating $key to $it")
                }
        }
    }

    fun updatePrimitiveValueIfPresent(data: JsonObject, key: String) {
        if (key in data) {
            // A JSON null gives null content, which becomes "" and is then skipped like an empty
            // string.
            val value = data[key]?.let { it.jsonPrimitive.contentOrNull } ?: ""
            if (value.isNotEmpty()) {
                updateUserData(key, value)
                Logger2.d(SDK_LOG, "Updating $key to $value")
            }
        }
    }

    /**
     * Writing "{}" rather than an empty file leaves content that updateUserData can parse, so
     * later writes succeed.
     */
    fun clearAutomationData(): Boolean {
        try {
            val fileAccess = FileAccess
            val automationData = JsonObject(mapOf())
            fileAccess.writeFile("automation_data.json", automationData.toString())
            Logger2.d(SDK_LOG, "clearing data")
            return true
        } catch (ex: Exception) {
            Logger2.d(SDK_LOG, "error in clearing data $ex")
        }
        return false
    }

    /**
     * Quotes are stripped and whitespace trimmed, so the raw text "\"showIT\" " selects showIT;
     * the method returns the result of the chosen call, and unknown actions return false.
     */
    fun handleActions(action: String): Boolean {
        try {
            val actionValue = action.replace("\"", "").trim()
            val logMsg = Logger2
            logMsg.d(SDK_LOG, "httpServer: got a action = $actionValue")
            return when (actionValue) {
                "showIT" -> {
                    logMsg.d(SDK_LOG, "actually calling to show IT")
                    AdmonMediation.instance.mediation.showInterstitial()
                }
                "showRV" ->
                    AdmonMediation.instance.mediation.showRewardedVideo()
                "showBN" ->
                    if(AdmonMediation.instance.mediation.isBelvaVoEnabled) {
                        // Throws if the decision maker is null; the catch below then logs it and
                        // the method returns false.
                        AdmonMediation.instance.mediation.belvaVoDecisionMaker!!.showAnyAdAvailable(2)
                    } else{
                        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.showBanner()
                    }
                "clearData" ->
                    clearAutomationData()
                else ->
                    false
            }

        } catch (ex: Exception) {
            // Any exception, including one from the show calls, ends with false.
            Logger2.d(SDK_LOG, "error while handling action = $action error = $ex")
        }
        return false
    }

    /**
     * Looks up a per-ad-unit value inside the stored dalvaVelAdUnitCpm object; returns "" when the
     * object is empty, the name is missing, the value is null, or the value is not a primitive
     * (the throw is caught).
     */
    fun getDalvaVelAdUnitCpm(adUnitName: String): String {
        val dalvaVelDataJson = getJsonUserData("dalvaVelAdUnitCpm")
        val dalvaVelAdUnitCpm = ""
        if (dalvaVelDataJson.isEmpty()) return dalvaVelAdUnitCpm
        try {
            return if (dalvaVelDataJson.containsKey(adUnitName)) {
                dalvaVelDataJson[adUnitName]?.jsonPrimitive?.contentOrNull ?: dalvaVelAdUnitCpm
            } else dalvaVelAdUnitCpm
        } catch (ex: Exception) {
            Logger2.e(SDK_LOG, "exception while getting post bid data $ex")
        }
        return dalvaVelAdUnitCpm
    }

    // Returns the ad unit IDs stored by automation for the given ad type; several IDs when isMaxBidding is set
    fun getAdUnitConfig(adType: String, isMaxBidding: Boolean): List<String> {
        val automationAdUnitsJson = getJsonUserData("automationAdUnits")
        if (automationAdUnitsJson.isEmpty()) return listOf()
        try {
            if (isMaxBidding) {
                when (adType) {
                    "INTERSTITIAL" -> {
                        val multipleInterstitial = automationAdUnitsJson["MULTIPLE_INTERSTITIAL"]?.jsonObject
                        multipleInterstitial?.let {
                            return it.values.map { value ->
                                value.jsonPrimitive.contentOrNull ?: ""
                            }
                        } ?: return listOf()
                    }
                    "VIDEO_1" -> {
                        val multipleRewarded = automationAdUnitsJson["MULTIPLE_REWARDED"]?.jsonObject
                        multipleRewarded?.let {
                            return it.values.map { value ->
                                value.jsonPrimitive.contentOrNull ?: ""
                            }
                        } ?: return listOf()
                    }
                    "BANNER" -> {
                        val multipleBanner = automationAdUnitsJson["MULTIPLE_BANNER"]?.jsonObject
                        multipleBanner?.let {
                            return it.values.map { value ->
                                value.jsonPrimitive.contentOrNull ?: ""
                            }
                        } ?: return listOf()
                    }
                    "APP_OPEN" -> {
                        val appOpen = automationAdUnitsJson["MULTIPLE_APPOPEN"]?.jsonObject
                        appOpen?.let {
                            return it.values.map { value ->
                                value.jsonPrimitive.contentOrNull ?: ""
                            }
                        } ?: return listOf()
                    }
                }
            }else{
                // Without max bidding, single string entries are wrapped in a one-element list and
                // empty strings give an empty list; RV_BACKFILL is handled only in this branch.
                when (adType) {
                    "INTERSTITIAL" -> {
                        return automationAdUnitsJson["INTERSTITIAL"]?.let {
                            it.jsonPrimitive.contentOrNull
                        }?.takeIf { it.isNotEmpty() }?.let { listOf(it) }
                            ?: listOf()
                    }
                    "VIDEO_1" -> {
                        // VIDEO_1 reads the "VIDEO" key, which must be an array; null and empty
                        // entries are dropped, so ["v1","",null] gives ["v1"].
                        return  automationAdUnitsJson["VIDEO"]?.let {
                            it.jsonArray
                        }?.mapNotNull { value ->
                            value.jsonPrimitive.contentOrNull
                                ?.takeIf { it.isNotEmpty() }
                        } ?: listOf()
                    }
                    "BANNER" -> {
                        return automationAdUnitsJson["BANNER"]?.let { value ->
                            value.jsonPrimitive.contentOrNull
                        }?.takeIf { it.isNotEmpty() }?.let { listOf(it) } ?: listOf()
                    }
                    "RV_BACKFILL" -> {
                        return automationAdUnitsJson["RV_BACKFILL"]?.let { value ->
                            value.jsonPrimitive.contentOrNull
                        }?.takeIf { it.isNotEmpty() }?.let { listOf(it) } ?: listOf()
                    }
                    "APP_OPEN" -> {
                        return automationAdUnitsJson["APP_OPEN"]?.let { value ->
                            value.jsonPrimitive.contentOrNull
                        }?.takeIf { it.isNotEmpty() }?.let { listOf(it) } ?: listOf()
                    }
                }
            }
        } catch (ex: Exception) {
            Logger2.e(SDK_LOG, "exception while getting adunit config")
        }
        return listOf()
    }

    /**
     * Keyed by adUnitId in the stored adUnitCpm object; a missing id, null value or failed read
     * returns "".
     */
    fun getAdUnitCpm(adUnit: AdUnitData): String {
        val adUnitCpmPair = ""
        val adUnitId = adUnit.adUnitId
        try {
            val adUnitCpmData = getJsonUserData("adUnitCpm")
            return if (adUnitCpmData.containsKey(adUnitId)) {
                adUnitCpmData[adUnitId]?.jsonPrimitive?.contentOrNull ?: adUnitCpmPair
            } else {
                adUnitCpmPair
            }
        } catch (ex: Exception) {
            Logger2.e(SDK_LOG, "exception getAdUnitCpm", ex)
            return adUnitCpmPair
        }
    }

    /**
     * Same lookup as getAdUnitCpm against adUnitNetwork; the name is logged before the key check,
     * so a missing id logs null.
     */
    fun getNetworkName(adUnit: AdUnitData): String {
        val networkNamePair = ""
        val adUnitId = adUnit.adUnitId
        try {
            val networkNameData = getJsonUserData("adUnitNetwork")
            if(networkNameData.isEmpty()) return ""
            val networkName = networkNameData[adUnitId]?.jsonPrimitive?.contentOrNull
            Logger2.d(SDK_LOG, "setting network name for adUnit id = $adUnitId network name = $networkName")
            return if (networkNameData.containsKey(adUnitId)) {
                networkName ?: networkNamePair
            } else {
                networkNamePair
            }
        } catch (ex: Exception) {
            Logger2.e(SDK_LOG, "exception getNetworkName", ex)
            return networkNamePair
        }
    }

    /**
     * Keyed by adUnit.name inside the LoadAfter object, which must be stored as JSON text; "1500"
     * gives 1500, while "1.5" or a missing name gives 0.
     */
    fun getDelayTimeForBanner(adUnit: AdUnitData): Int{
        val key = adUnit.name
        try {
            val jsonObject = getJsonUserData("LoadAfter")
            if(jsonObject.isEmpty()) return 0
            if (jsonObject.containsKey(key)) {
                val value = jsonObject[key]?.let { it.jsonPrimitive.contentOrNull }
                return value?.toIntOrNull() ?: 0
            } else {
                return 0
            }
        } catch (e : Exception){
            Logger2.e(SDK_LOG, "exception getDelayTimeForBanner", e)
        }
        return 0
    }

    /**
     * Sets loaded to the opposite of isAutomationLoad and returns that same value, so the call
     * changes the ad unit as well as answering.
     */
    fun getShouldDelayBanner(adUnit: AdUnitData): Boolean {
        if(adUnit.isAutomationLoad) {
            adUnit.loaded = false
            return false
        } else {
            adUnit.loaded = true
            return true
        }
    }

    /**
     * Returns "" for an empty file, an empty object, an empty key, a missing key or a null value;
     * a non-primitive value throws and is caught, also returning "".
     */
    fun getPrimitiveUserData(key: String): String {
        try {
            val logMsg = Logger2
            logMsg.d(SDK_LOG, "getting primitive user data for key = $key")
            val json = FileAccess.readFile("automation_data.json")
            if (json.isEmpty()) {
                logMsg.d(SDK_LOG, "file is empty for key = $key")
                return ""
            }
            val automationData = Json.parseToJsonElement(json).jsonObject
            if (!automationData.isEmpty() && key.isNotEmpty()) {
                return if (automationData.containsKey(key)) {
                    val value = automationData[key]?.let { it.jsonPrimitive.contentOrNull } ?: ""
                    value
                } else {
                    ""
                }
            }
        } catch (e: Exception) {
            Logger2.e(SDK_LOG, "exception while getting user data", e)
        }
        return ""
    }

    // To get user level data
    fun getJsonUserData(key: String): JsonObject {
        try {
            val logMsg = Logger2
            logMsg.d(SDK_LOG, "getting user data for key = $key")
            val json = FileAccess.readFile("automation_data.json")
            if (json.isEmpty()) {
                logMsg.d(SDK_LOG, "file is empty for key = $key")
                return buildJsonObject {}
            }
            logMsg.d(SDK_LOG, "before automation data")
            val parseFormat = Json
            val automationData = parseFormat.parseToJsonElement(json).jsonObject
            logMsg.d(SDK_LOG, "automation data = $automationData")
            if (!automationData.isEmpty() && key.isNotEmpty()) {
                if (automationData.containsKey(key)) {
                    // The !! cannot fail here because containsKey was just checked on the same
                    // map.
                    when (val storedValue: JsonElement = automationData[key]!!) {
                        is JsonObject -> {
                            return storedValue
                        }

                        is JsonPrimitive -> {
                            if (storedValue.isString) {
                                val data = storedValue.content
                                logMsg.d(SDK_LOG, "returning data = ${parseFormat.parseToJsonElement(data).jsonObject}")
                                return parseFormat.parseToJsonElement(data).jsonObject
                            }
                        }

                        else -> {}
                    }
                }
                return buildJsonObject {}
            }
        } catch (e: Exception) {
            Logger2.e(SDK_LOG, "exception while getting user data", e)
        }
        return buildJsonObject {}
    }

    /**
     * Brackets and whitespace are removed and the rest split on commas, so "[1.5, 2.0, x]" becomes
     * "1.5,2.0,x" and then [1.5, 2.0]; a list is replaced only when its stored string is
     * non-empty.
     */
    fun loadHistoricalCpm(){
        getPrimitiveUserData("Historical_IT").let { jsonString ->
            if (jsonString.isNotEmpty()) {
                itHistoricalCpm = Regex("[\\[\\]\\s]").replace(jsonString, "")
                    .split(",")
                    .mapNotNull { it.toDoubleOrNull() }
                    .toMutableList()
            }
        }
        getPrimitiveUserData("Historical_RV").let { jsonString ->
            if (jsonString.isNotEmpty()) {
                rvHistoricalCpm = Regex("[\\[\\]\\s]").replace(jsonString, "")
                    .split(",")
                    .mapNotNull { it.toDoubleOrNull() }
                    .toMutableList()
            }
        }
    }

    fun onAdLoadedForHistoricalCpm(adUnit: AdUnitData, revenue: Double){
        // Type 1 appends to the IT list, type 3 to the RV list; any other type is ignored.
        when (adUnit.mediationAdType) {
            1 -> itHistoricalCpm.add(revenue)
            3 -> rvHistoricalCpm.add(revenue)
        }
    }

    /**
     * Returns the live mutable list, so later appends show through to the caller until
     * loadHistoricalCpm assigns a new list.
     */
    fun getItAdTypeHistoricalCpm():List<Double>{
        return itHistoricalCpm
    }

    fun getRvAdTypeHistoricalCpm():List<Double>{
        return rvHistoricalCpm
    }
}
