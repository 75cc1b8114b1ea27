/*
 * Stores user data, then the coin balance: diff, shifted by the local offset, becomes a
 * millisecond timestamp for setUserData, and totalCoins is upserted for today's local midnight
 * and, with hasTrpCentric, for the last DAU midnight too.
 */
package app.historical

import kotlin.random.Random
import admon.mediation.AdmonMediation
import app.net2.AdUtils

internal suspend fun updateUserWallet(
    diff: Long, historicalClient: HistoricalClient3, isFirstIteration: Boolean,
    googleCost: Double, shouldSet: Boolean, hasCohort: Boolean, hasTrpCentric: Boolean, totalCoins: Int
) {
    // The offset is divided by 1000, so diff is handled in seconds.
    val offsetSeconds = AdmonMediation.getInstance().utilPlatform.localTimeOffset / 1000
    val timestamp = diff.plus(offsetSeconds)
    historicalClient.repository!!.setUserData(isFirstIteration, googleCost, AdUtils.instance.convertToMilliSeconds(timestamp), shouldSet, hasCohort)

    if (hasTrpCentric) {
        var previousDayTimestamp = historicalClient.repository!!.getLastDauMidNightTimeStamp()
        // This is skipped when the timestamp is zero or falls before the midnight 28 days back.
        if (previousDayTimestamp != 0L && previousDayTimestamp >= AdUtils.instance.getDMinusNthDayMidnightTimestamp(28)) {
            historicalClient.repository!!.upsertUserWalletBalance(totalCoins.toLong(), previousDayTimestamp)
        }
    }
    val dMidNightDate = AdUtils.instance.localMidnightTimestamp
    historicalClient.repository!!.upsertUserWalletBalance(totalCoins.toLong(), dMidNightDate)
    // nextInt(100) <= 10 matches 11 of 100 values, so roughly 11% of calls.
    if (hasTrpCentric && Random.nextInt(100) <= 10) {
        historicalClient.trackHistoricData()
    }
}
