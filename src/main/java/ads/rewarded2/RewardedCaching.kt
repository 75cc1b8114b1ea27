/*
 * Decides whether rewarded caching is turned on for the current user, and answers bucket-based
 * lookups from the settings that this decision loads. loadRewardedCaching reads three runtime
 * strings from the AdmonMediation config and joins them. RuntimeSettings parses them for the
 * user's variant, and isEligible then compares the payer status and calendar day against the
 * loaded minimums. The lookup methods map a value to a bucket through bucketIndexFor and read the
 * matching reload cap and floor multipliers. On a bad index or a parse error they return a
 * fallback instead of throwing.
 */
package ads.rewarded2

import admon.mediation.AdmonMediation
import app.net2.Logger2

class RewardedCaching {
    /**
     * Filled by loadRuntimes during loadRewardedCaching; every getter below reads from it, so they
     * return defaults until a load has run.
     */
    val runtimeSettings: RuntimeSettings = RuntimeSettings()

    /**
     * Only ever set to true, by a successful load; a later failed load leaves it unchanged.
     */
    var rewardedCachingEnabled: Boolean = false

    var currentIndex = -1

    fun loadRewardedCaching(userVariant: Int): Boolean {
        Logger2.d(
            "BelvaVo:",
            "rewardedCaching: loading runtimes"
        )
        val admonMediation = AdmonMediation.instance
        val set1 = admonMediation.admonConfig.getRuntime("admon_multi_w2e_set1")
        val set2 = admonMediation.admonConfig.getRuntime("admon_multi_w2e_set2")
        val set3 = admonMediation.admonConfig.getRuntime("admon_multi_w2e_set3")

        // Joined with "#" because loadRuntimes splits on it and applies the first set listing
        // userVariant, so set1 takes precedence over set2 and set3.
        val runtimes = "$set1#$set2#$set3"
        if (runtimeSettings.loadRuntimes(runtimes, userVariant)) {
            Logger2.d(
                "BelvaVo:",
                "rewardedCaching: runtime loading success, checking eligibility"
            )
            // Eligibility is checked only after a successful load, since it reads the min-diff
            // values that the load sets.
            if (isEligible()) {
                Logger2.d("BelvaVo:", "rewardedCaching: userEligible")
                rewardedCachingEnabled = true
                return true
            } else {
                Logger2.d("BelvaVo:", "rewardedCaching: user not eligible")
            }
        }
        return false
    }

    fun isEligible(): Boolean {
        val admonMediation = AdmonMediation.instance
        val isPayer = admonMediation.applicationData.payerStatus
        val calendarDay = admonMediation.applicationData.calendarDay

        // A min diff of -1 turns the feature off for that payer group; otherwise calendarDay must
        // reach it. Example: with payerMinDiff 3, a payer is ineligible on day 2 and eligible from
        // day 3.
        if ((isPayer && runtimeSettings.payerMinDiff == -1) ||
            (!isPayer && runtimeSettings.nonPayerMinDiff == -1)
        ) {
            return false
        }

        return !(
            (isPayer && calendarDay < runtimeSettings.payerMinDiff) ||
                (!isPayer && calendarDay < runtimeSettings.nonPayerMinDiff)
        )
    }

    /**
     * @return Pair(getBucketReloadCap, currIndex)
     */
    fun getBucketReloadCapValueIndex(value: Int): Pair<Int, Int> {
        try {
            // Example with adLoadedBucket [10, 20, 30] and bucketReloadCap ["1","2","3"]: value 15
            // gives index 0 and returns (1, 0), while value 5 gives (-1, -1).
            val reloadCapIndex = bucketIndexFor(value)
            if (reloadCapIndex == -1 || reloadCapIndex >= runtimeSettings.bucketReloadCap.size) {
                return Pair(-1, -1)
            }
            // Caps are stored as strings, so a non-numeric entry throws here and ends in the (-1,
            // -1) fallback.
            return Pair(runtimeSettings.bucketReloadCap[reloadCapIndex].toInt(), reloadCapIndex)
        } catch (e: Exception) {
            Logger2.e(
                "BelvaVo:",
                "rewardedCaching: getBucketReloadCapValueIndex: exception in reloadCapIndex",
                e
            )
            return Pair(-1, -1)
        }
    }

    /**
     * Index of the bucket before the first threshold that is greater than [value],
     * or -1 when [value] is below the first threshold.
     */
    fun bucketIndexFor(value: Int): Int {
        // With ascending thresholds [10, 20, 30], value 5 returns -1 and 15 returns 0, while 30
        // falls through below and returns 2; an empty list returns -1.
        runtimeSettings.adLoadedBucket.forEachIndexed { index, percentileWon ->
            if (value < percentileWon) return index - 1
        }

        // The value reaches every bucket threshold
        return runtimeSettings.adLoadedBucket.size - 1
    }

    fun getAdmobFloorFixMultiplier(currIndex: Int): Double {
        try {
            // An index at or past the list size falls back to the neutral 1.0. A negative index
            // such as -1 passes this check but throws, and the catch then also returns 1.0.
            if (runtimeSettings.admobFloorFixMultiplier.size > currIndex) {
                return runtimeSettings.admobFloorFixMultiplier[currIndex]
            }
            return 1.0
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
            return 1.0
        }
    }

    /**
     * @return the two multipliers of the bucket that [value] falls into, or (0.0, 0.0)
     */
    fun getBucketFloorMultiplier(value: Int): Pair<Double, Double> {
        try {
            val currBucketIndex = bucketIndexFor(value)
            if (currBucketIndex == -1 || currBucketIndex >= runtimeSettings.bucketFloorMultiplier.size) {
                return Pair(0.0, 0.0)
            }
            // An entry such as "1.2_0.8" yields (1.2, 0.8). An entry without exactly one "_"
            // yields (0.0, 0.0), and a non-numeric part throws and lands in the catch.
            val values =
                runtimeSettings.bucketFloorMultiplier[currBucketIndex].split("_")
            if (values.size != 2) {
                return Pair(0.0, 0.0)
            }
            return Pair(values[0].toDouble(), values[1].toDouble())
        } catch (e: Exception) {
            Logger2.e(
                "BelvaVo:",
                "rewardedCaching: getBucketFloorMultiplier: exception in reloadCapIndex",
                e
            )
            return Pair(0.0, 0.0)
        }
    }

    fun getAdmobDefaultShowMultiplier(): Double {
        return runtimeSettings.admobDefaultShowMultiplier
    }

    fun getImmediateReloadSwitch(): Boolean {
        return runtimeSettings.immediateReloadSwitch
    }

    fun getAdUnitsToInit(): List<String> {
        return runtimeSettings.adUnitsToInit
    }

    fun getTimeToInitialize(): Int {
        return runtimeSettings.timeToInitialize
    }
}
