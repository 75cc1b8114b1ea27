package app.mysterybox

import app.net2.AdUtils
import app.net2.Logger2

class MysteryBoxConfig {

    // --- Feature Control ---
    var featureMinDiff: Int = -1

    // --- Bucket Thresholds ---
    var rvIpdBucketThresholds: List<Double> = emptyList()
    var walletBalanceBucketThresholds: List<Double> = emptyList()

    // --- 2D Matrices (Raw Strings) ---
    var w2eToUnlockMatrix: String = ""
    var hintGrantMatrix: String = ""
    var extraHintGrantProbability: String = ""
    var burstHintProbabilityMatrix: String = ""
    var rewardSystemMatrix: String = ""

    // --- Global Configuration ---
    var dailyGrantLimit: Int = 2
    var cooldownDurationMinutes: Int = 360
    var ssPosition: Int = 1
    var ssW2eIconSwitch: Int = 1
    var notifAvailability: Int = -1
    var notifExpiry: Int = 1

    // --- Timed Hints ---
    /** Duration of granted hints in minutes. */
    var timedHintDurationMinutes: Int = 180
    /** Timed hint type. */
    var timedHintType: Int = 2

    // --- Resolved User Values (Computed for this user) ---
    var userRvIpdBucket: Int = 0
    var userWalletBucket: Int = 0
    var resolvedRequiredRvCount: Int = 0
    var resolvedHintGrant: Int = 0
    var resolvedBurstHintProbability: Double = 0.0
    var resolvedRewardSystem: Int = 0

    /**
     * Holds the reason for the last failed dimension check and is not cleared when a later check
     * succeeds.
     */
    var matrixDimensionMismatch: String = ""

    companion object {
        private const val TAG = "Feature:"
        private const val pfix = "mysteryBox"
    }

    /**
     * Calculates the user's bucket positions from user metrics.
     * This converts raw values (RV IPD, Wallet Balance) into matrix coordinates.
     */
    fun calculateUserBuckets(rvIpd: Double, avgWalletBalance: Double) {
        // Reads the thresholds and matrices stored by loadRuntimes, so calling it earlier resolves
        // against the initial empty values.
        userRvIpdBucket = AdUtils.instance.getBucketIndex(rvIpd, rvIpdBucketThresholds)
        userWalletBucket = AdUtils.instance.getBucketIndex(avgWalletBalance, walletBalanceBucketThresholds)

        Logger2.d(TAG, "$pfix: rvIpd=$rvIpd, userRvIpdBucket=$userRvIpdBucket")
        Logger2.d(TAG, "$pfix: avgWalletBalance=$avgWalletBalance, userWalletBucket=$userWalletBucket")

        // Pre-calculate resolved values for this user
        resolvedRequiredRvCount = resolveMatrixValue(w2eToUnlockMatrix, userRvIpdBucket, userWalletBucket).toInt()
        // toInt truncates toward zero before this cap, so 2.9 becomes 2 and 7 becomes 5. Nothing
        // raises negative values.
        if (resolvedRequiredRvCount > 5) resolvedRequiredRvCount = 5
        resolvedHintGrant = resolveMatrixValue(hintGrantMatrix, userRvIpdBucket, userWalletBucket).toInt()
        resolvedBurstHintProbability = resolveMatrixValue(burstHintProbabilityMatrix, userRvIpdBucket, userWalletBucket)
        resolvedRewardSystem = resolveMatrixValue(rewardSystemMatrix, userRvIpdBucket, userWalletBucket).toInt()

        Logger2.d(TAG, "$pfix: resolvedRequiredRvCount=$resolvedRequiredRvCount")
        Logger2.d(TAG, "$pfix: resolvedHintGrant=$resolvedHintGrant")
        Logger2.d(TAG, "$pfix: resolvedBurstHintProbability=$resolvedBurstHintProbability")
        Logger2.d(TAG, "$pfix: resolvedRewardSystem=$resolvedRewardSystem")
    }

    /**
     * Resolves the value from a flattened 2D matrix for specific RV IPD and Wallet Balance positions.
     * Format: rvIpdBuckets separated by "@", walletBuckets within each separated by "_"
     *
     * Example: "100_200@2_5@10_0"
     * - rvIpdBucket 0: walletBucket 0 = "100", walletBucket 1 = "200"
     * - rvIpdBucket 1: walletBucket 0 = "2", walletBucket 1 = "5"
     * - rvIpdBucket 2: walletBucket 0 = "10", walletBucket 1 = "0"
     *
     * For rvIpd bucket 3 (4th row), safely returns the LAST available row (bucket 2).
     * For walletBalance bucket 2 (3rd column), safely returns the LAST available column in the row.
     *
     * @param matrixStr The raw matrix string from runtimes
     * @param rvIpdBucket The user's RV IPD bucket index (will be safely clamped to last row)
     * @param walletBucket The user's wallet balance bucket index (will be safely clamped to last column)
     * @return The resolved value for this user, or 0.0 if invalid
     */
    private fun resolveMatrixValue(matrixStr: String, rvIpdBucket: Int, walletBucket: Int): Double {
        val cleanedStr = matrixStr.trim()
        if (!AdUtils.instance.isValidString(cleanedStr)) return 0.0

        try {
            // Split by RV IPD rows first
            val rvIpdRows = cleanedStr.split("@").map { it.trim() }

            // Safely get the row: if bucket exceeds available rows, return the last row
            val safeRvIpdBucket = if (rvIpdBucket >= rvIpdRows.size) rvIpdRows.size - 1 else rvIpdBucket
            // The clamp covers only the high side. split never returns an empty list, so size - 1
            // is at least 0, but a negative bucket throws here and the catch turns it into 0.0.
            // For example, "100_200@2_5@10_0" with buckets (3, 2) reads row "10_0", then column 1,
            // giving 0.0.
            val rowStr = rvIpdRows[safeRvIpdBucket]

            // Split by wallet balance columns
            val walletValues = rowStr.split("_").map { it.trim() }

            // Safely get the column: if bucket exceeds available columns, return the last column
            val safeWalletBucket = if (walletBucket >= walletValues.size) walletValues.size - 1 else walletBucket

            // A blank or non-numeric cell resolves to 0.0 instead of failing, the same value an
            // invalid matrix returns, so a resolved 0 can't tell a configured zero from bad input.
            return walletValues[safeWalletBucket].toDoubleOrNull() ?: 0.0
        } catch (e: Exception) {
            Logger2.e(TAG, "$pfix: Error parsing bucket matrix: $matrixStr", e)
        }

        return 0.0
    }

    /**
     * Parses bucket thresholds string (e.g., "100_200_500") into List<Double>
     */
    private fun parseThresholds(thresholdsStr: String): List<Double> {
        val cleanedStr = thresholdsStr.trim()
        // Blank and "-1" both give no thresholds. A single non-numeric item empties the whole list
        // instead of dropping just that item.
        if (!AdUtils.instance.isValidString(cleanedStr) || cleanedStr == "-1") return emptyList()

        return try {
            cleanedStr.split("_").map { it.trim().toDouble() }
        } catch (e: Exception) {
            Logger2.e(TAG, "$pfix: Error parsing bucket thresholds: $thresholdsStr", e)
            emptyList()
        }
    }

    /**
     * Validates that matrix dimensions are consistent:
     * - w2eToUnlockMatrix, hintGrantMatrix, burstHintProbabilityMatrix, rewardSystemMatrix
     *   must have the SAME number of rows and columns as w2eToUnlockMatrix's first row
     * @return true if matrix dimensions are valid, false otherwise
     */
    private fun validateMatrices(): Boolean {
        // w2eToUnlock is also the reference, so its row check runs twice.
        // extraHintGrantProbability is not in this map, so its shape is never checked.
        val matrices = mapOf(
            "w2eToUnlock" to w2eToUnlockMatrix,
            "hintGrant" to hintGrantMatrix,
            "burstHintProbability" to burstHintProbabilityMatrix,
            "rewardSystem" to rewardSystemMatrix
        )

        // Use the first matrix as reference for dimensions
        val referenceRows = w2eToUnlockMatrix.split("@").map { it.trim() }
        val referenceRowCount = referenceRows.size
        val referenceColCount = referenceRows.firstOrNull()?.split("_")?.size ?: 0

        // Verify all columns in the reference matrix have the same count
        for (i in referenceRows.indices) {
            val colCount = referenceRows[i].split("_").size
            if (colCount != referenceColCount) {
                matrixDimensionMismatch = "w2eToUnlock row $i wallet count mismatch: $colCount vs expected $referenceColCount"
                return false
            }
        }

        // Verify all matrices have the same dimensions
        for ((matrixName, matrixStr) in matrices) {
            // A blank matrix splits into one row holding one cell, so it passes only against a 1x1
            // reference.
            val rows = matrixStr.split("@").map { it.trim() }
            val rowCount = rows.size

            if (rowCount != referenceRowCount) {
                matrixDimensionMismatch = "$matrixName RV bucket count mismatch: $rowCount vs expected $referenceRowCount"
                return false
            }

            for (i in rows.indices) {
                val colCount = rows[i].split("_").size
                if (colCount != referenceColCount) {
                    matrixDimensionMismatch = "$matrixName row $i wallet count mismatch: $colCount vs expected $referenceColCount"
                    return false
                }
            }
        }

        Logger2.d(TAG, "$pfix: Matrix dimensions validated - ${referenceRowCount}x$referenceColCount")
        return true
    }

    /**
     * Loads Mystery Box configuration from a colon-separated runtime string.
     *
     * Format:
     * - Index 0: featureMinDiff
     * - Index 1: rvIpdBucketThresholds (e.g., "100_200_500")
     * - Index 2: walletBalanceBucketThresholds (e.g., "500_1000_5000")
     * - Index 3: w2eToUnlockMatrix
     * - Index 4: hintGrantMatrix
     * - Index 5: hintGrantProbability
     * - Index 6: burstHintProbabilityMatrix
     * - Index 7: rewardSystemMatrix
     * - Index 8: dailyGrantLimit
     * - Index 9: cooldownDurationMinutes
     * - Index 10: ssPosition
     * - Index 11: ssW2eIconSwitch
     * - Index 12: notifAvailability
     * - Index 13: notifExpiry
     * - Index 14: timedHintType
     * - Index 15: timedHintDurationMinutes
     *
     * @param runtimeString The colon-separated raw string from runtimes
     * @return true if parsing succeeds, false otherwise
     */
    fun loadRuntimes(runtimeString: String): Boolean {
        if (!AdUtils.instance.isValidString(runtimeString)) {
            Logger2.d(TAG, "$pfix: Runtime string is invalid")
            return false
        }

        return try {
            // ":" separates fields, so no threshold or matrix string may contain one. Fields past
            // index 15 are ignored.
            val params = runtimeString.split(":").map { it.trim() }

            // With fewer than 16 fields the whole string is rejected before any property changes.
            if (params.size < 16) {
                Logger2.d(TAG, "$pfix: Runtime length insufficient ${params.size}")
                return false
            }

            // Parse values
            featureMinDiff = params[0].toIntOrNull() ?: -1

            // Parse bucket thresholds
            rvIpdBucketThresholds = parseThresholds(params[1])
            walletBalanceBucketThresholds = parseThresholds(params[2])

            // Store raw matrix strings
            w2eToUnlockMatrix = params[3]
            hintGrantMatrix = params[4]
            extraHintGrantProbability = params[5]
            burstHintProbabilityMatrix = params[6]
            rewardSystemMatrix = params[7]

            // Each fallback equals the property's initial value, so an unparseable field keeps
            // that default instead of failing the load.
            dailyGrantLimit = params[8].toIntOrNull() ?: 2
            cooldownDurationMinutes = params[9].toIntOrNull() ?: 360
            ssPosition = params[10].toIntOrNull() ?: 1
            ssW2eIconSwitch = params[11].toIntOrNull() ?: 1
            notifAvailability = params[12].toIntOrNull() ?: -1
            notifExpiry = params[13].toIntOrNull() ?: 1

            // Timed hint settings
            timedHintType = params[14].toIntOrNull() ?: 2
            timedHintDurationMinutes = params[15].toIntOrNull() ?: 180

            Logger2.d(TAG, "$pfix: featureMinDiff=$featureMinDiff")
            Logger2.d(TAG, "$pfix: rvIpdBucketThresholds=$rvIpdBucketThresholds")
            Logger2.d(TAG, "$pfix: walletBalanceBucketThresholds=$walletBalanceBucketThresholds")
            Logger2.d(TAG, "$pfix: w2eToUnlockMatrix=$w2eToUnlockMatrix")
            Logger2.d(TAG, "$pfix: hintGrantMatrix=$hintGrantMatrix")
            Logger2.d(TAG, "$pfix: hintGrantProbability=$extraHintGrantProbability")
            Logger2.d(TAG, "$pfix: burstHintProbabilityMatrix=$burstHintProbabilityMatrix")
            Logger2.d(TAG, "$pfix: rewardSystemMatrix=$rewardSystemMatrix")
            Logger2.d(TAG, "$pfix: dailyGrantLimit=$dailyGrantLimit")
            Logger2.d(TAG, "$pfix: cooldownDurationMinutes=$cooldownDurationMinutes")
            Logger2.d(TAG, "$pfix: ssPosition=$ssPosition")
            Logger2.d(TAG, "$pfix: ssW2eIconSwitch=$ssW2eIconSwitch")
            Logger2.d(TAG, "$pfix: notifAvailability=$notifAvailability")
            Logger2.d(TAG, "$pfix: notifExpiry=$notifExpiry")
            Logger2.d(TAG, "$pfix: timedHintType=$timedHintType")
            Logger2.d(TAG, "$pfix: timedHintDurationMinutes=$timedHintDurationMinutes")

            // Validate matrix dimensions
            if (!validateMatrices()) {
                // Every field above is already overwritten when this returns false, so a rejected
                // string still replaces the previous values. Resolved values are not recomputed
                // here, so calculateUserBuckets must run again after a successful load.
                Logger2.d(TAG, "$pfix: Matrix dimension mismatch - $matrixDimensionMismatch")
                return false
            }

            true
        } catch (e: Exception) {
            Logger2.e(TAG, "$pfix: Exception in parsing runtimes", e)
            false
        }
    }

    override fun toString(): String {
        // Fields are labelled and include resolved values, so this output is for logging and can't
        // be passed back to loadRuntimes.
        return "featureMinDiff=$featureMinDiff:" +
               "rvIpdBuckets=${rvIpdBucketThresholds.joinToString("_")}:" +
               "walletBuckets=${walletBalanceBucketThresholds.joinToString("_")}:" +
               "w2eToUnlock=$w2eToUnlockMatrix:" +
               "hintGrant=$hintGrantMatrix:" +
               "hintGrantProb=$extraHintGrantProbability:" +
               "burstProb=$burstHintProbabilityMatrix:" +
                "rewardSystem=$rewardSystemMatrix:" +
               "dailyLimit=$dailyGrantLimit:" +
               "cooldownMinutes=$cooldownDurationMinutes:" +
               "ssPos=$ssPosition:" +
               "ssW2eIcon=$ssW2eIconSwitch:" +
               "notifAvail=$notifAvailability:" +
               "notifExpiry=$notifExpiry:" +
               "timedHintType=$timedHintType:" +
               "timedHintMinutes=$timedHintDurationMinutes:" +
               "userRvBucket=$userRvIpdBucket:" +
               "userWalletBucket=$userWalletBucket:" +
               "resolvedRvCount=$resolvedRequiredRvCount:" +
               "resolvedHintGrant=$resolvedHintGrant:" +
               "resolvedBurstProb=$resolvedBurstHintProbability:" +
               "resolvedRewardSys=$resolvedRewardSystem"
    }
}
