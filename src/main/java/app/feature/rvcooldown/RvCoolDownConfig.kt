/*
 * Holds tunable cap and threshold settings, with built-in defaults that stay in effect until
 * loadRuntime replaces them from a colon-separated runtime string. Each list default has seven
 * entries. toString writes the scalar and list fields in the same order loadRuntime reads them,
 * but lists print in Kotlin's bracketed form rather than '_'-separated.
 */
package app.feature.rvcooldown

import app.net2.Logger2

class RvCoolDownConfig {
    var minDaysFromInstall = 7
    var dSModelSwitch = 0
    var purchaseDiffDays: MutableList<Int> = mutableListOf(0, 7, 14, 30, 45, 60, 120)
    var baseRVCaps: MutableList<Int> = mutableListOf(0, 0, 2, 2, 2, 2, 2)
    var dSRVCaps: MutableList<Int> = mutableListOf(1, 2, 3, 4, 5, 6, 7)
    var dSModelThreshold: MutableList<Double> = mutableListOf(0.9, 0.8, 0.7, 0.6, 0.5, 0.4, 0.3)
    var additionalCapsCount: MutableList<Int> = mutableListOf(0, 0, 2, 2, 2, 2, 2)
    var additionalCapsReward: MutableList<Int> = mutableListOf(5, 5, 10, 10, 10, 10, 10)
    var additionalCapSwitch = 1
    var failureSamplingRate = 0.1

    override fun toString(): String {
        return "$minDaysFromInstall:$dSModelSwitch:$additionalCapSwitch:$purchaseDiffDays:$baseRVCaps:$dSRVCaps:$dSModelThreshold:$additionalCapsCount:$additionalCapsReward:$failureSamplingRate"
    }

    // Expects ten ':'-separated fields; list fields are '_'-separated.
    fun loadRuntime(runtimeData: String): Boolean {
        Logger2.d(
            "Feature:",
            "RVCoolDownPayers: loadRuntime: runtimeData - $runtimeData"
        )
        var success = false
        try {
            val parts: List<String> = runtimeData.split(":")
            // Too few parts returns before any field changes, and parts after the tenth are
            // ignored.
            if (parts.size < 10) {
                return false
            } else {
                minDaysFromInstall = parts[0].toInt()
                dSModelSwitch = parts[1].toInt()
                additionalCapSwitch = parts[2].toInt()
                // Nothing checks that the six lists have equal lengths. An empty segment splits to
                // [""], and toInt then throws.
                purchaseDiffDays = parts[3].split("_").map { it.toInt() }.toMutableList()
                baseRVCaps = parts[4].split("_").map { it.toInt() }.toMutableList()
                dSRVCaps = parts[5].split("_").map { it.toInt() }.toMutableList()
                dSModelThreshold = parts[6].split("_").map { it.toDouble() }.toMutableList()
                additionalCapsCount = parts[7].split("_").map { it.toInt() }.toMutableList()
                additionalCapsReward = parts[8].split("_").map { it.toInt() }.toMutableList()
                failureSamplingRate = parts[9].toDouble()

                Logger2.d(
                    "Feature:",
                    "RVCoolDownPayers: Runtime: minDaysFromInstall: $minDaysFromInstall"
                )
                Logger2.d(
                    "Feature:",
                    "RVCoolDownPayers: Runtime: dSModelSwitch: $dSModelSwitch"
                )
                Logger2.d(
                    "Feature:",
                    "RVCoolDownPayers: Runtime: additionalCapSwitch: $additionalCapSwitch"
                )
                Logger2.d(
                    "Feature:",
                    "RVCoolDownPayers: Runtime: purchaseDiffDays: $purchaseDiffDays"
                )
                Logger2.d(
                    "Feature:",
                    "RVCoolDownPayers: Runtime: baseRVCaps: $baseRVCaps"
                )
                Logger2.d(
                    "Feature:",
                    "RVCoolDownPayers: Runtime: dSRVCaps: $dSRVCaps"
                )
                Logger2.d(
                    "Feature:",
                    "RVCoolDownPayers: Runtime: dSModelThreshold: $dSModelThreshold"
                )
                Logger2.d(
                    "Feature:",
                    "RVCoolDownPayers: Runtime: additionalCapsCount: $additionalCapsCount"
                )
                Logger2.d(
                    "Feature:",
                    "RVCoolDownPayers: Runtime: additionalCapsReward: $additionalCapsReward"
                )
                Logger2.d(
                    "Feature:",
                    "RVCoolDownPayers: Runtime: failureSamplingRate: $failureSamplingRate"
                )
                // Reached only after all ten fields have parsed.
                success = true
            }
        } catch (e: Exception) {
            // Fields assigned before the failing one keep their new values, so a failed load can
            // leave the config partly updated while returning false.
            Logger2.e("Feature:", "RVCoolDown: Error in loading runtimes", e)
        }
        return success
    }
}
