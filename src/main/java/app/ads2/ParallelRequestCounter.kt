/*
 * Keeps a count per ad request id in a shared map; incrementCounter raises it, getCounter reads it
 * and removeCounter drops it.
 */
package app.ads2

import java.util.Collections
import resources.stackTraceLines

internal object ParallelRequestCounter {

    /**
     * Each read-then-write below also locks the map itself, so no update is lost between threads.
     */
    private val errorCounts = Collections.synchronizedMap(mutableMapOf<String, Int>())

    fun getCounter(adRequestId: String): Int {
        return try {
            synchronized(errorCounts) {
                // Reading an unknown id stores 0 for it, and the entry stays until removeCounter.
                errorCounts.getOrPut(adRequestId) { 0 }
            }
        } catch (t: Throwable) {
            ErrorLogger.logError(
                t.stackTraceLines(10).joinToString("\n"),
                "GET_FULL_SCREEN_PARALLEL_EXCEPTION"
            )
            // On failure the count reads as 0.
            0
        }
    }

    fun incrementCounter(adRequestId: String) {
        try {
            synchronized(errorCounts) {
                // A first increment for an id yields 1.
                errorCounts[adRequestId] = errorCounts.getOrPut(adRequestId) { 0 } + 1
            }
        } catch (t: Throwable) {
            ErrorLogger.logError(
                t.stackTraceLines(10).joinToString("\n"),
                "INC_FULL_SCREEN_PARALLEL_EXCEPTION"
            )
        }
    }

    fun removeCounter(adRequestId: String) {
        try {
            synchronized(errorCounts) {
                errorCounts.remove(adRequestId)
            }
        } catch (t: Throwable) {
            ErrorLogger.logError(
                t.stackTraceLines(10).joinToString("\n"),
                "REMOVE_FULL_SCREEN_PARALLEL_EXCEPTION"
            )
        }
    }
}
