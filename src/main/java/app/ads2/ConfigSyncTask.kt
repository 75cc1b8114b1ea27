/*
 * Sends the in-house counters that have any impressions or clicks to the server config endpoint,
 * but only when a refresh is due. It then lowers each counter by what was sent and stores a
 * non-empty response through AppDataRepository. Any failure is caught and recorded through
 * ErrorLogger.
 */
package app.ads2

import android.content.Context
import org.json.JSONObject
import resources.stackTraceLines
import tech.jalvalor.core_sdk.core.AppDataRepository
import tech.jalvalor.core_sdk.core.ConfigRequest
import tech.jalvalor.core_sdk.core.CounterPayload
import tech.jalvalor.core_sdk.network.ApiClient

/**
 * Posts the non-zero in-house counters to getServerConfig once one of the two
 * refresh deadlines has passed, then subtracts the sent values and stores the response.
 */
class ConfigSyncTask(
    private val forceRefresh: Boolean,
    private val appContext: Context,
) {
    suspend fun run() { with(appContext) {
        try {
            val now = System.currentTimeMillis()
            // The forced path needs both the caller's flag and a passed forcedRefreshAt. With
            // forceRefresh false, only refreshAt can start a sync: refreshAt 1000 with now 1500
            // does.
            val forcedRefreshDue = AdCacheManager.sessionInfo.forcedRefreshAt <= now && forceRefresh
            val refreshDue = AdCacheManager.sessionInfo.refreshAt <= System.currentTimeMillis()

            if (!forcedRefreshDue && !refreshDue) return@with

            // A counter is left out only when impressions and clicks are both zero, so one with 3
            // impressions and 0 clicks is sent.
            val counters = ValdeRiaTracker.inHouseStats.items
                .filterNot { it.impressions == 0 && it.clicks == 0 }
                .map { CounterPayload(it.name, it.impressions, it.clicks) }

            val body = ConfigRequest(
                packageName = packageName.toString(),
                an = AdCacheManager.defaultKey,
                sn = "1.0.2",
                drt = counters,
            )
            val headers = mapOf(
                "Content-Type" to "application/json",
                "Accept" to "application/json",
                "Connection" to "close",
                "requestId" to "sdk_request",
            )

            val jsonBody = AppDataRepository.json.encodeToString(ConfigRequest.serializer(), body)
            // The path ends with the forced flag as true or false.
            val response = ApiClient.requestWithDefaults(
                "https://hb.adsdk.example/user-module/getServerConfig/$forcedRefreshDue",
                "POST",
                headers,
                data = JSONObject(jsonBody),
            )

            // A null response leaves the counters untouched, so they are sent again next time.
            // Non-string data throws and is logged below.
            val responseData = response.data as String? ?: return@with

            // Config response received — subtract sent values from counters
            val sentMap = counters.associateBy { it.key }
            for (counter in ValdeRiaTracker.inHouseStats.items) {
                val sent = sentMap[counter.name] ?: continue
                // Subtracting rather than zeroing keeps counts added during the request: 3 sent
                // while the counter reached 5 leaves 2.
                counter.impressions -= sent.primaryCount  // remove sent value
                counter.clicks -= sent.secondaryCount  // remove sent value
            }

            // Persist the response unless it is empty or an empty JSON array
            val dataRepository = AppDataRepository(this@with)
            dataRepository.updateValues()
            // The counters are already lowered even when an empty or [] response is not saved.
            if (responseData != "[]" && responseData.isNotEmpty())
                dataRepository.saveInHouseApiData(responseData)

        } catch (e: Throwable) {
            ErrorLogger.logError(
                errorMessage = e.stackTraceLines(10).joinToString("\n"),
                type = "IN_HOUSE_API_EXCEPTION",
            )
        }
    }}
}
