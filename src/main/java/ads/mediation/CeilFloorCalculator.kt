/*
 * Computes a CPM ceiling and floor for a banner ad unit from the revenue of the user's recent
 * impressions. calculateAndSetCeilFloor drives the whole flow. It uses today's impression count to
 * choose how many historical impressions to load, then fetches their revenue. From that revenue it
 * derives an average CPM and averaged high and low percentile CPMs. It then picks a multiplier
 * pair by the number of loaded ad units and writes the resulting ceil and floor onto the ad unit.
 * Missing configuration, too short a history or any exception clears the ceil and floor instead.
 */
package ads.mediation

import admon.mediation.AdmonMediation
import admon.model.BannerAdUnit
import ads.bannercaching.AdConfig2
import ads.bannercaching.BannerCachingManager
import ads.decision.DecisionMaker
import app.net2.AdUtils
import app.net2.Logger2
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

class CeilFloorCalculator (
    private val decisionMaker: DecisionMaker
) {
    
    /**
     * This is the fallback on each early return and on the catch in calculateAndSetCeilFloor, so a
     * skipped calculation leaves the unit without ceil and floor rather than holding values from
     * an earlier request.
     */
    private fun resetCeilFloor(adUnit: BannerAdUnit) {
        adUnit.setNoFloor(0.0)
        adUnit.setNoCeil()
    }

    private fun calculateHistoricAverage(revenueList: List<Double>): Double {
        return try {
            if (revenueList.isEmpty()) {
                0.0
            } else {
                // Revenue per impression times 1000 gives CPM, e.g. [0.001, 0.003] sums to 0.004,
                // times 1000 divided by 2 gives 2.0.
                val avgRevenue = revenueList.sum() * 1000 / revenueList.size
                Logger2.d(TAG, "pcbCalculation: historic average CPM: $avgRevenue (from ${revenueList.size} impressions)")
                avgRevenue
            }
        } catch (e: Exception) {
            // The -1.0 returned here is a sentinel that computeRevenuePercentileData treats as no
            // usable data.
            Logger2.e(TAG, "pcbCalculation: error calculating historic CPM", e)
            -1.0
        }
    }

    private fun calculatePercentiles(revenueList: List<Double>): Pair<Double, Double> {
        return try {
            val sorted = revenueList.sorted()
            val p80 = percentile(sorted, 80.0)
            val p85 = percentile(sorted, 85.0)
            val p90 = percentile(sorted, 90.0)
            // Averaging three neighbouring percentiles smooths out the jump a single rank can have
            // in a small sample, and the result is scaled to CPM like the historic average.
            val avgCeilPercentileCpm = (p80 + p85 + p90) / 3 * 1000
            Logger2.d(TAG, "pcbCalculation: ceil percentiles - 80th: ${p80 * 1000}, 85th: ${p85 * 1000}, 90th: ${p90 * 1000}, avg: $avgCeilPercentileCpm")

            val p9 = percentile(sorted, 9.0)
            val p10 = percentile(sorted, 10.0)
            val p11 = percentile(sorted, 11.0)
            val avgFloorPercentileCpm = (p9 + p10 + p11) / 3 * 1000
            Logger2.d(TAG, "pcbCalculation: floor percentiles - 9th: ${p9 * 1000}, 10th: ${p10 * 1000}, 11th: ${p11 * 1000}, avg: $avgFloorPercentileCpm")

            avgCeilPercentileCpm to avgFloorPercentileCpm
        } catch (e: Exception) {
            Logger2.e(TAG, "pcbCalculation: error calculating percentiles", e)
            -1.0 to -1.0
        }
    }

    /**
     * calculateAndSetCeilFloor reads only the final values, types and effective multipliers; the
     * four per-candidate values are carried alongside them.
     */
    private data class CeilFloorResult(
        val finalCeil: Double,
        val finalFloor: Double,
        val ceilType: String,
        val floorType: String,
        val effectiveCeilMultiplier: Double,
        val effectiveFloorMultiplier: Double,
        val ceilMultiplier1Value: Double,
        val ceilMultiplier2Value: Double,
        val floorMultiplier1Value: Double,
        val floorMultiplier2Value: Double
    )

    suspend fun calculateAndSetCeilFloor(adUnit: BannerAdUnit, bannerCachingManager: BannerCachingManager) {
        try {
            val perfData = computeRevenuePercentileData(bannerCachingManager)
            if (perfData == null) {
                resetCeilFloor(adUnit)
                return
            }

            val runtimes = bannerCachingManager.bannerCachingRuntimes.pcbRuntimes
            // The count of ad unit names known to the banner controller selects which multiplier
            // bucket applies.
            val numLoadedAds = decisionMaker.bannerController.getSortedAdUnitNames().size
            val bucketIndex = findBucketIndex(numLoadedAds, runtimes.adLoadBucket)

            val result = parseMultipliers(perfData, bucketIndex, runtimes)
            if (result == null) {
                resetCeilFloor(adUnit)
                return
            }

            // Both setters write userAvgCpmAtRequest with the same string, so their order does not
            // matter.
            setCeilValues(adUnit, result.ceilType, result.effectiveCeilMultiplier, result.finalCeil, AdUtils.toNonScientificString(perfData.userHistoricAvg))
            setFloorValues(adUnit, result.floorType, result.effectiveFloorMultiplier, result.finalFloor, AdUtils.toNonScientificString(perfData.userHistoricAvg))
        } catch (e: Exception) {
            Logger2.e(TAG, "pcbCalculation: error in calculateAndSetCeilFloor", e)
            resetCeilFloor(adUnit)
        }
    }

    private fun parseMultipliers(perfData: RevenuePercentileData, bucketIndex: Int, runtimes: AdConfig2): CeilFloorResult? {
        // This guard is needed because findBucketIndex returns an index into adLoadBucket, which
        // may be longer than either multiplier list.
        if (runtimes.ceilMultipliers.isEmpty() || runtimes.floorMultipliers.isEmpty() || bucketIndex >= runtimes.ceilMultipliers.size || bucketIndex >= runtimes.floorMultipliers.size) {
            Logger2.d(TAG, "pcbCalculation: no multipliers available")
            return null
        }

        // Each entry has the form "a_b", where a scales the historic average and b scales the
        // percentile average, e.g. "1.5_1.2".
        val ceilParts = runtimes.ceilMultipliers[bucketIndex].split("_")
        val floorParts = runtimes.floorMultipliers[bucketIndex].split("_")

        if (ceilParts.size == 2 && floorParts.size == 2) {
            return computeCeilFloor(perfData, ceilParts, floorParts, runtimes)
        } else {
            Logger2.d(TAG, "pcbCalculation: invalid multiplier format")
            return null
        }
    }

    private fun computeCeilFloor(perfData: RevenuePercentileData, ceilParts: List<String>, floorParts: List<String>, runtimes: AdConfig2): CeilFloorResult {
        // A part that does not parse falls back to 1.0, so only a wrong number of parts makes
        // parseMultipliers reject an entry.
        val ceilMultiplier1 = ceilParts[0].toDoubleOrNull() ?: 1.0
        val ceilMultiplier2 = ceilParts[1].toDoubleOrNull() ?: 1.0
        val floorMultiplier1 = floorParts[0].toDoubleOrNull() ?: 1.0
        val floorMultiplier2 = floorParts[1].toDoubleOrNull() ?: 1.0

        val ceilMultiplier1Value = perfData.userHistoricAvg * ceilMultiplier1
        val ceilMultiplier2Value = perfData.avgCeilPercentileCpm * ceilMultiplier2
        // The ceil takes the larger candidate and the floor takes the smaller one, which widens
        // the band between them.
        val calculatedCeil = max(ceilMultiplier1Value, ceilMultiplier2Value)

        val floorMultiplier1Value = perfData.userHistoricAvg * floorMultiplier1
        val floorMultiplier2Value = perfData.avgFloorPercentileCpm * floorMultiplier2
        val calculatedFloor = min(floorMultiplier1Value, floorMultiplier2Value)

        Logger2.d(TAG, "pcbCalculation: ceil calculations - userAvg*$ceilMultiplier1=${ceilMultiplier1Value}, percentileAvg*$ceilMultiplier2=${ceilMultiplier2Value}, max=$calculatedCeil")
        Logger2.d(TAG, "pcbCalculation: floor calculations - userAvg*$floorMultiplier1=${floorMultiplier1Value}, floorPercentileAvg*$floorMultiplier2=${floorMultiplier2Value}, min=$calculatedFloor")

        // minCpmCeil is a lower bound for the ceil and maxCpmFloor an upper bound for the floor,
        // e.g. a computed ceil of 0.8 with minCpmCeil 1.0 gives 1.0.
        val finalCeil = max(calculatedCeil, runtimes.minCpmCeil)
        val finalFloor = min(calculatedFloor, runtimes.maxCpmFloor)

        val (ceilType, effectiveCeilMultiplier) = when {
            // Any ceil equal to minCpmCeil, including one computed to exactly that value, is
            // labelled min_ceil with multiplier 0.0; a tie between the two candidates goes to
            // multiplier 1.
            finalCeil == runtimes.minCpmCeil -> "min_ceil" to 0.0
            ceilMultiplier1Value >= ceilMultiplier2Value -> "ceil_multiplier_1" to ceilMultiplier1
            else -> "ceil_multiplier_2" to ceilMultiplier2
        }

        val (floorType, effectiveFloorMultiplier) = when {
            // This mirrors the ceil case: a floor equal to maxCpmFloor is labelled max_floor with
            // multiplier 0.0, and a tie goes to multiplier 1.
            finalFloor == runtimes.maxCpmFloor -> "max_floor" to 0.0
            floorMultiplier1Value <= floorMultiplier2Value -> "floor_multiplier_1" to floorMultiplier1
            else -> "floor_multiplier_2" to floorMultiplier2
        }

        return CeilFloorResult(
            finalCeil = finalCeil,
            finalFloor = finalFloor,
            ceilType = ceilType,
            floorType = floorType,
            effectiveCeilMultiplier = effectiveCeilMultiplier,
            effectiveFloorMultiplier = effectiveFloorMultiplier,
            ceilMultiplier1Value = ceilMultiplier1Value,
            ceilMultiplier2Value = ceilMultiplier2Value,
            floorMultiplier1Value = floorMultiplier1Value,
            floorMultiplier2Value = floorMultiplier2Value
        )
    }

    private fun percentile(sorted: List<Double>, percentile: Double): Double {
        return try {
            if (sorted.isEmpty()) {
                0.0
            } else {
                // The floor of p/100 times n is used as a one-based rank, and rank 0 is clamped to
                // the first element. For n=20, p=85 gives rank 17 and reads sorted[16], while p=9
                // gives floor(1.8)=1 and reads sorted[0]. Because p is at most 90, the rank never
                // exceeds n.
                val index = floor(percentile / 100.0 * sorted.size).toInt()
                if (index == 0) sorted[index] else sorted[index - 1]
            }
        } catch (e: Exception) {
            Logger2.e(TAG, "exception in adJsonDownloader", e)
            0.0
        }
    }

    /**
     * Returns null when the bucket configuration is invalid, when fewer rows come back than
     * required, or on an exception.
     */
    private suspend fun fetchRevenueHistory(bannerCachingManager: BannerCachingManager, days: Int = -1): List<Double>? {
        try {
            val runtimes = bannerCachingManager.bannerCachingRuntimes.pcbRuntimes
            val requiredImps = fetchBucketImpressionCount(runtimes)
            
            if (requiredImps == -1) {
                Logger2.d(TAG, "pcbCalculation: impression bucket configuration invalid")
                return null
            }
            
            Logger2.d(TAG, "pcbCalculation: fetching $requiredImps impressions from database")
            
            val rowRevenueList = AdmonMediation.getInstance().featureController.historicalClient
                .getRevenueLatestNImps(2, requiredImps, -1, days)
            
            // A full window is required so the average and percentiles always rest on the
            // configured sample size.
            if (rowRevenueList.size < requiredImps) {
                Logger2.d(TAG, "pcbCalculation: insufficient impressions - got ${rowRevenueList.size}, needed $requiredImps")
                return null
            }

            return rowRevenueList
        } catch (e: Exception) {
            Logger2.e(TAG, "pcbCalculation: error fetching revenue data", e)
            return null
        }
    }

    /**
     * The scan runs from the last threshold down and keeps the first one not above numLoadedAds,
     * which assumes ascending thresholds. With buckets [0,3,6], 4 loaded ads gives index 1. A
     * count below every threshold, or an empty list, gives 0.
     */
    private fun findBucketIndex(numLoadedAds: Int, impressionBuckets: List<Int>): Int {
        var bucketIndex = 0
        for (i in impressionBuckets.indices.reversed()) {
            if (numLoadedAds >= impressionBuckets[i]) {
                bucketIndex = i
                break
            }
        }
        Logger2.d(TAG, "pcbCalculation: numLoadedAds $numLoadedAds falls in bucket $bucketIndex")
        return bucketIndex
    }


    private suspend fun fetchBucketImpressionCount(runtimes: AdConfig2): Int {
        return try {
            val bannerModel = decisionMaker.bannerAdModel
            val todayImpressions = bannerModel.getTodayBannerImpressions()

            // -1 is passed on unchanged, and fetchRevenueHistory reads it as an invalid
            // configuration.
            if (todayImpressions == -1) {
                Logger2.d(TAG, "pcbCalculation: Banner impressions not initialized")
                return -1
            }

            Logger2.d(TAG, "pcbCalculation: Today's impressions: $todayImpressions")

            var historicalImps = -1
            // Rules take the form "threshold_count" and are read in order, so they must be
            // ascending. Malformed rules are skipped, and the loop stops at the first threshold
            // above today's count. For ["0_50","10_100","30_200"] with 15 impressions today, the
            // result is 100. If the first valid threshold already exceeds today's count, the
            // result stays -1.
            for (rule in runtimes.bannerImpsForBucket) {
                val parts = rule.split("_")
                if (parts.size != 2) continue

                val threshold = parts[0].toIntOrNull() ?: continue
                val impsCount = parts[1].toIntOrNull() ?: continue

                if (todayImpressions >= threshold) {
                    historicalImps = impsCount
                } else {
                    break
                }
            }

            Logger2.d(TAG, "pcbCalculation: Using $historicalImps historical impressions for bucket")
            historicalImps
        } catch (e: Exception) {
            Logger2.e(TAG, "pcbCalculation: Error getting impression count", e)
            -1
        }
    }
    private suspend fun computeRevenuePercentileData(bannerCachingManager: BannerCachingManager): RevenuePercentileData? {
        val revenueList = fetchRevenueHistory(bannerCachingManager)
        if (revenueList == null) {
            Logger2.d(TAG, "pcbCalculation: could not fetch revenue data or required imps not available, not setting ceil/floor")
            return null
        }

        val userHistoricAvg = calculateHistoricAverage(revenueList)
        // A zero average is rejected along with the error sentinel, because multiplying it would
        // give a zero ceil and floor.
        if (userHistoricAvg == -1.0 || userHistoricAvg == 0.0) {
            Logger2.d(TAG, "pcbCalculation: insufficient data for historic average, not setting ceil/floor")
            return null
        }

        val (avgCeilPercentileCpm, avgFloorPercentileCpm) = calculatePercentiles(revenueList)
        return RevenuePercentileData(userHistoricAvg, avgCeilPercentileCpm, avgFloorPercentileCpm)
    }
    /**
     * Numbers are stored as non-scientific strings on the ad unit, and the setFloorValues method
     * below follows the same pattern.
     */
    private fun setCeilValues(adUnit: BannerAdUnit, type: String, multiplier: Double, value: Double, userAvg: String) {
        adUnit.ceilType = type
        adUnit.cpmCeilMultiplier = AdUtils.toNonScientificString(multiplier)
        adUnit.cpmCeil = AdUtils.toNonScientificString(value)
        adUnit.userAvgCpmAtRequest = userAvg
    }

    private fun setFloorValues(adUnit: BannerAdUnit, type: String, multiplier: Double, value: Double, userAvg: String) {
        adUnit.floorType = type
        adUnit.cpmFloorMultiplier = AdUtils.toNonScientificString(multiplier)
        adUnit.cpmFloor = AdUtils.toNonScientificString(value)
        adUnit.userAvgCpmAtRequest = userAvg
    }

    private companion object {
        private const val TAG = "BelvaVo:"
    }

}
