/*
 * Turns a delimited runtime string into the settings that InterstitialCaching reads through its
 * getters. loadRuntimes walks the '#'-separated sets and takes the first set whose variant list
 * contains the caller's index. From that set it copies each non-empty field over the current
 * value, so a blank field keeps the default below or whatever an earlier call stored. Success
 * requires the four bucket-indexed lists to have equal length, and any format or number error
 * yields false. Preload settings go into the nested AdmobPreloadRuntimes object, which the length
 * check does not cover.
 */
package app.belvavo

import app.net2.Logger2

class CachingConfig() {

    /**
     * Minimum calendarDay for payers and non-payers, set together from one 'payer_nonPayer' field;
     * InterstitialCaching treats -1 as ineligible.
     */
    var payerMinDiff = 0
    var nonPayerMinDiff = 0
    var adUnitsToInit: List<String> = ArrayList()
    var timeToInitialize = 30
    /**
     * Read as ascending bucket start values; findBucketIndex maps a value onto an index into this
     * list and into the parallel bucket lists.
     */
    var adLoadedBucket: List<Int> = ArrayList()
    var bucketFloorMultiplier: List<String> = ArrayList()
    /**
     * Looked up by user variant in getAdmobFloorFixMultiplier, yet its length must still match the
     * bucket lists for loadRuntimes to succeed.
     */
    var admobFloorFixMultiplier:  List<Double> = ArrayList()
    var admobDefaultShowMultiplier = 0.6
    var admobFloorFixMultiplierPreload:  List<Double> = ArrayList()
    /**
     * Reload cap per bucket, kept as strings and converted with toInt on each lookup.
     */
    var bucketReloadCap: List<String> = ArrayList()
    var reloadAdUnitFlag = true
    var reloadCpmThreshold = 0.0
    var admobDefaultDestroyMultiplier = 0.6
    var immediateRequestSwitch : Boolean = false
    var admobPreloadRuntimes : AdmobPreloadRuntimes = AdmobPreloadRuntimes()


    // Runtime sets are separated by '#', their fields by ':'; the first field lists the eligible variants.
    fun loadRuntimes(runtimeString: String, selectedFloorIndex : Int): Boolean {
        // forEach is inline, so return true or return false leaves loadRuntimes itself, while
        // return@forEach only moves on to the next set; the first set that names the variant
        // therefore decides the result, and later sets are never read.
        try{

            val eligibleRuntimes = runtimeString.split("#")
            eligibleRuntimes.forEach{
                if(it.isEmpty()) return@forEach

                val eachEligibleRuntimeSet = it.split(":")
                // A set with fewer than 18 fields is skipped, so indexes 0 to 17 below always
                // exist; extra fields are ignored.
                if(eachEligibleRuntimeSet.size < 18){
                    return@forEach
                }

                val eligibleVariants = eachEligibleRuntimeSet[0].split("_")
                // Matching is by exact string: variants '0_2' split to ['0','2'], which matches
                // selectedFloorIndex 2 but not 12.
                val containsSelectedFloorIndex = eligibleVariants.contains(selectedFloorIndex.toString())
                if(!containsSelectedFloorIndex){
                    Logger2.d("BelvaVo:", "interstitialCaching: user not in current eligible variant, eligible variants:${eachEligibleRuntimeSet[0]}, userVariant:${selectedFloorIndex}. reading next set,")
                    return@forEach
                }

                if (eachEligibleRuntimeSet[1].isNotEmpty()) {
                    val diffs = eachEligibleRuntimeSet[1].split("_")
                    // A diff field without '_' fails the whole load instead of falling through to
                    // later sets.
                    if (diffs.size < 2) {
                        Logger2.d(
                            "BelvaVo:",
                            "interstitialCaching: loadRuntimes: payer min diff incorrect, turning off feature"
                        )
                        return false
                    }
                    payerMinDiff = diffs[0].toInt()
                    nonPayerMinDiff = diffs[1].toInt()

                }
                if (eachEligibleRuntimeSet[2].isNotEmpty()) {
                    adUnitsToInit = eachEligibleRuntimeSet[2].split("_").toMutableList()
                }
                if (eachEligibleRuntimeSet[3].isNotEmpty()) {
                    timeToInitialize = eachEligibleRuntimeSet[3].toInt()
                }
                if (eachEligibleRuntimeSet[4].isNotEmpty()) {
                    adLoadedBucket = eachEligibleRuntimeSet[4].split("_").map { it.toInt() }.toMutableList()
                }
                if (eachEligibleRuntimeSet[5].isNotEmpty()) {
                    bucketFloorMultiplier = eachEligibleRuntimeSet[5].split("@").toMutableList()
                }
                if (eachEligibleRuntimeSet[6].isNotEmpty()) {
                    admobFloorFixMultiplier = eachEligibleRuntimeSet[6].split("_").map { it.toDouble() }.toMutableList()
                }
                if (eachEligibleRuntimeSet[7].isNotEmpty()) {
                    admobDefaultShowMultiplier = eachEligibleRuntimeSet[7].toDouble()
                }
                if (eachEligibleRuntimeSet[8].isNotEmpty()) {
                    bucketReloadCap = eachEligibleRuntimeSet[8].split("_").toMutableList()
                }
                if (eachEligibleRuntimeSet[9].isNotEmpty()) {
                    // Any non-empty value other than '1' turns the flag off.
                    reloadAdUnitFlag = eachEligibleRuntimeSet[9] == "1"
                }
                if (eachEligibleRuntimeSet[10].isNotEmpty()) {
                    reloadCpmThreshold = eachEligibleRuntimeSet[10].toDouble()
                }
                if (eachEligibleRuntimeSet[11].isNotEmpty()) {
                    admobDefaultDestroyMultiplier = eachEligibleRuntimeSet[11].toDouble()
                }
                if (eachEligibleRuntimeSet[12].isNotEmpty()) {
                    // The switch becomes true only for the exact value '0'; any other non-empty
                    // value sets it false.
                    immediateRequestSwitch = eachEligibleRuntimeSet[12] == "0"
                }

                if (eachEligibleRuntimeSet[13].isNotEmpty()) {
                    // As with bucketFloorMultiplier, '@' separates entries because each pair such
                    // as '1.3_0.8' uses '_' internally.
                    admobPreloadRuntimes.preloadMultiplierThreshold = eachEligibleRuntimeSet[13].split("@").toMutableList()
                }
                if (eachEligibleRuntimeSet[14].isNotEmpty()) {
                    admobPreloadRuntimes.maxAdsToPreload = eachEligibleRuntimeSet[14].split("_").map { it.toInt() }.toMutableList()
                }
                if (eachEligibleRuntimeSet[15].isNotEmpty()) {
                    admobPreloadRuntimes.preloadDestroyThreshold = eachEligibleRuntimeSet[15].split("_").toMutableList()
                }

                if(eachEligibleRuntimeSet[16].isNotEmpty()){
                    val values = eachEligibleRuntimeSet[16].split("_")
                    // A retry field without exactly two parts is ignored, and both values keep
                    // their previous settings.
                    if(values.size == 2){
                        admobPreloadRuntimes.retryCountBeforeFloorDecrease = values[0].toInt()
                        admobPreloadRuntimes.floorDecreaseMultiplier = values[1].toDouble()
                    }
                }

                if (eachEligibleRuntimeSet[17].isNotEmpty()) {
                    admobFloorFixMultiplierPreload = eachEligibleRuntimeSet[17].split("_").map { it.toDouble() }.toMutableList()
                }

                Logger2.d("BelvaVo:", "interstitialCaching: loadRuntimes: payerMinDiff: ${payerMinDiff}")
                Logger2.d("BelvaVo:", "interstitialCaching: loadRuntimes: nonPayerMinDiff: ${nonPayerMinDiff}")
                Logger2.d("BelvaVo:", "interstitialCaching: loadRuntimes: adUnitsToInit: ${adUnitsToInit}")
                Logger2.d("BelvaVo:", "interstitialCaching: loadRuntimes: timeToInitialize: ${timeToInitialize}")
                Logger2.d("BelvaVo:", "interstitialCaching: loadRuntimes: adLoadedBucket: ${adLoadedBucket}")
                Logger2.d("BelvaVo:", "interstitialCaching: loadRuntimes: bucketFloorMultiplier: ${bucketFloorMultiplier}")
                Logger2.d("BelvaVo:", "interstitialCaching: loadRuntimes: admobFloorFixMultiplier: ${admobFloorFixMultiplier}")
                Logger2.d("BelvaVo:", "interstitialCaching: loadRuntimes: admobDefaultShowMultiplier: ${admobDefaultShowMultiplier}")
                Logger2.d("BelvaVo:", "interstitialCaching: loadRuntimes: bucketReloadCap: ${bucketReloadCap}")
                Logger2.d("BelvaVo:", "interstitialCaching: loadRuntimes: reloadAdUnitFlag: ${reloadAdUnitFlag}")
                Logger2.d("BelvaVo:", "interstitialCaching: loadRuntimes: reloadCpmThreshold: ${reloadCpmThreshold}")
                Logger2.d("BelvaVo:", "interstitialCaching: loadRuntimes: admobDefaultDestroyMultiplier: ${admobDefaultDestroyMultiplier}")
                Logger2.d("BelvaVo:", "interstitialCaching: loadRuntimes: preloadMultiplierThreshold: ${admobPreloadRuntimes.preloadMultiplierThreshold}")
                Logger2.d("BelvaVo:", "interstitialCaching: loadRuntimes: maxAdsToPreload: ${admobPreloadRuntimes.maxAdsToPreload}")
                Logger2.d("BelvaVo:", "interstitialCaching: loadRuntimes: preloadDestroyThreshold: ${admobPreloadRuntimes.preloadDestroyThreshold}")
                Logger2.d("BelvaVo:", "interstitialCaching: loadRuntimes: retryCountBeforeFloorDecrease: ${admobPreloadRuntimes.retryCountBeforeFloorDecrease}")
                Logger2.d("BelvaVo:", "interstitialCaching: loadRuntimes: floorDecreaseMultiplier: ${admobPreloadRuntimes.floorDecreaseMultiplier}")
                Logger2.d("BelvaVo:", "interstitialCaching: loadRuntimes: admobFloorFixMultiplierPreload: ${admobFloorFixMultiplierPreload}")

                // Lists left unchanged by empty fields still take part, so 3 bucket starts against
                // 2 reload caps returns false; values assigned above stay in place even then.
                if(adLoadedBucket.size != bucketFloorMultiplier.size
                    || bucketFloorMultiplier.size != bucketReloadCap.size
                    || admobFloorFixMultiplier.size != bucketReloadCap.size
                    || admobFloorFixMultiplierPreload.size != bucketReloadCap.size
                ){
                    Logger2.d("BelvaVo:", "interstitialCaching: loadRuntimes: runtimes length do not match, turning off feature")
                    return false
                }

                Logger2.d("BelvaVo:", "interstitialCaching: loadRuntimes: success")
                return true
            }

            // Reached only when no set had 18 fields and also named the variant.
            Logger2.d("BelvaVo:", "interstitialCaching: loadRuntimes: user Not in any eligible set of variant, turning off feature.")
            return false
        }catch (e:Exception){
            Logger2.e("BelvaVo:", "interstitialCaching: loadRuntimes: error parsing runtimes, turning feature off", e)
            return false
        }
    }

}
