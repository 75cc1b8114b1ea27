/*
 * Keeps a runtime config as a JSON object that is first read from a cached file on disk and then
 * refreshed by downloading from a config server. initialize runs loadRuntime and then
 * fetchRuntime. A valid download is written back to the same file by saveRuntime, but
 * runtimeConfig itself changes only when loadRuntime runs. Every fetchRuntime call schedules
 * another one through retryFetchRuntime, so fetching repeats for as long as scheduling succeeds.
 * ConfigHealth is notified at each stage, and callers read arrays through getRuntimeArray.
 */
package app.config

import admon.mediation.AdmonMediation
import app.health.ConfigHealth
import app.net2.AdUtils
import app.net2.FileAccess
import app.net2.GameConfig
import app.net2.Logger2 as Logger
import app.net2.NetworkRequests
import app.net2.ResponseListener
import app.net2.TaskScheduler
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

class ConfigDownloadManager {
    /**
     * Starts as an empty object, so getRuntimeArray returns null for every key until a file has
     * been loaded.
     */
    var runtimeConfig = buildJsonObject {  }

    /**
     * Loading first lets the cached copy answer lookups while the download is still in flight.
     */
    fun initialize() {
        Logger.d("Config:", "ConfigDownloadManager: initialize")
        loadRuntime()
        fetchRuntime()
    }

    fun loadRuntime() {
        Logger.d("Config:" , "ConfigDownloadManager: loadRuntime")
        try {
            val fileName = getConfigFileName()
            val fileContent = FileAccess.readFile(fileName)
            Logger.d("Config:", "ConfigDownloadManager: loadRuntime: loaded - $fileContent")
            // checkRuntimeLoaded is reported before parsing, so content that fails to parse still
            // reaches that checkpoint, while runtimeConfig and the download time stay unchanged.
            if(AdUtils.isValidString(fileContent)) {
                ConfigHealth.checkRuntimeLoaded()
                runtimeConfig = Json.parseToJsonElement(fileContent!!).jsonObject
                AdmonMediation.instance.mediation.mediationData.setRuntimeDownloadTime()
            }
        } catch (e : Exception) {
            Logger.e("Config:","ConfigDownloadManager: Could not parse runtime of loadRuntime to JSON" , e)
        }
    }

    fun fetchRuntime() {
        Logger.d("Config:" , "ConfigDownloadManager: fetchRuntime")
        try {
            ConfigHealth.checkRuntimeDownloadAttempt()
            val downloadUrl = getDownloadUrl()
            // The listener runs when the request completes. A failure is reported for invalid
            // content, for parse exceptions, for onFailure, and for exceptions thrown while
            // starting the request.
            NetworkRequests.downloadFile(downloadUrl, object : ResponseListener {
                override fun onSuccess(data: String) {
                        try {
                            val jsonObject = Json.parseToJsonElement(data).jsonObject
                            if(AdUtils.isValidJSONObject(jsonObject) && AdUtils.isValidConfig(jsonObject)) {
                                Logger.d("Config:", "ConfigDownloadManager: fetchRuntime: config is successfully downloaded")
                                ConfigHealth.checkRuntimeDownloaded()
                                // Only the file is updated here; the new content reaches
                                // runtimeConfig on the next loadRuntime.
                                saveRuntime(jsonObject)
                            } else {
                                Logger.w("Config:","ConfigDownloadManager: Downloaded config is invalid")
                                ConfigHealth.checkRuntimeDownloadFailed("Admon: Successful but invalid config")
                            }
                        } catch (e: Exception) {
                            Logger.e("Config:", "failed to download config: ", e)
                            ConfigHealth.checkRuntimeDownloadFailed(e.message)
                        }
                }

                override fun onFailure(error: String?) {
                    Logger.w("Config:","ConfigDownloadManager: Config failed to download. Reason - $error")
                    ConfigHealth.checkRuntimeDownloadFailed(error)
                }
            })
        } catch (e: Exception) {
            ConfigHealth.checkRuntimeDownloadFailed(e.message)
        }
        // This runs right after the request is started, not after it completes, so the next fetch
        // is scheduled whatever the result.
        retryFetchRuntime()
    }

    // Schedules another fetch of the runtime config after ten minutes
    fun retryFetchRuntime() {
        Logger.d("Config:","ConfigDownloadManager: retryFetchRuntime")
        val retryTime = 600000.toLong()
        // Because the task is fetchRuntime itself, each scheduled run schedules the one after it.
        val task: suspend () -> Unit = { fetchRuntime() }
        TaskScheduler.scheduleTask(task, retryTime) { error ->
            Logger.e("Config:",  "Could not schedule retrying fetch for admon config", error)
        }
    }

    /**
     * Returns null when the key is absent or its value is not an array; .jsonArray throws on a
     * non-array, and that exception is caught and logged.
     */
    fun getRuntimeArray(key: String): JsonArray? {
        Logger.d("Config:","ConfigDownloadManager: getRuntimeArray: key - $key")
        try {
            if (runtimeConfig.containsKey(key)) {
                val arrayElement = runtimeConfig[key]
                arrayElement?.let {
                    return it.jsonArray
                }
            }
        } catch (e: Exception) {
            Logger.e("Config:","ConfigDownloadManager: Could not get runtime JSONArray $key" , e)
        }
        return null
    }

    fun saveRuntime(data : JsonObject) {
        Logger.d("Config:", "ConfigDownloadManager: saveRuntime")
        // Data that fails this check is dropped with no health checkpoint and no log beyond the
        // entry line.
        if( AdUtils.isValidJSONObject(data)){
            ConfigHealth.checkRuntimeSaved()
            val fileName = getConfigFileName()
            FileAccess.writeFile(fileName, data.toString())
        }
    }

    // The system property "admon.config.server" (e.g. http://127.0.0.1:PORT) points runs and tests at a local server.
    fun getDownloadUrl(): String {
        return System.getProperty("admon.config.server", "https://config-host.example") + "/misc_web_server/configs/" +
                AdUtils.getEnvString() + "/admon/" +
                GameConfig.gameConfigString() + "/config.json"
    }

    /**
     * With game id 42 and environment string "prod", this gives "42-prod-config.json", so each
     * game and environment has its own cached file, and load and save share the same name.
     */
    fun getConfigFileName(): String {
        return AdmonMediation.instance.admonConfig.gameId().toString() + "-" +
                AdUtils.getEnvString() +
                "-config.json"
    }

}
