/*
 * Reads back what the historical tables hold for one impression, without writing, and logs it in
 * two debug messages. The first shows the impression-level row matched by ad type, placement,
 * source and exact timestamp. The second shows the daily aggregate row and the lifetime row for
 * the same keys. Missing rows appear as null in the logs.
 */
package app.historical

import app.net2.AdUtils
import app.net2.Logger2
import kotlinx.coroutines.CoroutineScope

class ImpressionHistoryLogAction(
    private val historicalClient2: HistoricalClient2,
    private val impressionData: ImpressionData) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val impressionLevelData = historicalClient2.database.impressionLevelDataQueries.getImpression(
            impressionData.adType,
            impressionData.gamePlacement,
            impressionData.mediationSource,
            impressionData.timeStamp)
            .executeAsOneOrNull()
        Logger2.d(
            "Feature:",
            "HistoricalClient: update impression historical data: $impressionLevelData"
        )

        // Unlike the upsert and update actions, which use getLocalMidnightTimestamp, this day key
        // comes from getMidnightTimestamp.
        val midnightTimestamp = AdUtils.getMidnightTimestamp(impressionData.timeStamp)

        val impressionHistoricalData = historicalClient2.database.aggregatedImpressionDataQueries.getData(
            midnightTimestamp,
            impressionData.adType,
            impressionData.gamePlacement,
            impressionData.mediationSource,
            impressionData.adUnitName)
            .executeAsOneOrNull()

        val impressionLifetime = historicalClient2.database.aggregatedImpressionDataQueries.getLifetime(
            impressionData.adType,
            impressionData.gamePlacement,
            impressionData.mediationSource).executeAsOneOrNull()

        Logger2.d(
            "Feature:",
            "HistoricalClient: update aggregate Historical data: $impressionHistoricalData, $impressionLifetime"
        )
    }
}
