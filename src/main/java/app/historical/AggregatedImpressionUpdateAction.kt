/*
 * Adds revenue, impression and click amounts to an existing daily impression row and to the
 * lifetime row for the same ad type, placement and source. The day comes from the impression's own
 * timestamp, not the current time. It changes nothing unless a daily row was inserted earlier, as
 * AggregatedImpressionUpsertAction does.
 */
package app.historical

import app.net2.AdUtils
import kotlinx.coroutines.CoroutineScope

class AggregatedImpressionUpdateAction(
    private val impressionData: ImpressionData,
    private val historicalClient2: HistoricalClient2,
    private val revenue: Double,
    private val impressions: Long,
    private val clicks: Long,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val midnightTimestamp = AdUtils.getLocalMidnightTimestamp(impressionData.timeStamp)
        val impressionHistoricalData = historicalClient2.database.aggregatedImpressionDataQueries.getData(
            midnightTimestamp,
            impressionData.adType,
            impressionData.gamePlacement,
            impressionData.mediationSource,
            impressionData.adUnitName)
            .executeAsOneOrNull()

        // The lifetime update sits inside this branch, so lifetime totals only grow together with
        // a daily row; the lifetime key leaves out the ad unit name, pooling all units.
        if(impressionHistoricalData != null) {
            historicalClient2.database.aggregatedImpressionDataQueries.incrementData(
                revenue, impressions, clicks,
                impressionHistoricalData.midNightTimeStamp ,
                impressionHistoricalData.adType,
                impressionHistoricalData.gamePlacement,
                impressionHistoricalData.mediationSource,
                impressionHistoricalData.adUnitName)

            historicalClient2.database.aggregatedImpressionDataQueries.updateLifetime(
                revenue, impressions, clicks,
                impressionData.adType,
                impressionData.gamePlacement,
                impressionData.mediationSource)
        }
    }
}
