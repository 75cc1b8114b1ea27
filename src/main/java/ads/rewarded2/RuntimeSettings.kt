/*
 * Holds the tuning values for rewarded caching and fills them by parsing a "#"-joined list of
 * ":"-separated runtime sets. loadRuntimes skips sets that are empty, too short, or not listing
 * the user's variant. It applies the first matching set field by field into the public properties
 * and returns at once. That set succeeds only when its four bucket lists have equal length.
 * RewardedCaching reads these properties afterwards for eligibility and bucket lookups, so their
 * values are the defaults until a set has been applied.
 */
package ads.rewarded2

import app.net2.Logger2

class RuntimeSettings {

    /**
     * Minimum calendarDay for payers as checked by isEligible. A value of -1 disables the feature
     * for payers, and the default 0 admits any non-negative day.
     */
    var payerMinDiff = 0

    var nonPayerMinDiff = 0

    var adUnitsToInit: MutableList<String> = mutableListOf()

    /**
     * Kept at 30 when the set's fourth field is empty.
     */
    var timeToInitialize: Int = 30

    /**
     * Thresholds searched by bucketIndexFor. A load succeeds only if this list ends up the same
     * length as bucketFloorMultiplier, bucketReloadCap and admobFloorFixMultiplier.
     */
    var adLoadedBucket = mutableListOf<Int>()

    /**
     * each entry is two multipliers joined by "_"
     */
    var bucketFloorMultiplier: MutableList<String> = mutableListOf()

    var admobFloorFixMultiplier: MutableList<Double> = mutableListOf()

    var admobDefaultShowMultiplier: Double = 1.0

    /**
     * Caps are kept as strings and converted with toInt only when read, so a bad entry fails at
     * lookup time rather than here.
     */
    var bucketReloadCap: MutableList<String> = mutableListOf()

    var immediateReloadSwitch: Boolean = false

    /**
     * Runtime sets are joined by "#"; each set has at least ten ":"-separated fields,
     * the first of which lists the eligible variants joined by "_".
     * The first set that lists [userVariant] is applied.
     * @return true if that set was parsed and its bucket lists have matching lengths
     */
    fun loadRuntimes(runtimes: String, userVariant: Int): Boolean {
        try {
            // forEach is inline, so each return true or return false inside it exits loadRuntimes
            // itself. Only the first set that passes the variant check is ever applied.
            runtimes.split("#").forEach { value ->
                if (value.isEmpty()) return@forEach
                Logger2.d("BelvaVo:", "rewardedCaching: Runtime value: $value")
                val currValues: List<String> = value.split(":")

                // Sets with fewer than ten fields are skipped instead of failing, and any fields
                // past the tenth are ignored.
                if (currValues.size < 10) return@forEach

                Logger2.d(
                    "BelvaVo:",
                    "rewardedCaching: eligible variant value: ${currValues[0]}"
                )

                // Matches whole tokens, so variant 1 matches "1_12" but not "12".
                if (!currValues[0].split("_").contains(userVariant.toString())) {
                    Logger2.d(
                        "BelvaVo:",
                        "rewardedCaching: user not in current eligible variant, " +
                            "eligible variants:${currValues[0]}, userVariant:$userVariant. reading next set,"
                    )
                    return@forEach
                }

                if (currValues[1].isNotEmpty()) {
                    val payerNonPayerValues: List<String> = currValues[1].split("_")
                    if (payerNonPayerValues.size < 2) {
                        Logger2.d(
                            "BelvaVo:",
                            "rewardedCaching: loadRuntimes: payer min diff incorrect, turning off feature"
                        )
                        // Fails the whole load instead of moving on to the next set, because this
                        // set already matched the variant.
                        return false
                    }

                    payerMinDiff = payerNonPayerValues[0].toInt()
                    nonPayerMinDiff = payerNonPayerValues[1].toInt()
                }

                if (currValues[2].isNotEmpty()) {
                    adUnitsToInit = currValues[2].split("_").toMutableList()
                }

                if (currValues[3].isNotEmpty()) {
                    timeToInitialize = currValues[3].toInt()
                }

                if (currValues[4].isNotEmpty()) {
                    adLoadedBucket = currValues[4].split("_").map { it.toInt() }.toMutableList()
                }

                if (currValues[5].isNotEmpty()) {
                    // Split on "@" because each entry uses "_" between its own two multipliers.
                    bucketFloorMultiplier = currValues[5].split("@").toMutableList()
                }

                if (currValues[6].isNotEmpty()) {
                    admobFloorFixMultiplier =
                        currValues[6].split("_").map { it.toDouble() }.toMutableList()
                }

                if (currValues[7].isNotEmpty()) {
                    admobDefaultShowMultiplier = currValues[7].toDouble()
                }

                if (currValues[8].isNotEmpty()) {
                    bucketReloadCap = currValues[8].split("_").toMutableList()
                }

                if (currValues[9].isNotEmpty()) {
                    // The switch turns on only for the exact value "0"; any other non-empty value
                    // turns it off.
                    immediateReloadSwitch = currValues[9] == "0"
                }

                Logger2.d(
                    "BelvaVo:",
                    "rewardedCaching: loadRuntimes: payerMinDiff: $payerMinDiff"
                )
                Logger2.d(
                    "BelvaVo:",
                    "rewardedCaching: loadRuntimes: nonPayerMinDiff: $nonPayerMinDiff"
                )
                Logger2.d(
                    "BelvaVo:",
                    "rewardedCaching: loadRuntimes: adUnitsToInit: $adUnitsToInit"
                )
                Logger2.d(
                    "BelvaVo:",
                    "rewardedCaching: loadRuntimes: timeToInitialize: $timeToInitialize"
                )
                Logger2.d(
                    "BelvaVo:",
                    "rewardedCaching: loadRuntimes: adLoadedBucket: $adLoadedBucket"
                )
                Logger2.d(
                    "BelvaVo:",
                    "rewardedCaching: loadRuntimes: bucketFloorMultiplier: $bucketFloorMultiplier"
                )
                Logger2.d(
                    "BelvaVo:",
                    "rewardedCaching: loadRuntimes: admobFloorFixMultiplier: $admobFloorFixMultiplier"
                )
                Logger2.d(
                    "BelvaVo:",
                    "rewardedCaching: loadRuntimes: admobDefaultShowMultiplier: $admobDefaultShowMultiplier"
                )
                Logger2.d(
                    "BelvaVo:",
                    "rewardedCaching: loadRuntimes: bucketReloadCap: $bucketReloadCap"
                )

                // Checked only after every property is assigned, so a mismatch, or an exception
                // thrown while parsing, returns false but leaves the values applied so far in
                // place.
                val validRuntimes = bucketFloorMultiplier.size == adLoadedBucket.size &&
                    bucketFloorMultiplier.size == bucketReloadCap.size &&
                    bucketFloorMultiplier.size == admobFloorFixMultiplier.size

                return if (validRuntimes) {
                    Logger2.d("BelvaVo:", "rewardedCaching: loadRuntimes: success")
                    true
                } else {
                    Logger2.d(
                        "BelvaVo:",
                        "rewardedCaching: loadRuntimes: runtimes length " +
                            "do not match, turning off feature"
                    )
                    false
                }
            }
            // Reached when no set lists the variant, or when every set was empty or too short.
            Logger2.d(
                "BelvaVo:",
                "rewardedCaching: loadRuntimes: user Not in any eligible set of variant, turning off feature."
            )
            return false
        } catch (e: Exception) {
            Logger2.e(
                "BelvaVo:",
                "rewardedCaching: loadRuntimes: error parsing runtimes, turning feature off",
                e
            )
            return false
        }
    }
}
