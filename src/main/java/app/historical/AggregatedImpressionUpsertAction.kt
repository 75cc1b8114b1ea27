/*
 * Records a single impression in the daily aggregate row keyed by local midnight of the
 * impression's timestamp plus ad type, placement, source and ad unit name. An existing row gets
 * the impression's revenue and clicks added and its impression count raised by one. A missing row
 * is inserted with those values and a count of 1. Lifetime totals are not touched here.
 */
package app.historical

import app.net2.AdUtils
import kotlinx.coroutines.CoroutineScope

class AggregatedImpressionUpsertAction(
    private val impressionData: ImpressionData,
    private val historicalClient2: HistoricalClient2,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val midnightTimestamp = AdUtils.getLocalMidnightTimestamp(impressionData.timeStamp)

        val impressionHistoricalData = historicalClient2.database.aggregatedImpressionDataQueries.getData(
            midnightTimestamp,
            impressionData.adType,
            impressionData.gamePlacement,
            impressionData.mediationSource,
            impressionData.adUnitName).executeAsOneOrNull()

         // E.g. two impressions on the same day with revenue 0.3 and 0.2 leave one row with
         // revenue 0.5 and an impression count of 2.
         if(impressionHistoricalData != null) {
             historicalClient2.database.aggregatedImpressionDataQueries.incrementData(
                 impressionData.revenue, 1, impressionData.clicks,
                 midnightTimestamp,
                 impressionData.adType,
                 impressionData.gamePlacement,
                 impressionData.mediationSource,
                 impressionData.adUnitName)
         } else {
             historicalClient2.database.aggregatedImpressionDataQueries.insert(
                 impressionData.revenue, 1, impressionData.clicks,
                 midnightTimestamp,
                 impressionData.adType,
                 impressionData.gamePlacement,
                 impressionData.mediationSource,
                 impressionData.adUnitName
             )
         }
    }
}
