/*
 * Checks whether the user qualifies for an ad feature by comparing payer status, calendar day,
 * puzzle count and per-format variant with thresholds the caller supplies. Those values are read
 * fresh from the AdmonMediation singleton on every call. parseAndValidateIntList turns
 * underscore-separated strings into such threshold lists.
 */
package app.net2

import admon.mediation.AdmonMediation

object FeatureEligibility {

    fun isUserPayerFlagEligible(payerFlag: List<Int>): Boolean {
        if (!AdUtils.isValidList(payerFlag)) return false
        // Index 0 holds the payer flag and index 1 the non-payer flag, so both must exist; e.g.
        // [1, 0] makes only payers eligible.
        if (payerFlag.size < 2) return false

        return if (AdmonMediation.getInstance().applicationData.payerStatus) {
            payerFlag[0] == 1
        } else {
            payerFlag[1] == 1
        }
    }

    fun isUserCalendarDayEligible(eligibleCalendarDay: Int): Boolean {
        return AdmonMediation.getInstance().applicationData.calendarDay >= eligibleCalendarDay
    }

    fun isUserPuzzleNumEligible(eligiblePuzzleNumber: Int): Boolean {
        return AdmonMediation.getInstance().applicationData.puzzle >= eligiblePuzzleNumber
    }

    fun getCohortBucketIndex(cohortBuckets: List<Int>): Int {
        val userCalendarDay = AdmonMediation.getInstance().applicationData.calendarDay
        // Scans from the last bucket down and returns the highest index whose start day the user
        // has reached; with buckets [0, 7, 30] and calendar day 10 that is 1. A day below every
        // start, or an empty list, falls through to 0.
        var index = cohortBuckets.size - 1
        while (index >= 0) {
            if (userCalendarDay >= cohortBuckets[index]) return index
            index--
        }
        return 0
    }

    fun isUserVariantEligible(adType: Int, eligibleVariants: List<Int>): Boolean {
        // Ad types 1, 2 and 3 select the interstitial, banner and video variant; any other type
        // uses 0, so it passes only if the list contains 0.
        val userVariant = when (adType) {
            1 -> AdmonMediation.getInstance().mediation.mediationData.userConfig.interstitialVariant
            2 -> AdmonMediation.getInstance().mediation.mediationData.userConfig.bannerVariant
            3 -> AdmonMediation.getInstance().mediation.mediationData.userConfig.videoVariant
            else -> 0
        }
        return eligibleVariants.contains(userVariant)
    }

    fun isPayerEligibleDiffEligible(payerEligibleDiff: List<Int>): Boolean {
        if (!AdUtils.isValidList(payerEligibleDiff)) return false
        if (payerEligibleDiff.size < 2) return false

        // Payers use the first entry, non-payers the second
        val index = if (!AdmonMediation.getInstance().applicationData.payerStatus) 1 else 0
        // A negative entry turns the feature off for that group; e.g. [3, -1] lets payers in from
        // calendar day 3 and never lets non-payers in.
        return if (payerEligibleDiff[index] >= 0) {
            isUserCalendarDayEligible(payerEligibleDiff[index])
        } else {
            false
        }
    }

    // Parses an underscore-separated list of ints; returns null if any value is malformed or too small,
    // or, for bucket specs, if the values are not strictly ascending or -1 appears with more than one bucket.
    fun parseAndValidateIntList(
        data: String,
        minValidValue: Int,
        isBucketSpec: Boolean,
        logPrefix: String
    ): List<Int>? {
        val stringValues = data.split("_")
        val parsedValues = ArrayList<Int>()

        stringValues.forEach { valueStr ->
            try {
                val value = valueStr.trim().toInt()
                if (value < minValidValue) {
                    Logger2.d("Mediation: Max: Feature:", "FeatureUtil: $logPrefix: invalid value (< $minValidValue): $value")
                    // Returning inside the inline forEach leaves the whole function, so the first
                    // bad token stops parsing.
                    return null
                }
                parsedValues.add(value)
            } catch (e: NumberFormatException) {
                Logger2.d("Mediation: Max: Feature:", "FeatureUtil: $logPrefix: invalid format: $valueStr")
                return null
            }
        }

        if (isBucketSpec) {
            val sortedValues = parsedValues.sorted()
            val originalOrderIsValid = (parsedValues == sortedValues)
            val hasDuplicates = parsedValues.size != parsedValues.toSet().size
            // Ascending order with no duplicates means strictly ascending, so [0, 7, 7] fails; -1
            // passes only as the sole bucket, so [-1] is kept and [-1, 5] is rejected.
            val hasInvalidOpenEndedMarker = sortedValues.size > 1 && sortedValues[0] == -1

            if (!originalOrderIsValid || hasDuplicates || hasInvalidOpenEndedMarker) {
                Logger2.d(
                    "Mediation: Max: Feature:",
                    "FeatureUtil: $logPrefix: not sorted in strictly ascending order or -1 is present when bucket size > 1: $parsedValues"
                )
                return null
            }
        }
        return parsedValues
    }
}
