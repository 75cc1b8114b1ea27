/*
 * Tracks views in a synchronized map of ActivityAdView entries, one entry per key string, each
 * holding its own map from view to a Boolean flag. Adding files a view under whatever key
 * currentKey holds at that moment, with the flag false, while lookup and removal scan every entry.
 * Each operation locks the map itself and logs a thrown error with up to ten stack lines instead
 * of rethrowing it.
 */
package app.ads2

import java.util.Collections
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicReference
import resources.StackTraceUtils

object ActivityAdViewRegistry {
    /**
     * Decides which entry new views are filed under; changing it groups later additions under
     * another key while earlier entries stay in the map.
     */
    @JvmField
    val currentKey = AtomicReference("crackle")

    @JvmField
    val activityAdViewMap: MutableMap<String, ActivityAdView> =
        Collections.synchronizedMap(LinkedHashMap<String, ActivityAdView>())

    fun addActivityAdView(view: Any) {
        runCatching {
            synchronized(activityAdViewMap) {
                val key = currentKey.get()
                // Calling getOrPut inside the lock keeps two callers from creating two entries for
                // the same key.
                val entry = activityAdViewMap.getOrPut(key) { ActivityAdView() }
                entry.adViewMap[view] = false
            }
        }.onFailure {
            ErrorLogger.logError(
                StackTraceUtils.stackTraceLines(it, 10).joinToString("\n"),
                "ADD_ACTIVITY_AD_VIEW_EXCEPTION"
            )
        }
    }

    fun isActivityAdView(view: Any): Boolean = runCatching {
        synchronized(activityAdViewMap) {
            // Keys are scanned in insertion order, so a view filed under several keys reports the
            // flag from the oldest entry; a view added only through addActivityAdView yields
            // false.
            activityAdViewMap.values.firstNotNullOfOrNull { it.adViewMap[view] }
        }
    }.getOrElse {
        ErrorLogger.logError(
            StackTraceUtils.stackTraceLines(it, 10).joinToString("\n"),
            "GET_ACTIVITY_AD_VIEW_EXCEPTION"
        )
        // A failed lookup also answers true, which matches the answer for a view that was never
        // added.
        true
    } ?: true // if value is null return true / if ad is not found then it is an activity ad view

    fun removeActivityAdView(view: Any) {
        runCatching {
            synchronized(activityAdViewMap) {
                // The view is dropped from every entry, not just the current key's, so it cannot
                // linger under a key that is no longer current.
                activityAdViewMap.values.forEach { it.adViewMap.remove(view) }
            }
        }.onFailure {
            ErrorLogger.logError(
                StackTraceUtils.stackTraceLines(it, 10).joinToString("\n"),
                "REMOVE_ACTIVITY_AD_VIEW_EXCEPTION"
            )
        }
    }
}
