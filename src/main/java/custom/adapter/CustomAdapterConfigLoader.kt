/*
 * Keeps a custom adapter configuration in a local JSON file and refreshes that file from a remote
 * URL. loadCustomAdapterConfigFromFile reads and parses the cached file, passes it to
 * CustomAdapter, and then starts the refresh loop from its finally block. scheduleDownload runs
 * one background loop, held in currentJob, that waits 10 seconds and then calls downloadConfig
 * every 900 seconds. downloadConfig fetches text with fetchConfigText, parses it as a JSON object
 * and writes it through saveConfigJson and saveConfigToFile, with failures logged or tracked
 * rather than thrown.
 */
package custom.adapter

import app.admon.identity.AdmonStore
import app.net2.Logger2
import app.net2.TaskScheduler
import admon.mediation.AdmonMediation
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import `in`.mellavo.admon.util.tracking.TrackingManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import mediation.customadapter.CustomAdapter
import kotlin.time.Duration.Companion.seconds

object CustomAdapterConfigLoader {

    /**
     * Holds the single download loop: scheduleDownload cancels any previous job before storing a
     * new one, and cancelDownloads cancels and clears it.
     */
    @JvmField
    var currentJob: Job? = null

    /**
     * Download JSON data from the given URL and save it to a local file
     */
    suspend fun downloadConfig(url: String) {
        try {
            // Fetching, parsing and saving all run on the IO dispatcher, and the outer catch only
            // sees exceptions that escape the inner parse handler.
            withContext(Dispatchers.IO) {
                val response = fetchConfigText(url)

                if (response != null) {
                    try {
                        // jsonObject throws when the body is valid JSON but not an object, for
                        // example a top-level array, so only object-shaped configs reach the file.
                        val jsonObject = Json.Default.parseToJsonElement(response).jsonObject
                        Logger2.d("Debug:", "mediation log: max: customAdapter: downloadCustomAdapterConfig: JSON download success")
                        TrackingManager.instance.track("ad_tracking_dev", "ps_custom_adapter", "json_download_success", "", "", "", "")
                        // The file receives the re-serialised object rather than the raw response
                        // text.
                        saveConfigJson(jsonObject)
                    } catch (e: Exception) {
                        Logger2.d("Debug:", "mediation log: max: customAdapter: downloadCustomAdapterConfig: JSON parsing failed: ${e.message}")
                        TrackingManager.instance.track("ad_tracking_dev", "ps_custom_adapter", "json_download_error", "JSON_PARSE_ERROR: ${e.message}", url, "", "")
                    }
                } else {
                    // A null result covers both a non-2xx status and any exception caught inside
                    // fetchConfigText.
                    Logger2.d("Debug:", "mediation log: max: customAdapter: downloadCustomAdapterConfig: JSON download failed: null response")
                    TrackingManager.instance.track("ad_tracking_dev", "ps_custom_adapter", "json_download_error", "NULL_RESPONSE", url, "", "")
                }
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            TrackingManager.instance.track("ad_tracking_dev", "ps_custom_adapter", "json_download_error", e.message ?: "Unknown error", url, "", "")
        }
    }

    fun buildConfigUrl(runtime: Int, runtimeEnv: String): String {
        // The system property "customadapter.config.server" (e.g. http://127.0.0.1:PORT) points runs and tests at a local server.
        return System.getProperty("customadapter.config.server", "https://config.example") + "/ps_core_web/runtime/$runtime/$runtimeEnv/custom_adapter_wc_v2_0.json"
    }

    /**
     * Save JSON data to the local file
     */
    fun saveConfigJson(jsonObject: JsonObject) {
        try {
            saveConfigToFile(jsonObject.toString())
            Logger2.d("Debug:", "mediation log: max: customAdapter: saveCustomAdapterConfigToFile: JSON data saved to file: custom_adapter_wc_v2.json")
        } catch (e: Exception) {
            Logger2.d("Debug:", "mediation log: max: customAdapter: saveCustomAdapterConfigToFile: error in saving JSON data to file: ${e.message}")
        }
    }

    /**
     * Read config from the local file
     */
    fun readConfigFromFile(): String? {
        return try {
            // An exception becomes null here, so a failed read looks the same to callers as a
            // missing file.
            AdmonStore.getFromFile("custom_adapter_wc_v2.json")
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            null
        }
    }

    /**
     * Cancel any ongoing download operations.
     */
    fun cancelDownloads() {
        // cancel only requests cancellation, and the loop stops at its next delay or isActive
        // check.
        currentJob?.cancel()
        currentJob = null
    }

    fun scheduleDownload(runtime: Int, runtimeEnv: String) {
        try {
            currentJob?.cancel() // Cancel any existing job

            currentJob = TaskScheduler.launchIO {
                // The 900-second wait starts after each attempt finishes, so a slow fetch pushes
                // every later download back by the same amount.
                delay(10.seconds)

                while (isActive) {
                    try {
                        Logger2.d("Debug:", "mediation log: max: customAdapter: scheduleDownloadCustomAdapterConfig: download call made now")
                        downloadConfig(buildConfigUrl(runtime, runtimeEnv))
                    } catch (e: Exception) {
                        Logger2.d("Debug:", "mediation log: max: customAdapter: scheduleDownloadCustomAdapterConfig: error in download: ${e.message}")
                    }

                    delay(900.seconds)
                }
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(Exception("mediation log: max: customAdapter: scheduleDownloadCustomAdapterConfig: error in scheduling the json download call: $e"))
        }
    }

    fun loadCustomAdapterConfigFromFile(runtime: Int, env: String) {
        try {
            val configJson = readConfigFromFile()

            if (configJson != null) {
                try {
                    val jsonObject = Json.Default.parseToJsonElement(configJson).jsonObject
                    CustomAdapter.instance.setCustomAdapterConfig(jsonObject)
                } catch (e: Exception) {
                    Logger2.d("Debug:", "mediation log: max: customAdapter: loadCustomAdapterConfigFromFile: error in parsing JSON file with error: ${e.message}")
                }
            } else {
                Logger2.d("Debug:", "mediation log: max: customAdapter: loadCustomAdapterConfigFromFile: file not found")
            }
        } catch (e: Exception) {
            Logger2.d("Debug:", "mediation log: max: customAdapter: loadCustomAdapterConfigFromFile: error in reading file from local: ${e.message}")
        } finally {
            // Scheduling happens whether the cache loaded, was missing or failed to parse. In this
            // object setCustomAdapterConfig is called only from the cached file, so a downloaded
            // config takes effect on a later load.
            scheduleDownload(runtime, env)
        }
    }

    suspend fun fetchConfigText(url: String): String? {
        // A new client is created for each call and closed in finally on every path, including the
        // early return for a bad status.
        val httpClient = HttpClient()

        return try {
            val httpRequestBuilder = HttpRequestBuilder()
            httpRequestBuilder.url(url)
            httpRequestBuilder.method = HttpMethod.Get

            val httpResponse = HttpStatement(httpRequestBuilder, httpClient).execute()

            // Any status outside 200..299, for example 404 or 503, returns null without the body
            // being read.
            if (httpResponse.status.value !in 200..299) {
                Logger2.d("Debug:", "HTTP Error: ${httpResponse.status.value}")
                return null
            }

            httpResponse.bodyAsText()
        } catch (e: Exception) {
            Logger2.d("Debug:", "Download failed: ${e.message}")
            null
        } finally {
            httpClient.close()
        }
    }

    fun saveConfigToFile(response: String) {
        try {
            // Store errors are logged here and not rethrown, so saveConfigJson logs its success
            // message whenever this call returns.
            AdmonStore.saveToFile("custom_adapter_wc_v2.json", response)
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }
}
