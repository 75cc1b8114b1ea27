/*
 * Tracks which ad request ids were seen in the last five minutes: isAdReturned prunes stale ids,
 * reports whether the id is present and records it if not, all under the adReturnedIdMap lock so
 * both maps stay in step.
 */
package app.ads2

import java.util.Collections
import java.util.concurrent.TimeUnit
import resources.stackTraceLines

object AdReturnedCache {
    val adReturnedIdMap = Collections.synchronizedMap<String, Boolean>(mutableMapOf())
    // Time each id was first recorded, guarded by the adReturnedIdMap lock
    private val adReturnedTimeMap = mutableMapOf<String, Long>()
    fun isAdReturned(adRequestId: String): Boolean {
        return try {
            synchronized(adReturnedIdMap) {
                try {
                    // Drop ids recorded more than five minutes ago
                    val cutoff = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(5)
                    adReturnedTimeMap.entries.removeAll { it.value <= cutoff }
                    // Keeps only ids that still have a timestamp, so ids put into the public map
                    // directly, without one, are dropped here too.
                    adReturnedIdMap.keys.retainAll(adReturnedTimeMap.keys)
                } catch (t: Throwable) {
                    // A pruning failure is logged, but the lookup below still runs.
                    ErrorLogger.logError(t.stackTraceToString().lines().take(10).joinToString("\n"), "IS_AD_RETURNED_EXCEPTION")
                }
                val isAdReturned = adReturnedIdMap.containsKey(adRequestId)
                if (!isAdReturned) {
                    adReturnedIdMap[adRequestId] = true
                    adReturnedTimeMap[adRequestId] = System.currentTimeMillis()
                }
                isAdReturned
            }
        } catch (t: Throwable) {
            // Any other failure returns false, so the caller treats the id as new.
            ErrorLogger.logError(t.stackTraceLines(10).joinToString("\n"), "IS_AD_RETURNED_OUTSIDE_EXCEPTION")
            false
        }
    }
}
