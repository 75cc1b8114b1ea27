/*
 * Copies historicalClient.timeToPuzzleClearNCount into aggregated game rows, one per key, using
 * the key converted to milliseconds as the day and an empty clear type. Both pair elements go
 * through toInt, so fractional values are truncated.
 */
package app.historical

import app.net2.AdUtils
import kotlinx.coroutines.CoroutineScope

class PuzzleClearTimeSyncAction (private val historicalClient: HistoricalClient, private val historicalClient2: HistoricalClient2) {
    suspend operator fun invoke(scope: CoroutineScope) {
        historicalClient.timeToPuzzleClearNCount.keys.forEach {
            val count = historicalClient.timeToPuzzleClearNCount[it]?.first?.toInt()?.toLong()
            val time = historicalClient.timeToPuzzleClearNCount[it]?.second?.toInt()?.toLong()
            // Keys whose pair or either element is null are skipped.
            if (time !=null && count != null) {
                historicalClient2.database.aggregatedGameDataQueries.insert(
                    AdUtils.convertToMilliSeconds(it.toLong()),
                    "",
                    time,
                    count,
                    0L,
                )
            }
        }
    }
}
