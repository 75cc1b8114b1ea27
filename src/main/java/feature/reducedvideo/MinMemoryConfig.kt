/*
 * Holds a memory threshold parsed from runtime text, which the rewarded-video feature compares
 * against the device's total memory.
 */
package feature.reducedvideo

import app.net2.Logger2

class MinMemoryConfig {
    var minMemory: Long = 3

    /**
     * Parses the text with toInt, so non-numeric text or a number outside the Int range fails. On
     * failure it logs, returns false and leaves the previous minMemory (default 3) unchanged.
     */
    fun loadRuntime(runtimeData: String): Boolean {
        Logger2.d("Feature:", "ReducedRewardedVideo: loadRuntime: runtimeData - $runtimeData")
        try {
            minMemory = runtimeData.toInt().toLong()
            Logger2.d("Feature:", "ReducedRewardedVideo: Runtime: minMemory $minMemory")
        } catch (e: Exception) {
            Logger2.e("Feature:", "ReducedRewardedVideo: Could not parse runtime of ReducedRewardedVideo Runtime", e)
            return false
        }
        return true
    }

    override fun toString(): String {
        return "$minMemory"
    }
}
