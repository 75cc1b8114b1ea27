/*
 * Parses a colon-separated runtime string into a map from ad unit name to value, with the keys
 * taken from the configured runtime key list. When cohorts are enabled, the first two fields hold
 * underscore-separated cohort buckets for payers and non-payers, and each later field can hold one
 * value per bucket. loadRuntime has to run before runtimeMap is read, and it reports false when
 * parsing fails or when any value's bucket count did not match its cohort.
 */
package ad.surfacing

import app.net2.AdUtils
import app.net2.FeatureEligibility
import app.net2.GameConfig
import app.net2.Logger2

class RuntimeParser {
    private var payerCohortIndex = 0
    private var nonPayerCohortIndex = 0
    private var payerCohortSize = 0
    private var nonPayerCohortSize = 0
    /**
     * This flag starts true and can only turn false. Once one mismatch is found, every later load
     * on this instance returns false, and every multi-valued field afterwards falls back to its
     * first entry.
     */
    private var cohortValid = true

    /**
     * Entries are overwritten key by key on each load and are never cleared.
     */
    var runtimeMap: MutableMap<String, String> = mutableMapOf()

    private fun parseCohorts(runtime: List<String>) {
        // A non-numeric bucket throws NumberFormatException, which loadRuntime catches and turns
        // into a false result.
        val cohortBucketPayer = runtime[0].split("_").map { it.toInt() }
        val cohortBucketNonPayer = runtime[1].split("_").map { it.toInt() }
        payerCohortSize = cohortBucketPayer.size
        nonPayerCohortSize = cohortBucketNonPayer.size
        payerCohortIndex = FeatureEligibility.getCohortBucketIndex(cohortBucketPayer)
        nonPayerCohortIndex = FeatureEligibility.getCohortBucketIndex(cohortBucketNonPayer)
        Logger2.d("Feature:", "AdSurfacing: Video: cohortBucketPayer $cohortBucketPayer cohortIndex $payerCohortIndex")
        Logger2.d("Feature:", "AdSurfacing: Video: cohortBucketPayer $cohortBucketNonPayer cohortIndex $nonPayerCohortIndex")
    }

    // Picks the cohort's value from an underscore-separated list; keys starting with "p" use the payer cohort
    private fun selectVariant(runtime: String, adUnit: String): String {
        val isPayer = adUnit.startsWith("p")
        val runtimeData = runtime.split("_")
        val cohortSize = if(isPayer) payerCohortSize else nonPayerCohortSize
        val cohortIndex = if(isPayer) payerCohortIndex else nonPayerCohortIndex
        // When cohorts were not parsed, the size and index are both 0. In that case a multi-valued
        // field such as "3_4" sets cohortValid to false and returns "3".
        if(runtimeData.size > 1 && cohortValid) {
            cohortValid = cohortSize == runtimeData.size
            // The entry at the cohort index is returned even on a size mismatch. An index past the
            // end throws, and loadRuntime catches that.
            return runtimeData[cohortIndex]
        }
        return runtimeData[0]
    }

    fun loadRuntime(runtimeData: String): Boolean {
        Logger2.d("Feature:", "AdSurfacing: Video: loadRuntime: runtimeData - $runtimeData")
        try {
            if(!AdUtils.isValidString(runtimeData)) return false
            val runtime = runtimeData.split(":")
            val runtimeKeys = GameConfig.adInfraVideoRuntimeKey().split(":")
            // Fields beyond the number of keys are ignored. With fewer fields than keys, the load
            // fails.
            if(runtime.size < runtimeKeys.size) return false
            if(GameConfig.adInfraVideoCohort()=="1") {
                parseCohorts(runtime)
            }
            // Fields 0 and 1 are reserved for the cohort buckets, so ad unit values start at index
            // 2 in both lists.
            for (i in 2 until runtimeKeys.size) {
                val adUnitName = runtimeKeys[i]
                val runtimeValue = selectVariant(runtime[i], adUnitName)
                runtimeMap[adUnitName] = runtimeValue
                Logger2.d("Feature:", "AdSurfacing: Video: $adUnitName $runtimeValue")
            }
        } catch (e: Exception) {
            Logger2.e("Feature:", "AdSurfacing: Video: error while reading runtime values ", e)
            return false
        }
        return cohortValid
    }

    override fun toString() = runtimeMap.toString()
}
