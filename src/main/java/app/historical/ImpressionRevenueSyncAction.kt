/*
 * Copies a map of per-day revenue and impression totals into the aggregate impression table and
 * folds each entry into the lifetime totals. Each key is a timestamp passed through
 * convertToMilliSeconds, and its pair holds revenue first and impression count second. Rows are
 * written with clicks 0, placement -1, source 1 and an empty ad unit name. The lifetime row uses
 * the same placement and source.
 */
package app.historical

import app.net2.AdUtils
import kotlinx.coroutines.CoroutineScope

class ImpressionRevenueSyncAction (private val map: Map<Long, Pair<*, *>>,
                                   private val historicalClient2: HistoricalClient2, private val adType: Long){
    suspend operator fun invoke(scope: CoroutineScope) {
        for (key in map.keys) {
            // The first element must be a Double or null, since any other type makes this cast
            // throw. The count may be any Number and is truncated to a whole value.
            val value = map[key]?.first as Double?
            val impression = (map[key]?.second as Number?)?.toInt()?.toLong()
            // Entries lacking either value are skipped without writing anything.
            if (value != null && impression != null) {
                // stored revenue is the map's value divided by 1000
                historicalClient2.database.aggregatedImpressionDataQueries.insert(
                    value / 1000,
                    impression,
                    0L,
                    AdUtils.convertToMilliSeconds(key),
                    adType,
                    -1L,
                    1L,
                    ""
                )

                // The lifetime row is looked up per entry, so the first entry inserts it and later
                // entries add to it; e.g. values 2500.0 and 1500.0 total 4.0.
                val countOfImpressions = historicalClient2.database.aggregatedImpressionDataQueries.getLifetime(
                    adType,
                    -1L,
                    1L
                ).executeAsOneOrNull()?.countOfImpressions
                if (countOfImpressions != null) {
                    historicalClient2.database.aggregatedImpressionDataQueries.updateLifetime(
                        value / 1000,
                        impression,
                        0L,
                        adType,
                        -1L,
                        1L
                    )
                } else {
                    historicalClient2.database.aggregatedImpressionDataQueries.insertLifetime(
                        value / 1000,
                        impression,
                        0L,
                        adType,
                        -1L,
                        1L
                    )
                }

            }
        }
    }
}
