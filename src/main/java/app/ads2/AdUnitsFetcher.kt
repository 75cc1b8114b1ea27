/*
 * Requests a map of app IDs to ad units for this app's package name and the cache's default
 * country key, and stores any response through AppDataRepository. It then loads only the segments
 * that appear in AdCacheManager.config after the save but were not there before. An empty response
 * or any thrown error starts a retry while config.proxy is 0: it waits a backoff and schedules a
 * new attempt through ErrorLogger.runOnIo with the retry index raised by one.
 */
package app.ads2

import android.content.Context
import kotlinx.coroutines.delay
import resources.StackTraceUtils
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.core.AppDataRepository
import tech.jalvalor.core_sdk.network.ApiClient

/**
 * retryIndex sets the backoff length and is passed on, plus one, to the next scheduled attempt.
 */
class AdUnitsFetcher(
    private val context2: Context,
    private val retryIndex: Int,
    private val onComplete: Runnable,
) {

    suspend fun fetch() {
      try {
                    val countryCode = AdCacheManager.defaultKey
                    val repository = ApiClient.DEFAULT
                    val url = "https://hb.ads-api.example/user-module/v4/getAppIdAdUnitsMap"
                    val method = "GET"
                    val headers = mapOf(
                        "Content-Type" to "application/json",
                        "Accept" to "application/json",
                        "Connection" to "close",
                        "requestId" to "sdk_request"
                    )
                    // These values travel in a map beside the GET method; requestWithDefaults
                    // decides how they are placed on the request.
                    val body = mapOf(
                        "appId" to context2.packageName.toString(),
                        "country" to countryCode,
                        "version" to "1.0.2"
                    )

                    // Suspend until network call completes
                    val dataStateAppId = repository.requestWithDefaults(url, method, headers, body)

                    // A payload that is not a String makes this cast throw, and the catch below
                    // then handles it like any other failure.
                    val data = dataStateAppId.data as String?
                    when {
                        data != null -> {
                            // The segments are read before saving so the filter below can compare
                            // them. For example, old [a, b] and new [b, c] load only [c].
                            val oldCrackleIds = AdCacheManager.config.segments
                            val appDataApi = AppDataRepository(context2)
                            appDataApi.saveApiData(data)
                            val newCrackleIds = AdCacheManager.config.segments
                            val adUnitsToBeLoaded = newCrackleIds.filter { !(oldCrackleIds.contains(it)) }

                            // Listeners hear of the new config before the added units start
                            // loading.
                            CrackleSdk.onConfigUpdated()
                            CrackleSdk.loadAdUnits(context2, adUnitsToBeLoaded)

                        }

                        else -> {
                            // No data: retry after a backoff delay while proxy is unset
                            if (AdCacheManager.config.proxy != 0L ) return
                            delay(AdCacheManager.backoffDelay(retryIndex))
                            ErrorLogger.runOnIo(context2, onComplete, retryIndex + 1)
                            return

                        }
                    }
                } catch (t: Throwable) {
                    // Only the first 10 stack trace lines are logged, joined by newlines.
                    ErrorLogger.logError(StackTraceUtils.stackTraceLines(t, 10).joinToString("\n"), "GET_API_EXCEPTION")
                    // Retry after a backoff delay while proxy is unset
                    if (AdCacheManager.config.proxy != 0L ) return
                    delay(AdCacheManager.backoffDelay(retryIndex))
                    ErrorLogger.runOnIo(context2, onComplete, retryIndex + 1)
                    return

                }

            }
}
