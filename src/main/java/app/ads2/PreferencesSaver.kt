/*
 * Copies the SDK's in-memory state (user data, tracker stats, in-house stats, frequency-cap
 * records and cached bids) as JSON strings into the given MutablePreferences. Empty collections
 * remove their key instead of writing empty JSON, so a later read finds the key absent.
 */
package app.ads2

import androidx.datastore.preferences.core.MutablePreferences
import kotlinx.serialization.encodeToString
import tech.jalvalor.core_sdk.core.AppDataRepository
import tech.jalvalor.core_sdk.core.BidBatch
import tech.jalvalor.core_sdk.core.BidManager2
import tech.jalvalor.core_sdk.core.BidRecord

internal class PreferencesSaver(private val preferences: MutablePreferences) {
    fun save() {
        preferences[AppDataRepository.userInfoKey] = AppDataRepository.json.encodeToString(
            AdCacheManager.userData
        )

        preferences[AppDataRepository.sdkDataKey] = AppDataRepository.json.encodeToString(
            ValdeRiaTracker.stats
        )

        // Entries without any hits or misses are not persisted
        ValdeRiaTracker.inHouseStats.copy(
            items = ValdeRiaTracker.inHouseStats.items.filter {
                // filter builds a new list, so the live inHouseStats items are left unchanged.
                it.impressions != 0 || it.clicks != 0
            }.toMutableList()
        ).let {
            if (it.items.isEmpty()) {
                preferences.remove(AppDataRepository.serverDataKey)
            } else {
                preferences[AppDataRepository.serverDataKey] =
                    AppDataRepository.json.encodeToString(it)
            }
        }

        // Stamps are saved as they stand, so ones that have aged out since the last check are
        // stored too.
        if (FrequencyCapper.capRecords.segments.isEmpty()) {
            preferences.remove(AppDataRepository.freqCapKey)
        } else {
            preferences[AppDataRepository.freqCapKey] = AppDataRepository.json.encodeToString(
                FrequencyCapper.capRecords
            )
        }

        // Only valid bids with a String payload are kept
        val bidCache = BidManager2.cacheBidSet.mapNotNull { bidData ->
            if (!bidData.valid) return@mapNotNull null
            when (val payload = bidData.data) {
                is String -> BidRecord(
                    bidData.network,
                    bidData.adUnitId,
                    payload,
                    bidData.price,
                    bidData.expiry
                )
                else -> {
                    // Non-String payloads map to null and are left out.
                    null
                }
            }
        }
        if (bidCache.isEmpty()) {
            // As with the other keys, no valid String bids means the key is removed.
            preferences.remove(AppDataRepository.inAppSspKey)
        } else {
            preferences[AppDataRepository.inAppSspKey] = AppDataRepository.json.encodeToString(
                BidBatch().apply { records.addAll(bidCache) }
            )
        }
        // dataKey is cleared as the last step of each save that completes.
        preferences.remove(AppDataRepository.dataKey)
    }
}
