/*
 * For adType 2, a zero-revenue ImpressionData stamped at the midnight timestamp goes to
 * updateAggregatedValuesForImpression; any other type adds one to clicks on the pending impression
 * and rewrites its JSON in prefs.
 */
package app.historical

import kotlinx.serialization.json.Json
import app.net2.AdUtils

internal suspend fun updateImpressionAggregates(
    adType: Int, placement: Int, mediationSource: Int, adUnitName: String,
    historicalClient: HistoricalClient3
) {
    if (adType == 2) {
        val imp = ImpressionData(
            adType.toLong(),
            placement.toLong(),
            mediationSource.toLong(),
            0.0,
            AdUtils.instance.midnightTimestamp,
            0,
            adUnitName
        )
        historicalClient.repository!!.updateAggregatedValuesForImpression(imp, 0.0, 0, 1)
    } else {
        // Other ad types count the click on the stored full screen impression
        historicalClient.pendingImpression?.let { fullScreenImpressionData ->
            fullScreenImpressionData.clicks = fullScreenImpressionData.clicks + 1
            // This runs only when a pending impression exists, and otherwise the call does
            // nothing; it uses the same key that recordAdImpression writes.
            historicalClient.prefs!!.putString(
                "FULL_SCREEN_IMPRESSION_DATA_STORE",
                Json.encodeToString(ImpressionData.serializer(), fullScreenImpressionData)
            )
        }
    }
}
