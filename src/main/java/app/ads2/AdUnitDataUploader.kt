/*
 * Collects per-day, per-hour ad statistics from BidManager.stats and posts the days not yet sent
 * to a backend, then marks them as uploaded. upload() first throttles on lastUploadTime against
 * AdCacheManager.config.uploadInterval. It then builds two lists from the same pending days: one
 * AdCreative per hourly entry, and one AdUnit2 per placement within each hour. Both lists go into
 * an AdConfigResponse, which is encoded with AppDataRepository.json and sent through ApiClient.
 * Only a response with non-null data advances lastUploadTime, flags the days and calls
 * bidStore.updateValues(). Any thrown error is swallowed, so the throttle timestamp is left alone
 * and the next call tries again.
 */
package app.ads2

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import tech.jalvalor.core_sdk.core.AdConfigResponse
import tech.jalvalor.core_sdk.core.AdCreative
import tech.jalvalor.core_sdk.core.AdUnit2
import tech.jalvalor.core_sdk.core.AppDataRepository
import tech.jalvalor.core_sdk.core.SspManager
import tech.jalvalor.core_sdk.network.ApiClient

/**
 * Uses the Context for the package name and the advertising-id lookup, and the repository whose
 * updateValues() runs after a successful upload.
 */
class AdUnitDataUploader(
    private val context: Context,
    private val bidStore: AppDataRepository,
) {

    /**
     * Returns without sending in three cases: when called within the interval, when there is
     * nothing to send, or when anything throws. Example: with uploadInterval 3_600_000 and
     * lastUploadTime exactly one hour ago, the difference equals the interval and the <= check
     * returns early; one millisecond later the upload proceeds.
     */
    suspend fun upload() {
        try {
            // lastUploadTime is written only after a successful post, so the throttle measures
            // time since the last success, not the last attempt.
            val lastFetch = BidManager.stats.lastUploadTime

            if ((System.currentTimeMillis() - lastFetch) <= AdCacheManager.config.uploadInterval) {
                return
            }

            // Each filter below excludes the day matching this string, so the current day is never
            // sent.
            val currentTime = AdCacheManager.getUtcDateString()
            // When deviceHashEnabled is false the lookup is skipped and the hash is left blank.
            // Otherwise the fetch runs on Dispatchers.IO, off the caller's dispatcher.
            val deviceHash =
                if (!AdCacheManager.config.deviceHashEnabled) "" else withContext(Dispatchers.IO) {
                    AdvertisingIdFetcher(context).fetch()
                }

            /* ---------------- STEP 1 ---------------- */

            val stage1Items = BidManager.stats.dailyStats
                .filter { !it.uploaded && it.date != currentTime }

            // One AdCreative per hourly entry of each pending day, so two days with 24 hours each
            // give 48 items. Ids and counts are sent as strings through toString().
            val stage1CreativeItems = stage1Items.flatMap { dailyItem ->

                dailyItem.hourlyStats.map { hourlyItem ->
                    AdCreative(
                        packageName = context.packageName.toString(),
                        version = "1.0.2",
                        deviceId = BidManager.stats.deviceId,
                        userId = AdCacheManager.config.userId,
                        ssp = SspManager.currentKey,
                        deviceHash = deviceHash,
                        date = dailyItem.date,
                        hour = hourlyItem.hour,
                        adUnitIdAdmob = hourlyItem.admob.adUnitId.toString(),
                        requestAdmob = hourlyItem.admob.request.toString(),
                        impressionAdmob = hourlyItem.admob.impression.toString(),
                        errorAdmob = hourlyItem.admob.error.toString(),
                        adUnitIdGoogleAdManager = hourlyItem.googleAdManager.adUnitId.toString(),
                        requestGoogleAdManager = hourlyItem.googleAdManager.request.toString(),
                        impressionGoogleAdManager = hourlyItem.googleAdManager.impression.toString(),
                        adUnitIdApplovin = hourlyItem.applovin.adUnitId.toString(),
                        requestApplovin = hourlyItem.applovin.request.toString(),
                        impressionApplovin = hourlyItem.applovin.impression.toString(),
                        errorApplovin = hourlyItem.applovinError.toString(),
                        requestBidResponse = hourlyItem.bidResponseRequest.toString()
                    )
                }
            }

            /* ---------------- STEP 2 ---------------- */

            val stage2Items = BidManager.stats.dailyStats
                .filter { !it.uploaded && it.date != currentTime }

            // The same days one level deeper: one AdUnit2 per placement in each hour. A day with
            // 24 hours and 3 placements per hour gives 72 items, each carrying the placement's
            // level besides its date and hour.
            val stage2PlacementItems = stage2Items.flatMap { dailyItem ->

                dailyItem.hourlyStats.flatMap { hourlyItem ->

                    hourlyItem.placements.map { placementItem ->
                        AdUnit2(
                            packageName = context.packageName.toString(),
                            version = "1.0.2",
                            deviceId = BidManager.stats.deviceId,
                            userId = AdCacheManager.config.userId,
                            ssp = SspManager.currentKey,
                            deviceHash = deviceHash,
                            date = dailyItem.date,
                            hour = hourlyItem.hour,
                            level = placementItem.level,
                            adUnitIdAdmob = placementItem.admob.adUnitId.toString(),
                            requestAdmob = placementItem.admob.request.toString(),
                            impressionAdmob = placementItem.admob.impression.toString(),
                            errorAdmob = placementItem.admob.error.toString(),
                            adUnitIdGoogleAdManager = placementItem.googleAdManager.adUnitId.toString(),
                            requestGoogleAdManager = placementItem.googleAdManager.request.toString(),
                            impressionGoogleAdManager = placementItem.googleAdManager.impression.toString(),
                            errorGoogleAdManager = placementItem.googleAdManager.error.toString(),
                            adUnitIdApplovin = placementItem.applovin.adUnitId.toString(),
                            requestApplovin = placementItem.applovin.request.toString(),
                            impressionApplovin = placementItem.applovin.impression.toString(),
                            errorApplovin = placementItem.crackle.adUnitId.toString(),
                            adUnitIdCrackle = placementItem.crackle.request.toString(),
                            requestCrackle = placementItem.crackle.impression.toString(),
                            impressionCrackle = placementItem.crackleImpression.toString(),
                            errorCrackle = placementItem.crackleError.toString()
                        )
                    }
                }
            }

            // Days without hourly entries add nothing to either list. With no pending days, or
            // only empty ones, no request is made and lastUploadTime stays unchanged.
            if (stage1CreativeItems.isEmpty() && stage2PlacementItems.isEmpty()) {
                return
            }

            val request = AdConfigResponse(
                stage1CreativeItems,
                stage2PlacementItems
            )

            val headers = mapOf(
                "Content-Type" to "application/json",
                "Accept" to "application/json",
                "Connection" to "close",
                "requestId" to "sdk_request"
            )
            // The request is encoded to a JSON string with the shared Json instance and then
            // parsed into the JSONObject passed as the body.
            val json = AppDataRepository.json
                .encodeToString(
                    AdConfigResponse.serializer(),
                    request
                )
            val result = ApiClient.requestWithDefaults(
                url = "https://api.sdk-backend.example/user-module/v2/saveSDKAdUnitData",
                method = "POST",
                headers = headers,
                body = JSONObject(json)
            )

            // Success is judged only by non-null data. A null result leaves the timestamp and the
            // flags untouched, so the same days are sent again on a later call.
            if (result.data != null) {
                BidManager.stats.lastUploadTime = System.currentTimeMillis()
                // This filters the current list down to the days that were sent in this request,
                // so only those days are flagged.
                BidManager.stats.dailyStats
                    .filter { day -> (stage1Items + stage2Items).any { it.date == day.date } }
                    .forEach {
                        it.uploaded = true
                    }
                // Runs only after the flags are set, so the repository sees the uploaded days.
                bidStore.updateValues()
            }

        } catch (e: Throwable) {
            // Upload errors are ignored.
        }
    }
}
