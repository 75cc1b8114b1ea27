/*
 * Ranks the SSPs for an ad request and gives each one a floor price, using the per-day stats in
 * ValdeRiaTracker.stats and the ad unit's AdConfig2 settings. sortSspSelection orders the SSPs
 * with isGod and calculateValuation, then prices each one through getBidPrice. getBidPrice in turn
 * may call estimateBidPrice. The priced list is stored in cachedList under the request id, so a
 * repeated id returns the first result. Every method catches any Throwable, logs it through
 * ErrorLogger with its own tag and returns a fallback value: 0.0, false or an empty list.
 */
package app.ads2

import java.util.Collections
import kotlin.math.ceil
import kotlin.random.Random
import resources.StackTraceUtils
import tech.jalvalor.core_sdk.core.AdCandidate
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.isDateWithinNDays
import tech.jalvalor.core_sdk.ssp.SSP

internal object AuctionUtils {

    /**
     * Floor-price lists keyed by adRequestId. The synchronized wrapper locks each single call, but
     * the containsKey-then-get in sortSspSelection is made of two separate calls.
     */
    @JvmField
    val cachedList: MutableMap<String, List<SspFloorPrice>> = Collections.synchronizedMap(mutableMapOf())

    /**
     * The sample rate comes from the setting whose label matches the cached SSP, or else from the
     * unit. When shouldRefreshCache holds, the discounted bid is used only if it beats lastEcpm.
     * Example: eCpm 2.0 and rate 0.25 give 1.5, which is returned for lastEcpm 1.0, while lastEcpm
     * 1.6 returns 2.0.
     */
    fun getPublisherEcpm(
        cacheAd: CacheAd,
        lastEcpm: Double
    ): Double {
        try {
            val setting = cacheAd.adUnitInfo.settings.find { it.label == cacheAd.ssp }
            val sampleRate = setting?.ratio ?: cacheAd.adUnitInfo.sampleRate
            if (shouldRefreshCache(cacheAd.adUnitInfo)) {
                val bid = cacheAd.crackleAd.eCpm * (1 - sampleRate)
                if (bid > lastEcpm) {
                    return bid
                } else {
                    return cacheAd.crackleAd.eCpm
                }
            } else {
                return cacheAd.crackleAd.eCpm
            }
        } catch (e: Throwable) {
            ErrorLogger.logError(
                StackTraceUtils.stackTraceLines(e, 10).joinToString("\n"),
                "PUBLISHER_ECpm_EXCEPTION"
            )
        }
        return 0.0
    }

    /**
     * Ratio is summed impressions over summed total, forced to 0.01 if either sum is zero. Average
     * bid is 1000 times summed bidFloor over summed lastShownAt, or the setting's sampleRate or
     * minPrice when there is no time. Example: 50/100 gives 0.5, 2.0*1000/1000 gives 2.0, and
     * weight 1 gives 1.0.
     */
    fun calculateValuation(
        adUnitInfo: AdConfig2,
        ssp: SSP
    ): Double {
        try {
            val freq = ValdeRiaTracker.stats.entries.mapNotNull {
                it.groups.find { g -> g.adUnitId == adUnitInfo.placementId }?.sspConfigs?.find { f -> f.placement == ssp.name }
            }
            val ratio = freq.sumOf { it.timeWindow.total }.let { minSum ->
                val maxSum = freq.sumOf { it.timeWindow.impressions }
                if (maxSum != 0L && minSum != 0L) maxSum.toDouble() / minSum
                else 0.01
            }
            val totalBid = freq.sumOf { it.bidFloor }
            val totalTime = freq.sumOf { it.lastShownAt }
            val defaultMaxBid = adUnitInfo.settings.find { it.label == ssp.name }?.sampleRate ?: adUnitInfo.minPrice
            val avgBid = if (totalTime > 0L) totalBid * 1000 / totalTime else defaultMaxBid
            val weight = getWeight(adUnitInfo, ssp)
            return weight * avgBid * ratio
        } catch (e: Throwable) {
            ErrorLogger.logError(
                StackTraceUtils.stackTraceLines(e, 10).joinToString("\n"),
                "VALUATION_EXCEPTION"
            )
        }
        return 0.0
    }

    /**
     * Stats entries without this placement and SSP count as zero, so an SSP with no stats yields
     * true. An exception yields false.
     */
    fun isGod(
        ssp: SSP,
        placementId: String
    ): Boolean {
        var isGod = false
        try {
            val freq = ValdeRiaTracker.stats.entries.sumOf {
                it.groups.find { ad -> ad.adUnitId == placementId }?.sspConfigs?.find { f -> f.placement == ssp.name }?.timeWindow?.total ?: 0L
            }
            isGod = freq < 5
        } catch (e: Throwable) {
            ErrorLogger.logError(
                StackTraceUtils.stackTraceLines(e, 10).joinToString("\n"),
                "IS_GOD_EXCEPTION"
            )
        }
        return isGod
    }

    fun sortSspSelection(
        ssps: List<SSP>,
        adUnitInfo: AdConfig2,
        adRequestId: String,
        inAppBid: AdCandidate,
        lastEcpm: Double
    ): List<SspFloorPrice> {
        try {
            // A cached id returns early, so inAppBid and lastEcpm are ignored on repeat calls.
            if (cachedList.containsKey(adRequestId)) {
                return cachedList[adRequestId] ?: emptyList()
            }

            // Insert each SSP ahead of the first one it outranks
            val sortedSSPs = ssps.fold(mutableListOf<SSP>()) { acc, ssp ->
                val isCandidateGod = isGod(ssp, adUnitInfo.placementId)
                // The candidate goes before the first SSP where both are isGod and a coin flip
                // says so, where only the candidate is isGod, or where neither is and the other's
                // valuation is lower. Otherwise it is appended. A non-isGod SSP never passes an
                // isGod one. Both checks rescan all stats on every comparison.
                val insertIndex = acc.indexOfFirst { other ->
                    val isOtherGod = isGod(other, adUnitInfo.placementId)
                    (isCandidateGod && isOtherGod && Random.nextBoolean()) ||
                            (isCandidateGod && !isOtherGod) ||
                            (!isCandidateGod && !isOtherGod && calculateValuation(adUnitInfo, other) < calculateValuation(adUnitInfo, ssp))
                }.let { if (it == -1) acc.size else it }
                // Returning the list from apply keeps it as the fold accumulator.
                acc.apply { add(insertIndex, ssp) }
            }.partition { it.canSetFloorPrice() }.let { it.first + it.second }

            // The partition has already moved the SSPs whose canSetFloorPrice is true to the
            // front, keeping the ranked order within each group.
            val floorPrices = sortedSSPs.map { ssp ->
                val setting = adUnitInfo.settings.find { it.label == ssp.name }
                val sampleRate = setting?.ratio ?: adUnitInfo.sampleRate
                val estimatedMin = inAppBid.price
                // Undoes the (1 - sampleRate) factor and rounds up to cents. Example: lastEcpm 1.0
                // at rate 0.25 gives ceil(133.33)/100 = 1.34.
                val roundedMin = if (shouldRefreshCache(adUnitInfo)) {
                    ceil(100 * lastEcpm / (1 - sampleRate)) / 100
                } else lastEcpm
                SspFloorPrice(
                    ssp,
                    getBidPrice(ssp, estimatedMin, adUnitInfo, roundedMin)
                )
            }

            // An empty id is never cached, so each call re-sorts and redraws the random ties.
            if (adRequestId.isNotEmpty()) {
                cachedList[adRequestId] = floorPrices
            }

            return floorPrices

        } catch (e: Throwable) {
            ErrorLogger.logError(
                StackTraceUtils.stackTraceLines(e, 10).joinToString("\n"),
                "SORT_SSP_SELECTION_EXCEPTION"
            )
        }
        return emptyList()
    }

    /**
     * Returns the largest of the configured minimum, the in-app bid price, the rounded last eCPM
     * and either the stats estimate or 0.01. An exception gives 0.0.
     */
    fun getBidPrice(
        ssp: SSP,
        minimumBid: Double,
        adUnitInfo: AdConfig2,
        roundedBid: Double,
    ): Double {
        try {
            return maxOf(
                adUnitInfo.settings.find { it.label == ssp.name }?.sampleRate ?: adUnitInfo.minPrice,
                minimumBid,
                roundedBid,
                0.01.let { min ->
                    if (shouldRefreshCache(adUnitInfo)) {
                        estimateBidPrice(ssp.name, adUnitInfo)
                    } else min
                }
            ) // Get highest bid

        } catch (e: Throwable) {
            ErrorLogger.logError(
                StackTraceUtils.stackTraceLines(e, 10).joinToString("\n"),
                "GET_BID_PRICE_EXCEPTION"
            )
        }
        return 0.0
    }

    fun estimateBidPrice(ssp: String, adUnitInfo: AdConfig2): Double {

        try {
            // Banded estimate: for each hours value, gather the configs from entries dated within
            // that many days, then subtract the previous window's sums to get one band. Example:
            // hours [1,7], bids [2.0,5.0], totals [100,400] and discounts [0.5,0.2] give 10 and 8,
            // averaging 9. When no band is positive it returns 0.0 without trying the fallback.
            if (adUnitInfo.hours.isNotEmpty() && adUnitInfo.discounts.isNotEmpty() && adUnitInfo.hours.size == adUnitInfo.discounts.size) {
                val unitTimeToShow = adUnitInfo.hours.map { timeCount ->
                    ValdeRiaTracker.stats.entries.filter { it.date.isDateWithinNDays(timeCount) }
                        .mapNotNull {
                            it.groups.find { g -> g.adUnitId == adUnitInfo.placementId }?.sspConfigs?.find { f -> f.placement == ssp }
                        }
                }
                val runningBids = unitTimeToShow.map { it.sumOf { b -> b.bidFloor } }
                val runningTimes = unitTimeToShow.map { it.sumOf { b -> b.timeWindow.total } }
                val timeDiff = runningTimes.mapIndexed { idx, count ->
                    count - (if (idx > 0) runningTimes.getOrElse(idx - 1) { 0L } else 0L)
                }
                val pat = timeDiff.mapIndexed { idx, count ->
                    val bidDiff = runningBids[idx] - (if (idx > 0) runningBids.getOrElse(idx - 1) { 0.0 } else 0.0)
                    val cpm = 1000 * (if (count > 0) bidDiff / count else 0.0)
                    (1 - adUnitInfo.discounts[idx]) * cpm
                }.filter { it > 0.0 }
                return if (pat.isNotEmpty()) {
                    pat.average()
                } else {
                    0.0
                }
            }
        } catch (e: Throwable) {
            ErrorLogger.logError(
                StackTraceUtils.stackTraceLines(e, 10).joinToString("\n"),
                "BID_PRICE_EXCEPTION",
            )
        }

        // Reached when hours and discounts are empty or differ in size, or the banded path threw.
        // It takes the overall bidFloor per total times 1000, less the discount. Example: 3.0/600
        // gives 5.0, and a discount of 0.2 gives 4.0.
        try {

            val freq = ValdeRiaTracker.stats.entries.mapNotNull {
                it.groups.find { g -> g.adUnitId == adUnitInfo.placementId }?.sspConfigs?.find { f -> f.placement == ssp }
            }
            val ratio = freq.sumOf { it.bidFloor }.let { totalBid ->
                val totalTime = freq.sumOf { it.timeWindow.total }
                if (totalTime > 0L) totalBid / totalTime
                else 0.0
            }

            val discount = adUnitInfo.settings.find { it.label == ssp }?.discount ?: AdCacheManager.config.defaultDiscount

            return (1 - discount) * (1000 * ratio)

        } catch (e: Throwable) {
            ErrorLogger.logError(
                StackTraceUtils.stackTraceLines(e, 10).joinToString("\n"),
                "GET_BID_OLD_EXCEPTION"
            )
        }
        return 0.0
    }

    /**
     * The SSP's position in sspIds selects the same index of retryDelays. An absent name or a
     * missing index gives 1.0, and an exception gives 0.0, which zeroes any valuation it
     * multiplies.
     */
    fun getWeight(
        adUnitInfo: AdConfig2,
        ssp: SSP
    ): Double {
        try {
            val index = adUnitInfo.sspIds.indexOf(ssp.name)
            if (index >= 0) {
                return adUnitInfo.retryDelays.getOrNull(index)?.toDouble() ?: 1.0
            }
            return 1.0
        } catch (e: Throwable) {
            ErrorLogger.logError(
                StackTraceUtils.stackTraceLines(e, 10).joinToString("\n"),
                "WEIGHT_EXCEPTION"
            )
        }
        return 0.0
    }
}
