/*
 * Stores a list of revenues as impression-level rows for one ad type, all stamped near the current
 * time.
 */
package app.historical

import app.net2.AdUtils
import kotlinx.coroutines.CoroutineScope

class ImpressionLevelInsertAction(
    private val revenues: List<Number>,
    private val historicalClient2: HistoricalClient2,
    private val adType: Long
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val currentTimeStamp = AdUtils.getCurrentTimestamp()
        // Each value is divided by 1000, and its timestamp is shifted back by its index, so [500,
        // 1200] at time T gives 0.5 at T and 1.2 at T-1.
        revenues.forEachIndexed { index, value ->
            historicalClient2.database.impressionLevelDataQueries.insert(
                adType, -1L,1L, value.toDouble() / 1000 , currentTimeStamp - index, 1.0
            )
        }
    }
}
