/*
 * Holds the sampling rate and view switch for CybeLia, parsed from a "rate:switch" string and
 * written back in the same format by toString.
 */
package cybelia

import app.net2.Logger2

class RuntimeConfig {
    var viewSwitch:Int
    var underSamplingRate:Int

    /**
     * Defaults apply until a successful parse: every fifth event sampled and view events off.
     */
    init {
        viewSwitch = 0
        underSamplingRate = 5
    }

    fun loadRuntime(runtimeData: String):Boolean {
        Logger2.d("Feature:",  "CybeLia: loadRuntime: runtimeData - $runtimeData")
        try
        {
            // For example, "3:1" gives rate 3 and switch 1; "3" alone returns false, and fields
            // after the second are ignored.
            val data = runtimeData.split(':')
            if(data.size < 2) {
                return false
            }
            // If the rate parses but the switch does not, the new rate stays set even though the
            // method returns false.
            underSamplingRate = data[0].toInt()
            viewSwitch = data[1].toInt()

            Logger2.d("Feature:",  "CybeLia: underSamplingRate $underSamplingRate")
            Logger2.d("Feature:",  "CybeLia: viewSwitch $viewSwitch")
        }
        catch (e:Exception) {
            Logger2.e("Feature:", "CybeLia: Could not parse runtime", e)
            return false
        }
        return true
    }

    override fun toString(): String {
        return "$underSamplingRate:$viewSwitch"
    }
}
