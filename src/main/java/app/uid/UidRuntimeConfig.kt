/*
 * Parses the runtime string "networks:flag" into a list of network keys and a limited-ad-tracking
 * flag, and renders them back as text for health reporting.
 */
package app.uid

import app.net2.Logger2

class UidRuntimeConfig {
    var eligibleNetworks: List<String> = listOf()
    var latFlag: Int = 0

    fun loadRuntime(runtimeData: String): Boolean {
        Logger2.d("Feature:", "UIDIntegration: loadRuntime: runtimeData - $runtimeData");
        try {
            // For "al|im:1", parts are "al|im" and "1", giving networks [al, im] and latFlag 1;
            // anything after a second colon is ignored.
            val parts = runtimeData.split(":")
            if (parts.size < 2) {
                // should have at least 2 values
                return false
            }

            // A non-integer flag throws and returns false before either field is overwritten.
            val flag = parts[1].toInt()
            eligibleNetworks = parts[0].split("|")
            latFlag = flag

            Logger2.d("Feature:", "UIDIntegration: Runtime: eligibleVariants $eligibleNetworks");
            Logger2.d("Feature:", "UIDIntegration: Runtime: latFlag $latFlag");

            return true
        } catch (e: Exception) {
            Logger2.e("Feature:", "UIDIntegration: Could not parse runtime of UIDIntegration", e);
        }
        return false
    }

    override fun toString(): String {
        // Uses the list's own text form, so the example above prints as "[al, im]:1".
        return "$eligibleNetworks:$latFlag"
    }
}
