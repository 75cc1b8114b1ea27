/*
 * Adds one batch of request, load and load-failure counts to the daily aggregate row of a single
 * ad unit, keyed by its name and the local midnight timestamp. The row is read first and then
 * either incremented by these counts or inserted with them as starting values, so the read must
 * come before the write. When automation is running, the row is read back and logged.
 */
package app.historical

import admon.mediation.AdmonMediation
import app.net2.AdUtils
import app.net2.Logger2
import kotlinx.coroutines.CoroutineScope

class AdUnitUpsertAction (
    private val historicalClient2: HistoricalClient2,
    private val adUnitName: String,
    private val requests: Long,
    private val loads: Long,
    private val loadFails: Long,){
    suspend operator fun invoke (scope: CoroutineScope) {
        // Taken at call time, so every call on the same local day adds to one row; e.g. three
        // calls with 2 requests each leave 6.
        val localMidnightTimestamp = AdUtils.getLocalMidnightTimestamp()
        val adUnitInfo = historicalClient2.database.aggregatedAdUnitDataQueries.getData(adUnitName, localMidnightTimestamp)
            .executeAsOneOrNull()
        if(adUnitInfo != null) {
            historicalClient2.database.aggregatedAdUnitDataQueries.incrementData(
                requests, loads, loadFails,
                adUnitName, localMidnightTimestamp,
            )
        }
        else {
            historicalClient2.database.aggregatedAdUnitDataQueries.insert(
                adUnitName,
                requests, loads, loadFails, localMidnightTimestamp)
        }

        if (AdmonMediation.getInstance().isAutomationRunning) {
            Logger2.d(
                "Feature:",
                "HistoricalClient: update AdUnitData: " +
                        historicalClient2.database.aggregatedAdUnitDataQueries.getData(
                            adUnitName,
                            localMidnightTimestamp
                        )
                            .executeAsOneOrNull()
            )
        }
    }
}
