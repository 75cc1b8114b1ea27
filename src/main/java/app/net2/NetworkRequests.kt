/*
 * Runs file downloads and server requests on a background task through
 * TaskScheduler.launchDefault, handing them to the mediation SDK's utilPlatform; an exception
 * thrown there is logged and passed to the listener's onFailure. sendInsecureRequest instead
 * suspends and posts the request itself. It merges userHashParams into the caller's data map and
 * wraps controller, action and data as JSON in a single form field. A 2xx body goes to onSuccess
 * and anything else to onFailure. No state is shared between calls, since each direct request
 * creates and closes its own client.
 */
package app.net2

import io.ktor.client.HttpClient
import io.ktor.client.request.forms.submitForm
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Parameters
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import admon.mediation.AdmonMediation as MediationSdk

/**
 * Hands file downloads and server requests to the platform utilities, or posts a request
 * directly over HTTP.
 */
object NetworkRequests {

    /**
     * Returns at once; the onFailure message comes from the exception and may be null.
     */
    fun downloadFile(source: String, callback: ResponseListener) {
        TaskScheduler.launchDefault(
            runnable = {
                MediationSdk.getInstance().utilPlatform.downloadFile(source, callback)
            },
            onError = { e ->
                logDownloadFailure(e)
                callback.onFailure(e.message)
            },
        )
    }

    // Posts controller, action and data as a JSON "data" form field; entries parsed from
    // userHashParams are added to data only for keys it does not already contain.
    suspend fun sendInsecureRequest(
        url: String,
        controller: String,
        action: String,
        data: MutableMap<String, String>,
        userHashParams: String,
        callback: ResponseListener,
    ){
        // A new client per call, closed in the finally block on success, HTTP error and exception
        // alike.
        val client = HttpClient()
        try{

         // An empty string skips parsing, and a parse failure only logs, so the request still goes
         // out. Added keys are written into the caller's own map and remain there after the call.
         if(userHashParams.isNotEmpty()) {
             try{
                 Json.decodeFromString<JsonObject>(userHashParams)
                     .forEach{ (key, element) ->
                         if(!data.containsKey(key)){
                             // String values lose their surrounding quotes, e.g. {"id":"a1","n":5}
                             // adds id=a1 and n=5; nested objects and arrays stay as JSON text,
                             // and escapes inside strings are decoded.
                             data[key] = if (element is JsonPrimitive && element.isString) element.content else element.toString()
                         }
                     }
             } catch (e: Exception) {
                 Logger2.w("Util:", "DownloadManager: Failed to parse userHashParams: ${e.message}")
             }
         }

            // For example, c="load", a="run" and data {x=1} give
            // {"c":"load","a":"run","d":{"x":"1"}}. Every value in d is a JSON string because data
            // maps String to String.
            val params =
                buildJsonObject {
                    put("c", controller)
                    put("a", action)
                    put("d", buildJsonObject {
                        for ((key, value) in data) {
                            put(key, value)
                        }
                    })
                }.toString()

            val formParams = Parameters.build {
                append("data", params)
            }

            // With encodeInQuery = false, Ktor sends the form as a url-encoded POST body rather
            // than as query parameters.
            val response = client.submitForm(url, formParameters = formParams, encodeInQuery = false)
            // Only 2xx counts as success; a 404, for example, reports "HTTP 404" without reading
            // the body.
            if(response.status.value in 200..299){
                val responseBody = response.bodyAsText()
                Logger2.d("Util:", "DownloadManager: Insecure request successful for $url")
                callback.onSuccess(responseBody)
            }else{
                Logger2.w("Util:", "DownloadManager: Insecure request failed with status ${response.status.value}")
                callback.onFailure("HTTP ${response.status.value}")
            }

        }catch (e: Exception){
            Logger2.e("Util:", "DownloadManager: Insecure request failed", e)
            callback.onFailure(e.message)
        } finally {
            client.close()
        }
    }

    /**
     * Dispatched like downloadFile, but data and userHashParams reach the platform unmerged and
     * failures use the fetch log message.
     */
    fun sendRequest(url: String, controller: String, action: String, data: MutableMap<String, String>, userHashParams: String, callback: ResponseListener) {
        TaskScheduler.launchDefault(
            runnable = {
                MediationSdk.getInstance().utilPlatform.sendRequest(url, controller, action, data, userHashParams, callback)
            },
            onError = { e ->
                logFetchFailure(e)
                callback.onFailure(e.message)
            },
        )
    }

    private fun logDownloadFailure(e: Exception) {
        Logger2.e("Mediation: Max:", "Could not send request to download file", e)
    }

    private fun logFetchFailure(e: Exception) {
        Logger2.e("Mediation: Max:", "Could not send request to fetch from server", e)
    }
}
