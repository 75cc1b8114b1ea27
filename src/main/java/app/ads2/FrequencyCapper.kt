/*
 * Keeps per-placement lists of request timestamps in the shared capRecords and uses them as a
 * sliding-window cap. updateFrequencyCap appends the current time for a placement, while both
 * check methods first prune stamps older than the window and then compare the remaining count with
 * a limit, where -1 means no limit. The segment list is guarded by locking capRecords, and each
 * segment's stamps by locking that segment.
 */
package app.ads2

import java.util.concurrent.atomic.AtomicBoolean
import resources.stackTraceLines
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdErrorFactory
import tech.jalvalor.core_sdk.core.AdLoadConfig
import tech.jalvalor.core_sdk.core.Segment
import tech.jalvalor.core_sdk.core.SegmentList
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

internal object FrequencyCapper {

    /**
     * Mutable and also written out by PreferencesSaver; segments are matched by name against a
     * placement id or an in-house id.
     */
    internal var capRecords = SegmentList()

    fun isTimestampExpired(
        currentTime: Long,
        window: Long,
        ts: Long
    ): Boolean {
        // Strictly older than the window start: with currentTime 100000 and window 60000, a stamp
        // of 40000 stays and 39999 expires.
        return ts < (currentTime - window)
    }

    fun isEntryExpired(
        currentTime: Long,
        window: Long,
        ts: Long
    ): Boolean {
        return ts < (currentTime - window)
    }

    internal fun checkFrequencyCap(
        adUnitInfo: AdConfig2,
        crackleAdViewAdListener: CrackleAdViewAdListener?,
        crackleAdListener: CrackleAdListener?,
        sendCallBack: Boolean,
        capRetryPending: AtomicBoolean,
        cacheFunc: () -> Unit,
        func: () -> Unit
    ) {
        try {
            val currentTime = System.currentTimeMillis()
            // priority is read as seconds, so 60 gives a 60000ms window.
            val timeWindowMillis = adUnitInfo.priority.toLong() * 1000L
            val adUnitCapRecords = synchronized(capRecords) {
                capRecords.segments.find { it.name == adUnitInfo.placementId }
            }
            adUnitCapRecords?.let {
                synchronized(it) {
                    it.ids?.removeAll { ts ->
                        isEntryExpired(currentTime, timeWindowMillis, ts)
                    }
                }
            }
            if (adUnitInfo.refreshInterval != -1) {
                // No segment yet counts as zero requests.
                val size = adUnitCapRecords?.ids?.size ?: 0
                if (size >= adUnitInfo.refreshInterval) {
                    // Retry once the oldest request has left the time window
                    val oldest = adUnitCapRecords?.ids?.firstOrNull() ?: currentTime
                    // Pruning leaves every stamp inside the window, so delay is never negative;
                    // with a 60000ms window and an oldest stamp 50000ms old, the retry fires after
                    // 10000ms.
                    val delay = timeWindowMillis - (currentTime - oldest)
                    // compareAndSet lets only one retry be scheduled per flag; resetAndCache
                    // clears the flag again just before cacheFunc runs.
                    if (AdCacheManager.hasCapacityFor(adUnitInfo) &&
                        capRetryPending.compareAndSet(false, true)
                    ) {
                        AdCacheManager.handler.postDelayed({
                            resetAndCache(capRetryPending, cacheFunc)
                        }, delay)
                    }
                    if (sendCallBack) {
                        crackleAdViewAdListener?.onAdFailedToLoad(AdErrorFactory.frequencyCappingReached)
                        crackleAdListener?.onAdFailedToLoad(AdErrorFactory.frequencyCappingReached)
                    }
                    // When capped, func is skipped; it runs only under the limit or when the limit
                    // is -1.
                    return
                }
            }
            func()
        } catch (t: Throwable) {
            ErrorLogger.logError(
                t.stackTraceLines(10).joinToString("\n"),
                "CHECK_FREQ_CAP_EXCEPTION"
            )
        }
    }

    private fun resetAndCache(
        capRetryPending: AtomicBoolean,
        cacheFunc: () -> Unit
    ) {
        capRetryPending.set(false)
        cacheFunc.invoke()
    }

    internal fun updateFrequencyCap(adUnitInfo: AdConfig2) {
        // Any negative limit means uncapped, so no stamps are recorded for such units.
        if (adUnitInfo.refreshInterval < 0) return
        val currentTime = System.currentTimeMillis()
        try {
            synchronized(capRecords) {
                val adUnitCapRecords =
                    capRecords.segments.find { it.name == adUnitInfo.placementId }
                // A placement's first call creates its segment holding a single stamp.
                adUnitCapRecords?.let { synchronized(it) { it.ids?.add(currentTime) } } ?: run {
                    capRecords.segments.add(
                        Segment(
                            adUnitInfo.placementId, mutableListOf(currentTime)
                        )
                    )
                }
            }
        } catch (t: Throwable) {
            ErrorLogger.logError(
                t.stackTraceLines(10).joinToString("\n"),
                "UPDATE_FREQ_CAP_EXCEPTION"
            )
        }
    }

    internal fun checkInHouseFrequencyCap(
        inHouseInfo: AdLoadConfig
    ): Boolean {
        try {
            val currentTime = System.currentTimeMillis()
            val timeWindowMillis =
                inHouseInfo.timeoutSeconds.toLong().times(1000)
            val adUnitCapRecords = synchronized(capRecords) {
                capRecords.segments.find { it.name == inHouseInfo.id }
            }
            adUnitCapRecords?.let {
                synchronized(it) {
                    it.ids?.removeAll { ts ->
                        isTimestampExpired(currentTime, timeWindowMillis, ts)
                    }
                }
            }
            if (inHouseInfo.frequencyLimit != -1) {
                val size = adUnitCapRecords?.ids?.size ?: 0
                if (size >= inHouseInfo.frequencyLimit) {
                    // true means the in-house entry is at or over its limit; timeoutSeconds sets
                    // its window in seconds.
                    return true
                }
            }
            return false
        } catch (t: Throwable) {
            ErrorLogger.logError(
                t.stackTraceLines(10).joinToString("\n"),
                "CHECK_IN_HOUSE_FREQ_CAP_EXCEPTION"
            )
            // On failure the entry is reported as not capped.
            return false
        }
    }
}
