/*
 * Serves full-screen ads from the shared AdCacheManager cache. Both loadAd and showAd start with
 * findCachedAd, which picks matching cached ads under the cache lock and hands the match count and
 * the first match to handleLoadResult or showCachedAd. When adUnitInfo.flags is zero, a load hands
 * over one cached ad and removes it. When flags is nonzero, a load compares the match count with
 * flags and keeps a per-placement counter that loads raise and shows lower. returnedIds remembers
 * request ids already answered, and failures are caught and logged with the first ten stack-trace
 * lines rather than thrown to the caller.
 */
package app.ads2

import android.app.Activity
import java.util.Collections
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdErrorFactory
import tech.jalvalor.core_sdk.core.UserAdUnitData
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.ssp.SSP

internal object FullScreenAds {
    /**
     * Holds request ids already seen by isAdReturned, and the keys are also read as millisecond
     * timestamps when entries expire. As Collections.synchronizedMap requires, any iteration over
     * this map must hold the map's own monitor.
     */
    private val returnedIds: MutableMap<String, Boolean> = Collections.synchronizedMap(LinkedHashMap())
    /**
     * Per-placement count that incrementCounter raises on nonzero-flags loads and decrementCounter
     * lowers on shows; it starts at 0 and can go below zero.
     */
    private val counters: MutableMap<String, Int> = Collections.synchronizedMap(LinkedHashMap())

    /**
     * loadAndReturnAd fetches a fresh ad for this request id, loadAndCacheAd refills the cache,
     * and function receives the cached ad on the flags-0 path. When isMediationCall is true, the
     * per-placement request statistics are skipped.
     */
    fun loadAd(
        adUnitInfo: AdConfig2,
        auctionTime: Double,
        adRequestId: String,
        listener: CrackleAdListener?,
        loadAndCacheAd: () -> Unit,
        loadAndReturnAd: (String) -> Unit,
        function: (CacheAd) -> Unit,
        isMediationCall: AtomicBoolean
    ) {
        try {
            // The callback runs synchronously inside findCachedAd while the cache lock is held, so
            // exceptions thrown in handleLoadResult are logged there as AD_CACHE_LIST_EXCEPTION,
            // not by the catch below.
            findCachedAd(adUnitInfo, auctionTime) { size, cachedAd ->
                handleLoadResult(adUnitInfo, adRequestId, isMediationCall, listener, auctionTime, loadAndReturnAd, function, loadAndCacheAd, size, cachedAd)
            }
        } catch (throwable: Throwable) {
            val stackTrace = throwable.stackTraceToString().lineSequence().take(10).joinToString("\n")
            ErrorLogger.logError(stackTrace, "LOAD_AD_FULL_SCREEN_EXCEPTION")
        }
    }

    private fun handleLoadResult(
        adUnitInfo: AdConfig2,
        adRequestId: String,
        isMediationCall: AtomicBoolean,
        listener: CrackleAdListener?,
        auctionTime: Double,
        loadAndReturnAd: (String) -> Unit,
        function: (CacheAd) -> Unit,
        loadAndCacheAd: () -> Unit,
        size: Int,
        cachedAd: CacheAd?
    ) {
        val effectiveFlags = adUnitInfo.flags
        // Flags 0 means one cached ad is handed over and removed; for example, with two matches
        // the first goes to function and one stays cached.
        if (effectiveFlags == 0) {
            if (cachedAd != null) {
                // This checks AdReturnedCache, not the local returnedIds; if the id is reported as
                // returned, nothing happens and the listener is not called.
                if (!AdReturnedCache.isAdReturned(adRequestId)) {
                    function(cachedAd)
                    synchronized(AdCacheManager.cachedAds) {
                        // This locks the monitor that findCachedAd already holds; JVM monitors are
                        // reentrant, so the same thread does not block here.
                        AdCacheManager.cachedAds.remove(cachedAd)
                    }
                    if (!isMediationCall.get()) {
                        try {
                            // lastRequestTime acts as a per-placement count: an existing entry is
                            // raised by one, and a new entry starts at 1.
                            val existing = AdCacheManager.userData.adUnitData.firstOrNull { it.adUnitId == adUnitInfo.placementId }
                            if (existing != null) {
                                existing.lastRequestTime++
                            } else {
                                AdCacheManager.userData.adUnitData.add(UserAdUnitData(adUnitId = adUnitInfo.placementId, lastRequestTime = 1))
                            }
                        } catch (throwable: Throwable) {
                            val stackTrace = throwable.stackTraceToString().lineSequence().take(10).joinToString("\n")
                            ErrorLogger.logError(stackTrace, "FULL_SCREEN_AD2_EXCEPTION")
                        }
                    }
                    // The listener receives the publisher eCPM that AuctionUtils derives from the
                    // cached ad and the auction floor.
                    listener?.onAdLoaded(AuctionUtils.getPublisherEcpm(cachedAd, auctionTime))
                    // The cache is refilled after handing out an ad only when AdCacheManager
                    // reports room for this ad unit.
                    val hasCapacity = AdCacheManager.hasCapacityFor(adUnitInfo)
                    if (hasCapacity) {
                        loadAndCacheAd()
                    }
                }
            } else {
                // Nothing is cached at or above the floor, so a new ad is fetched for this request
                // id.
                loadAndReturnAd(adRequestId)
            }
        } else {
            // Because of short-circuiting, isAdReturned runs only when size < flags, and it
            // records the id as it runs, so a repeat call with the same id falls to the branch
            // below. Example: with flags 2, one match and a new id call loadAndReturnAd, while two
            // matches go below.
            if (size < adUnitInfo.flags && !isAdReturned(adRequestId)) {
                loadAndReturnAd(adRequestId)
            } else if (!AdReturnedCache.isAdReturned(adRequestId)) {
                // Unlike the flags-0 path, here the cached ad is neither passed to function nor
                // removed from the cache; the counter only records that a load was answered from
                // the cache.
                incrementCounter(adUnitInfo.placementId)
                if (cachedAd != null) {
                    if (!isMediationCall.get()) {
                        try {
                            val existing = AdCacheManager.userData.adUnitData.firstOrNull { it.adUnitId == adUnitInfo.placementId }
                            if (existing != null) {
                                existing.lastRequestTime++
                            } else {
                                AdCacheManager.userData.adUnitData.add(UserAdUnitData(adUnitId = adUnitInfo.placementId, lastRequestTime = 1))
                            }
                        } catch (throwable: Throwable) {
                            val stackTrace = throwable.stackTraceToString().lineSequence().take(10).joinToString("\n")
                            ErrorLogger.logError(stackTrace, "FULL_SCREEN_AD1_EXCEPTION")
                        }
                    }
                    listener?.onAdLoaded(AuctionUtils.getPublisherEcpm(cachedAd, auctionTime))
                }
            }
        }
    }

    /**
     * First matches ads with the same appId and placementId and an eCpm at or above auctionTime;
     * if there are none, it falls back to any placement of the same appId. The callback gets the
     * count and the first match in cache order, or (0, null) when nothing matches. Example: P at
     * 1.0 and Q at 3.0, with a request for P at floor 2.0, give Q and size 1.
     */
    private fun findCachedAd(
        adUnitInfo: AdConfig2,
        auctionTime: Double,
        callback: (Int, CacheAd?) -> Unit
    ) {
        try {
            synchronized(AdCacheManager.cachedAds) {
                val exactMatch = AdCacheManager.cachedAds.filter {
                    (it.adUnitInfo.appId == adUnitInfo.appId) &&
                            (it.adUnitInfo.placementId == adUnitInfo.placementId) &&
                            (it.crackleAd.eCpm >= auctionTime)
                }
                val cachedAd = exactMatch.ifEmpty {
                    AdCacheManager.cachedAds.filter {
                        (it.adUnitInfo.appId == adUnitInfo.appId) &&
                                (it.crackleAd.eCpm >= auctionTime)
                    }
                }
                callback(cachedAd.size, cachedAd.firstOrNull())
            }
        } catch (throwable: Throwable) {
            val stackTrace = throwable.stackTraceToString().lineSequence().take(10).joinToString("\n")
            ErrorLogger.logError(stackTrace, "AD_CACHE_LIST_EXCEPTION")
        }
    }

    fun showAd(
        activity: Activity,
        cachedAd: CacheAd?,
        adUnitInfo: AdConfig2,
        auctionTime: Double,
        listener: CrackleAdListener?,
        loadAndCacheAd: () -> Unit,
        function: (SSP, CacheAd) -> Unit
    ) {
        try {
            if (cachedAd != null) {
                // cachedAd.ssp is the key into the SSP registry; if no entry is found, the
                // listener gets internalError and the ad is not shown.
                val ssp = synchronized(AdCacheManager.sspMap) {
                    AdCacheManager.sspMap[cachedAd.ssp]
                }
                if (ssp == null) {
                    listener?.onAdFailedToShow(AdErrorFactory.internalError)
                    return
                } else {
                    function(ssp, cachedAd)
                    return
                }
            }
            // With no ad supplied, one is looked up; showCachedAd then calls showAd again with the
            // found ad, which takes the branch above.
            findCachedAd(adUnitInfo, auctionTime) { size, ad ->
                showCachedAd(adUnitInfo, activity, auctionTime, listener, loadAndCacheAd, function, size, ad)
            }
        } catch (throwable: Throwable) {
            val stackTrace = throwable.stackTraceToString().lineSequence().take(10).joinToString("\n")
            ErrorLogger.logError(stackTrace, "SHOW_AD_FULL_SCREEN_EXCEPTION")
        }
    }

    private fun showCachedAd(
        adUnitInfo: AdConfig2,
        activity: Activity,
        auctionTime: Double,
        listener: CrackleAdListener?,
        loadAndCacheAd: () -> Unit,
        function: (SSP, CacheAd) -> Unit,
        size: Int,
        cachedAd: CacheAd?
    ) {
        if (cachedAd != null) {
            synchronized(AdCacheManager.cachedAds) {
                // The ad is removed before it is shown, so later lookups no longer find it.
                AdCacheManager.cachedAds.remove(cachedAd)
            }
            val count = decrementCounter(adUnitInfo.placementId)
            showAd(activity, cachedAd, adUnitInfo, auctionTime, listener, loadAndCacheAd, function)
            if (adUnitInfo.flags != 0) {
                // size still counts the removed ad, so size - 1 is what remains cached. Example:
                // flags 3, size 2 and counter 3 give 1 remaining and count 2; since 1 < 2,
                // loadAndCacheAd runs. With the counter at 0, count is -1 and nothing is loaded.
                val currentFlags = size - 1
                if (currentFlags < adUnitInfo.flags) {
                    if (currentFlags < count) {
                        loadAndCacheAd()
                    }
                }
            }
        } else {
            // Nothing is cached at or above auctionTime for this app.
            listener?.onAdFailedToShow(AdErrorFactory.adNotExist)
        }
    }

    /**
     * A supplied cachedAd counts as ready without checking its SSP. Otherwise the result is true
     * only when flags is nonzero and at least one ad matches; with flags 0 it stays false. The
     * callback runs before findCachedAd returns, and a failed lookup leaves the result false.
     */
    fun isAdReady(
        cachedAd: CacheAd?,
        adUnitInfo: AdConfig2,
        auctionTime: Double
    ): Boolean {
        if (cachedAd != null) {
            return true
        }
        var isReady = false
        findCachedAd(adUnitInfo, auctionTime) { size, _ ->
            if (adUnitInfo.flags != 0) {
                isReady = size != 0
            }
        }
        return isReady
    }

    /**
     * Returns true if the id was already recorded and records it otherwise, so only the first call
     * per id returns false; an outer failure also returns false.
     */
    private fun isAdReturned(adRequestId: String): Boolean {
        try {
            synchronized(returnedIds) {
                try {
                    // Drop ids whose timestamp key is older than five minutes
                    returnedIds.entries.removeAll { (key, _) ->
                        val now = System.currentTimeMillis()
                        // now is read for each entry, and an entry exactly five minutes old is
                        // dropped because the test uses <=.
                        val expireThreshold = now - TimeUnit.MINUTES.toMillis(5)
                        // A key that is not a decimal Long makes toLong throw; the inner catch
                        // logs it, pruning ends early, and the lookup below still runs.
                        val keyTime = key.toLong()
                        keyTime <= expireThreshold
                    }
                } catch (throwable: Throwable) {
                    val stackTrace = throwable.stackTraceToString().lineSequence().take(10).joinToString("\n")
                    ErrorLogger.logError(stackTrace, "IS_FULL_SCREEN_AD_EXCEPTION")
                }
                val exists = returnedIds.containsKey(adRequestId)
                if (!exists) {
                    returnedIds.put(adRequestId, true)
                }
                return exists
            }
        } catch (throwable: Throwable) {
            val stackTrace = throwable.stackTraceToString().lineSequence().take(10).joinToString("\n")
            ErrorLogger.logError(stackTrace, "IS_FULL_SCREEN_AD_OUT_EXCEPTION")
            return false
        }
    }

    private fun incrementCounter(placementId: String) {
        try {
            synchronized(counters) {
                // getOrElse treats a placement that has not been seen as 0.
                val current = counters.getOrElse(placementId) { 0 }
                val newValue = current + 1
                counters.put(placementId, newValue)
            }
        } catch (throwable: Throwable) {
            val stackTrace = throwable.stackTraceToString().lineSequence().take(10).joinToString("\n")
            ErrorLogger.logError(stackTrace, "incrementCounter_EXCEPTION")
        }
    }

    private fun decrementCounter(placementId: String): Int {
        return try {
            synchronized(counters) {
                val current = counters.getOrElse(placementId) { 0 }
                val newValue = current - 1
                // There is no lower bound, so decrementing a placement that has not been seen
                // stores -1.
                counters.put(placementId, newValue)
                newValue
            }
        } catch (throwable: Throwable) {
            val stackTrace = throwable.stackTraceToString().lineSequence().take(10).joinToString("\n")
            ErrorLogger.logError(stackTrace, "decrementCounter_EXCEPTION")
            // On failure 0 is returned, which showCachedAd then compares with the remaining count.
            0
        }
    }
}
