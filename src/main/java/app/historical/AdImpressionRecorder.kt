/*
 * Records one ad impression stamped with the current time and no clicks, counts it per placement
 * on the client, then by adType either passes it to the repository or keeps it as the pending
 * impression, saved as JSON in prefs.
 */
package app.historical

import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import app.net2.AdUtils

internal suspend fun recordAdImpression(
    adType: Int, placement: Int, mediationSource: Int, revenue: Double,
    adUnitName: String, multiplier: Double, historicalClient: HistoricalClient3
) {
    val imp = ImpressionData(
        adType.toLong(),
        placement.toLong(),
        mediationSource.toLong(),
        revenue,
        AdUtils.instance.currentTimestamp,
        0,
        adUnitName,
        multiplier
    )

    // Increment in-memory impression count for this placement
    historicalClient.impsCountByPlacement[placement] = (historicalClient.impsCountByPlacement[placement] ?: 0) + 1

    // Only types other than 2 and 6 replace pendingImpression, so it holds the latest such
    // impression; repository and prefs must be non-null, or the !! throws.
    if (adType == 2) {
        historicalClient.repository!!.updateForAdImpression(imp)
    } else if (adType == 6) {
        historicalClient.repository!!.updateImpressionLevelData(imp)
    } else {
        // Other ad types are kept as the pending full screen impression
        historicalClient.pendingImpression = imp
        if (placement == 1) {
            historicalClient.repository!!.updateInterstitialSeenOnPuzzleClear()
        }
        historicalClient.prefs!!.putString(
            "FULL_SCREEN_IMPRESSION_DATA_STORE",
            Json.encodeToString(
                ImpressionData.serializer().nullable, historicalClient.pendingImpression)
        )
    }
}
