/*
 * Records one puzzle clear in the daily game row keyed by the caller-supplied midnight timestamp
 * and the clear type. A missing row is inserted with a count of 1 and this clear's time. An
 * existing row gets 1 and the time added. The last value is 0 in both cases. When automation is
 * running, the rows returned by get(1) are logged.
 */
package app.historical

import admon.mediation.AdmonMediation
import app.net2.Logger2
import kotlinx.coroutines.CoroutineScope

class PuzzleClearUpsertAction (private val historicalClient2: HistoricalClient2,
                               private val midnightTimestamp: Long,
                               private val puzzleClearData: PuzzleClearData) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val gameData = historicalClient2.database.aggregatedGameDataQueries.getData(
            midnightTimestamp, puzzleClearData.puzzleClearType
        ).executeAsOneOrNull()

        // E.g. clears of 30 and 45 of the same type on one day leave a count of 2 and a time of
        // 75.
        if(gameData == null) {
            historicalClient2.database.aggregatedGameDataQueries.insert(
                midnightTimestamp,
                puzzleClearData.puzzleClearType,
                1,
                puzzleClearData.puzzleClearTime,
                0
            )
        }
        else {
            historicalClient2.database.aggregatedGameDataQueries.incrementData(
                1,
                puzzleClearData.puzzleClearTime,
                0,
                midnightTimestamp,
                puzzleClearData.puzzleClearType
            )
        }
        if (AdmonMediation.getInstance().isAutomationRunning) {
            Logger2.d(
                "Feature:",
                "HistoricalClient: update puzzle data: " +
                        historicalClient2.database.aggregatedGameDataQueries.get(1).executeAsList()
            )
        }
    }
}
