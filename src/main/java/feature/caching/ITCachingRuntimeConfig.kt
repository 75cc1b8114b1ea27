/*
 * Holds the tunable settings of an interstitial caching feature. Each setting starts with a
 * default and can be replaced by loadRuntime, which splits a runtime string into "##" segments and
 * each segment into ":" fields. It applies only the first segment whose leading id list is
 * accepted by FeatureEligibility.isUserVariantEligible for variant 1. Fields past the 22 required
 * ones are read in groups, only when the segment is long enough, so shorter strings keep the
 * defaults for later settings. toString returns the current values joined by ":".
 */
package feature.caching

import app.net2.AdUtils
import app.net2.FeatureEligibility
import app.net2.Logger2

private const val logTag = "Mediation: Max: Feature:"

class ITCachingRuntimeConfig {
    var payerEligibleDiff: List<Int> = mutableListOf(-1, 14)
    var minMemoryAvailable = 500
    var maxInterstitialAdUnits = 3
    var adLoadedBuckets: List<Int> = listOf(0,1,2)
    var priceHistImps = 25
    var floorSwitch = 0 
    var bucketFloorMultiplier: List<List<Double>> = listOf(listOf(0.0, 0.5), listOf(0.9, 1.0), listOf(1.2, 1.2))
    var bucketCeilMultiplier: List<List<Double>> = listOf(listOf(4.0, 2.0), listOf(6.0, 5.0), listOf(100.0, 10.0))
    var bucketReloadCap: List<Int> = listOf(2,4,5)
    var payerEligibleDiffForVi: List<Int> = listOf(0,0)
    var payerEligibleDiffForRv: List<Int> = listOf(0,0)
    var minW2eDauDaysForRv: List<Int> = listOf(2,2)
    var maxAvgW2eDauDaysForRv: List<Double> = listOf(0.9,0.9)
    var payerMultiplierForRv: List<Double> = listOf(0.3,0.4)
    var minFloorSwitchForRv = 1
    /**
     * Parsed as plain "_"-separated strings with no conversion, so "IT0_IT1" becomes ["IT0",
     * "IT1"].
     */
    var reloadAdUnits: List<String> = mutableListOf("IT0","IT1","IT2")
    var reloadAdUnitCount = 1
    var reloadCpmThreshold = 0.0
    /**
     * Parsed by splitting on "_" without conversion, so the value keeps whatever codes the runtime
     * string holds.
     */
    var excludeCountry: List<String> = listOf("-1")
    private var v3FixSwitch: List<Int> = listOf(1, 1)
    var timeToInitialize: Int = 30
    private var otherSourceBucketChangeEligible: Int = 0
    var retryTimeGap: List<Int> = listOf(2, 64)
    var maxAvgRvPlacementDauDayForRv: List<Double> = listOf(-1.0, 1.8)
    var rvToItRatio: List<Double> = listOf(0.2, 1.0)
    // Local hour ranges mapped to a floor multiplier
    var localTimeFloorModifier: List<Pair<Pair<Int, Int>, Double>> = listOf(Pair(Pair(8, 11), 1.1), Pair(Pair(1, 3), 0.9))
    var reloadNotShownCooldown: Int = 3600
    // V3.3
    private var doubleRequestFixSwitch: Int = 0
    private var v31FixSwitch: Int = 0
    /**
     * The default depends on the platform: [-1] on iOS and [500] elsewhere. It is replaced only
     * together with maxInterstitialAdUnitsBucket.
     */
    var minMemoryBucket: List<Int> = if(AdUtils.isIOS()) listOf(-1) else listOf(500)
    var maxInterstitialAdUnitsBucket: List<Int> = listOf(3)

    /**
     * Index of the matched segment in the "##" split, or -1 if nothing matched. Skipped segments
     * still count, so with "##x##y", a match on "y" stores 2.
     */
    var runtimeId = -1


    /**
     * Returns true only when a segment matched and all of its fields parsed. It returns false when
     * there are fewer than three segments, when a segment reached before the match has under 22
     * fields, when any conversion throws, or when no segment matches.
     */
    fun loadRuntime(runtimeData: String): Boolean {
        Logger2.d(logTag, "ITCachingV3: loadRuntime: runtimeData - $runtimeData")
        var matched = false

        try {
            val runtimeList = runtimeData.split("##")
            // A string like "a##b" splits into only two segments and is rejected outright.
            if (runtimeList.size < 3) return false
            for (i in runtimeList.indices) {
                // Segments rejected by AdUtils.isValidString are skipped without ending the loop,
                // but they still use up an index.
                if (!AdUtils.isValidString(runtimeList[i])) continue

                val runtimeParts = runtimeList[i].split(":")
                // A short segment ends the whole load with false, even if a later segment would
                // have matched.
                if (runtimeParts.size < 22) return false

                // A non-numeric id, such as "1_x", throws NumberFormatException, which the catch
                // below turns into false.
                val segmentIds = runtimeParts[0].split("_").map { it.toInt() }
                if (FeatureEligibility.isUserVariantEligible(
                        1,
                        segmentIds
                    )
                ) {
                    this.runtimeId = i
                    matched = true
                    this.payerEligibleDiff = runtimeParts[1].split("_").map { it.toInt() }
                    this.minMemoryAvailable = runtimeParts[2].toInt()
                    this.maxInterstitialAdUnits = runtimeParts[3].toInt()
                    this.adLoadedBuckets = runtimeParts[4].split("_").map { it.toInt() }
                    this.priceHistImps = runtimeParts[5].toInt()
                    this.floorSwitch = runtimeParts[6].toInt()
                    this.bucketFloorMultiplier = runtimeParts[7].split("@").map{s -> s.split("_").map{it.toDouble()}}
                    this.bucketCeilMultiplier = runtimeParts[8].split("@").map{s -> s.split("_").map{it.toDouble()}}
                    this.bucketReloadCap = runtimeParts[9].split("_").map { it.toInt() }
                    this.payerEligibleDiffForVi = runtimeParts[10].split("_").map { it.toInt() }
                    this.payerEligibleDiffForRv = runtimeParts[11].split("_").map { it.toInt() }
                    this.minW2eDauDaysForRv = runtimeParts[12].split("_").map { it.toInt() }
                    this.maxAvgW2eDauDaysForRv = runtimeParts[13].split("_").map { it.toDouble() }
                    this.payerMultiplierForRv = runtimeParts[14].split("_").map { it.toDouble() }
                    this.minFloorSwitchForRv = runtimeParts[15].toInt()
                    this.reloadAdUnits = runtimeParts[16].split("_").toMutableList()
                    this.reloadAdUnitCount = runtimeParts[17].toInt()
                    this.reloadCpmThreshold = runtimeParts[18].toDouble()
                    this.excludeCountry = runtimeParts[19].split("_")
                    this.v3FixSwitch = runtimeParts[20].split("_").map { it.toInt() }
                    this.timeToInitialize = runtimeParts[21].toInt()
                    // Field 22 is optional and needs at least 23 fields.
                    if (runtimeParts.size > 22)
                        this.otherSourceBucketChangeEligible = runtimeParts[22].toInt()
                    // Fields 23 through 27 are read as one group only when the segment has at
                    // least 28 fields. A segment with 23 to 27 fields keeps the defaults for all
                    // five.
                    if (runtimeParts.size > 27) {
                        this.retryTimeGap = runtimeParts[23].split("_").map{ it.toInt() }
                        this.maxAvgRvPlacementDauDayForRv = runtimeParts[24].split("_").map { it.toDouble() }
                        this.rvToItRatio = runtimeParts[25].split("_").map{ it.toDouble() }
                        // "-1" gives an empty list. Otherwise each "@" entry is
                        // "start_end^multiplier", so "8_11^1.1@1_3^0.9" becomes [((8, 11), 1.1),
                        // ((1, 3), 0.9)].
                        this.localTimeFloorModifier = if (runtimeParts[26] != "-1") runtimeParts[26].split("@").map {ls ->
                            val modifierParts = ls.split("^")
                            val timePart = modifierParts[0].split("_").map { it.toInt() }
                            Pair(Pair(timePart[0], timePart[1]), modifierParts[1].toDouble())
                        } else emptyList()
                        this.reloadNotShownCooldown = runtimeParts[27].toInt()
                    }
                    // V3.3
                    if (runtimeParts.size > 31) {
                        // Fields 28 through 31 need at least 32 fields.
                        this.doubleRequestFixSwitch = runtimeParts[28].toInt()
                        this.v31FixSwitch = runtimeParts[29].toInt()
                        val fe = FeatureEligibility
                        val parsedMinMemoryBucket = fe.parseAndValidateIntList(runtimeParts[30], -1, true, "ITCachingV3:mib")
                        val parsedMaxInterstitialAdUnits = fe.parseAndValidateIntList(runtimeParts[31], 1, false, "ITCachingV3:mitib")
                        // Both bucket lists must parse to non-null and have equal length, or both
                        // keep their defaults. For example, "500_1000" with "3" has sizes 2 and 1,
                        // so it is rejected.
                        if (parsedMinMemoryBucket != null && parsedMaxInterstitialAdUnits != null && parsedMinMemoryBucket.size == parsedMaxInterstitialAdUnits.size) {
                            this.minMemoryBucket = parsedMinMemoryBucket
                            this.maxInterstitialAdUnitsBucket = parsedMaxInterstitialAdUnits
                        } else {
                            Logger2.e(logTag, "ITCachingV3: Invalid V3.3 bucket runtimes, using defaults")
                        }
                    }
                    Logger2.d(logTag, "ITCachingV3: Runtime: payerEligibleDiff $payerEligibleDiff")
                    Logger2.d(logTag, "ITCachingV3: Runtime: minMemoryAvailable $minMemoryAvailable")
                    Logger2.d(logTag, "ITCachingV3: Runtime: maxInterstitialAdUnits $maxInterstitialAdUnits")
                    Logger2.d(logTag, "ITCachingV3: Runtime: adLoadedBuckets $adLoadedBuckets")
                    Logger2.d(logTag, "ITCachingV3: Runtime: priceHistImps $priceHistImps")
                    Logger2.d(logTag, "ITCachingV3: Runtime: floorSwitch $floorSwitch")
                    Logger2.d(logTag, "ITCachingV3: Runtime: bucketFloorMultiplier $bucketFloorMultiplier")
                    Logger2.d(logTag, "ITCachingV3: Runtime: bucketCeilMultiplier $bucketCeilMultiplier")
                    Logger2.d(logTag, "ITCachingV3: Runtime: bucketReloadCap $bucketReloadCap")
                    Logger2.d(logTag, "ITCachingV3: Runtime: payerEligibleDiffForVi $payerEligibleDiffForVi")
                    Logger2.d(logTag, "ITCachingV3: Runtime: payerEligibleDiffForRv $payerEligibleDiffForRv")
                    Logger2.d(logTag, "ITCachingV3: Runtime: minW2eDauDaysForRv $minW2eDauDaysForRv")
                    Logger2.d(logTag, "ITCachingV3: Runtime: maxAvgW2eDauDaysForRv $maxAvgW2eDauDaysForRv")
                    Logger2.d(logTag, "ITCachingV3: Runtime: payerMultiplierForRv $payerMultiplierForRv")
                    Logger2.d(logTag, "ITCachingV3: Runtime: minFloorSwitchForRv $minFloorSwitchForRv")
                    Logger2.d(logTag, "ITCachingV3: Runtime: reloadAdUnits $reloadAdUnits")
                    Logger2.d(logTag, "ITCachingV3: Runtime: reloadAdUnitCount $reloadAdUnitCount")
                    Logger2.d(logTag, "ITCachingV3: Runtime: reloadCpmThreshold $reloadCpmThreshold")
                    Logger2.d(logTag, "ITCachingV3: Runtime: excludeCountry $excludeCountry")
                    Logger2.d(logTag, "ITCachingV3: Runtime: v3FixSwitch $v3FixSwitch")
                    Logger2.d(logTag, "ITCachingV3: Runtime: timeToInitialize $timeToInitialize")
                    // These logging blocks use the same size thresholds as parsing, so only groups
                    // that were actually read are logged.
                    if (runtimeParts.size > 22) {
                        Logger2.d(logTag, "ITCachingV3: Runtime: otherSourceBucketChangeEligible $otherSourceBucketChangeEligible")
                    }
                    if (runtimeParts.size > 27) {
                        Logger2.d(logTag, "ITCachingV3: Runtime: retryTimeGap $retryTimeGap")
                        Logger2.d(logTag, "ITCachingV3: Runtime: maxAvgRvPlacementDauDayForRv $maxAvgRvPlacementDauDayForRv")
                        Logger2.d(logTag, "ITCachingV3: Runtime: rvToItRatio $rvToItRatio")
                        Logger2.d(logTag, "ITCachingV3: Runtime: localTimeFloorModifier $localTimeFloorModifier")
                        Logger2.d(logTag, "ITCachingV3: Runtime: reloadNotShownCooldown $reloadNotShownCooldown")
                    }
                    if (runtimeParts.size > 31) {
                        Logger2.d(logTag, "ITCachingV3: Runtime V3.3: doubleRequestFixSwitch $doubleRequestFixSwitch")
                        Logger2.d(logTag, "ITCachingV3: Runtime V3.3: v3_1FixSwitch $v31FixSwitch")
                        Logger2.d(logTag, "ITCachingV3: Runtime V3.3: minMemoryBucket $minMemoryBucket")
                        Logger2.d(logTag, "ITCachingV3: Runtime V3.3: maxInterstitialAdUnitsBucket $maxInterstitialAdUnitsBucket")
                    }
                    // The first matching segment wins, and later segments are never examined.
                    break
                }
            }
        } catch (e: Exception) {
            // Any exception thrown while parsing or while checking eligibility returns false.
            Logger2.e(logTag, "ITCachingV3: Could not parse runtime of ITCachingV3", e)
            return false
        }
        // Still false here when the loop finished without any segment passing the eligibility
        // check.
        return matched
    }

    /**
     * Lists appear in Kotlin's default bracketed form, such as "[-1, 14]", not the "_" format that
     * loadRuntime reads. The segment ids, otherSourceBucketChangeEligible and fields 23 through 27
     * are left out.
     */
    override fun toString(): String {
        return "$payerEligibleDiff:$minMemoryAvailable:$maxInterstitialAdUnits:$adLoadedBuckets:$priceHistImps:$floorSwitch:$bucketFloorMultiplier:$bucketCeilMultiplier:$bucketReloadCap:$payerEligibleDiffForVi:$payerEligibleDiffForRv:$minW2eDauDaysForRv:$maxAvgW2eDauDaysForRv:$payerMultiplierForRv:$minFloorSwitchForRv:$reloadAdUnits:$reloadAdUnitCount:$reloadCpmThreshold:$excludeCountry:$v3FixSwitch:$timeToInitialize:$doubleRequestFixSwitch:$v31FixSwitch:$minMemoryBucket:$maxInterstitialAdUnitsBucket"
    }
}
