package app.ads2

import java.util.Collections
import java.util.concurrent.TimeUnit
import resources.stackTraceLines

object AdReturnedCache {
    val adReturnedIdMap = Collections.synchronizedMap<String, Boolean>(mutableMapOf())
    /**
     * Returns false the first time an id is seen and records it, and true for a repeat within five
     * minutes. Any failure also returns false.
     */
    fun isAdReturned(adRequestId: String): Boolean {
        return try {
            // Iterating a synchronizedMap needs the map's own lock, which also makes the check and
            // insert atomic.
            synchronized(adReturnedIdMap) {
                try {
                    // Keys are millisecond timestamps; drop those older than five minutes
                    adReturnedIdMap.entries.removeAll { it.key.toLong() <= System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(5) }
                } catch (t: Throwable) {
                    ErrorLogger.logError(t.stackTraceToString().lines().take(10).joinToString("\n"), "IS_AD_RETURNED_EXCEPTION")
                }
                val isAdReturned = adReturnedIdMap.containsKey(adRequestId)
                if (!isAdReturned) {
                    adReturnedIdMap[adRequestId] = true
                }
                isAdReturned
            }
        } catch (t: Throwable) {
            ErrorLogger.logError(t.stackTraceLines(10).joinToString("\n"), "IS_AD_RETURNED_OUTSIDE_EXCEPTION")
            false
        }
    }
}
