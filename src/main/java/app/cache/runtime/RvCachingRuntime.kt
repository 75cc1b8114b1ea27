/*
 * Parses a colon-separated runtime string into three fields, the last an underscore-separated list
 * of integers. For "1:3:2_5", rvReload is 1, eligibleDiff 3 and itInclusionSwitch [2, 5].
 */
package app.cache.runtime

import app.net2.Logger2

class RvCachingRuntime {
    var rvReload = 0
    var eligibleDiff = 0
    var itInclusionSwitch : List<Int> = emptyList()

    fun loadRuntime(runtimeData: String) : Boolean {
        Logger2.d("Feature:", "RVCaching: loadRuntime: runtimeData - $runtimeData")
        try {
            // parse runtime
            val config = runtimeData.split(":")
            if (config.size < 3) return false

            // Fields are set one at a time, so a bad number in a later field returns false with
            // earlier fields already changed. Fields after the third are ignored.
            rvReload = config[0].toInt()
            eligibleDiff = config[1].toInt()
            itInclusionSwitch = config[2].split("_").map {
                it.toInt()
            }

            Logger2.d("Feature:", "RVCaching: Runtime: rvReload $rvReload")
            Logger2.d("Feature:", "RVCaching: Runtime: eligibleDiff $eligibleDiff")
            Logger2.d("Feature:", "RVCaching: Runtime: itInclusionSwitch $itInclusionSwitch")
        } catch (e: Exception) {
            Logger2.e("Feature:", "RVCaching: Could not parse runtime of RVCaching", e)
            return false
        }
        return true
    }

    override fun toString(): String {
        // The list prints as [2, 5], so "1:3:2_5" comes back as "1:3:[2, 5]".
        return "$rvReload:$eligibleDiff:$itInclusionSwitch"
    }
}
