/*
 * Keeps an in-memory record of load times for each placement and SSP, and answers whether another
 * load should be blocked. recordLoad appends the current time in milliseconds under the key
 * "placementId-sspName" when the ad unit has a usable rule for that SSP. isFreqCapped prunes that
 * list to the rule's window and compares the count left with the rule's limit. Both methods lock
 * the shared map and each list themselves.
 */
package app.ads2

import java.util.Collections
import resources.StackTraceUtils
import tech.jalvalor.core_sdk.core.AdUnitInfo

object SspFreqCap {

    val loadFreqCapMap = Collections.synchronizedMap(mutableMapOf<String, Any>())

    fun isFreqCapped(sspName: String, adUnitInfo: AdUnitInfo): Boolean {
        try {
            val rule = adUnitInfo.settings.find { it.label == sspName } ?: return false
            // A limit of zero blocks every load for this SSP
            if (rule.limit == 0) return true

            val key = "${adUnitInfo.placementId}-$sspName"

            val list = synchronized(loadFreqCapMap) {
                loadFreqCapMap[key] as MutableList<Long>? ?: return false
            }

            // maxCount is read as a window in seconds. With limit 3 and maxCount 60, loads made 90
            // s, 30 s and 10 s ago leave two after pruning; 2 >= 3 is false, so the load is
            // allowed.
            val expireTime = System.currentTimeMillis() - rule.maxCount * 1_000L

            synchronized(list) {
                // Forget loads that fell out of the rule's time window
                list.removeAll { timestamp -> timestamp < expireTime }
                return list.size >= rule.limit
            }
        } catch (e: Throwable) {
            ErrorLogger.logError(
                errorMessage = StackTraceUtils.stackTraceLines(e, 10).joinToString("\n"),
                type = "SSP_IS_FREQ_CAP_EXCEPTION"
            )
            // Any failure reports the SSP as capped, so the load is blocked.
            return true
        }
    }

    fun recordLoad(sspName: String, adUnitInfo: AdUnitInfo) {
        try {
            val rules = adUnitInfo.settings
            if (rules.isEmpty()) return

            // Only loads of an SSP with a valid rule are tracked
            rules.find { it.label == sspName && it.limit >= 0 && it.maxCount >= 0 }
                ?: return
            val key = "${adUnitInfo.placementId}-$sspName"

            val freqCapList = synchronized(loadFreqCapMap) {
                // getOrPut on a synchronized map is not atomic. The outer lock keeps two threads
                // from each creating a list for the same key.
                loadFreqCapMap.getOrPut(key) {
                    Collections.synchronizedList(mutableListOf<Long>())
                } as MutableList<Long>
            }

            synchronized(freqCapList) {
                freqCapList.add(System.currentTimeMillis())
            }
        } catch (e: Throwable) {
            ErrorLogger.logError(
                type = "SSP_UPDATE_LOAD_FREQ_CAP_EXCEPTION",
                errorMessage = StackTraceUtils.stackTraceLines(e, 10).joinToString("\n")
            )
        }
    }
}
