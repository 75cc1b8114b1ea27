/*
 * Maintains a per-user CPM ceiling and floor for banner ads, derived from recent banner impression
 * prices. initialize loads remote runtime config, restores the persisted session from a JSON file,
 * refreshes the session's copy of the config and evaluates eligibility. Each banner impression
 * then goes through updateBannerImpressionReceived, which files its CPM under an impression-count
 * bucket. It then either tries to enable the feature through updateEnabled or recomputes the
 * values in calculateValues. That method blends the mean and high/low percentiles of the bucket's
 * CPMs with configured multipliers and publishes them through cpmCeilToSet and cpmFloorToSet. All
 * mutable state lives in session, which saveData writes back to the same file loadData reads.
 */
package mediation.max.feature

import admon.mediation.AdmonMediation
import feature.FeatureModule
import app.health.FeatureHealth
import app.net2.AdUtils
import app.net2.FeatureEligibility
import app.net2.FileAccess
import app.net2.Logger2
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class PriceCeilingBannerFeature : FeatureModule {
    /**
     * Persisted per-user state: daily and per-bucket impression counts, CPM lists, the current
     * ceiling and floor, the eligible/enabled flags and a runtime copy. This class assigns
     * session.priceCeilingBannerRuntime only in updateSessionRuntime, and every `!!` on it throws
     * while it is still null.
     */
    private val session = PriceCeilingBannerData()

    /**
     * Config freshly parsed on each launch; updateSessionRuntime decides which of its fields
     * replace the session's copy.
     */
    private val runtime = PriceCeilingBannerRuntime()

    /**
     * Published ceiling and floor for callers to apply. They are set only by updateEligibility and
     * calculateValues, hold the empty string when the feature is ineligible, and otherwise hold a
     * Double rendered as text.
     */
    var cpmCeilToSet: String = ""
        private set
    var cpmFloorToSet: String = ""
        private set

    override suspend fun initialize() {
        Logger2.d("Mediation: Max: Feature:", "PriceCeilingBanner: initialize")

        // Load runtimes
        var isLoaded = loadRuntime()
        // A failed runtime load stops here, so no saved data is read and the session runtime is
        // never assigned.
        if (!isLoaded) {
            return
        }

        //load data
        loadData()


        // Update session values
        updateSessionValues()

        //update eligibility
        updateEligibility()
    }

    override fun loadRuntime(): Boolean {
        // Android and iOS read separate config keys, one for the control group and one for the
        // variant.
        val controlKey = if (AdUtils.isAndroid) "ampcb_control" else "ampcb_control_ios"
        val variantKey = if (AdUtils.isAndroid) "ampcb_var" else "ampcb_var_ios"

        val control = AdmonMediation.instance.admonConfig.getRuntime(controlKey)
        val variant = AdmonMediation.instance.admonConfig.getRuntime(variantKey)

        // If either string fails AdUtils.isValidString, the method returns false before anything
        // is reported to FeatureHealth.
        if (!AdUtils.isValidString(control) || !AdUtils.isValidString(variant))
            return false

        // Both halves are handed over as a single string joined by "##"; for example, control "a"
        // and variant "b" become "a##b".
        val mergedRuntime = "${control}##${variant}"

        val isLoaded = runtime.loadRuntime(mergedRuntime)

        FeatureHealth.checkRuntime("PriceCeilingBanner", isLoaded, mergedRuntime,
            runtime.toString())

        return isLoaded
    }

    private fun updateSessionValues() {
        Logger2.d("Mediation: Max: Feature:", "PriceCeilingBanner: updateSessionValues")

        // Resetting only the daily count makes bucket selection restart from the lowest impression
        // bucket each day. The per-bucket totals in userBannerImpsFromEligibleDayForPCB keep
        // accumulating across days.
        if (AdmonMediation.instance.applicationData.firstSessionOfTheDay) {
            session.userNumBannerImpsForTheDay = 0
        }

        updateSessionRuntime()
    }

    override suspend fun updateEligibility() {
        Logger2.d("Mediation: Max: Feature:", "PriceCeilingBanner: updateEligibility")
        // A session restored as eligible and enabled skips the runtime and calendar checks and
        // republishes its stored ceiling and floor.
        if (session.featureEligible && session.featureEnabled) {
            Logger2.d("Mediation: Max: Feature:", "PriceCeilingBanner: feature eligible and enable")

            cpmCeilToSet = session.currentCPMCeil.toString()
            cpmFloorToSet = session.currentCPMFloor.toString()

            FeatureHealth.checkEligibility("PriceCeilingBanner", true, "", "")
        } else {
            // Check if banner feature is eligible
            var isEligible = true

            // Each failed check appends its own "@"-terminated entry; when both fail, the reasons
            // read "runtime_variant@calendar_day@" and the values read the runtime id, then the
            // calendar day.
            val reasonFailedStr = StringBuilder()
            val reasonFailedValueStr = StringBuilder()

            //check runtime
            if (runtime.runtimeId < 0) {
                isEligible = false
                reasonFailedStr.append("runtime_variant@")
                reasonFailedValueStr.append("${runtime.runtimeId}@")
            }

            //Check calendar day
            if (!FeatureEligibility.isUserCalendarDayEligible(session.priceCeilingBannerRuntime!!.eligibleDayNum)) {
                isEligible = false
                reasonFailedStr.append("calendar_day@")
                reasonFailedValueStr.append("${AdmonMediation.instance.applicationData.calendarDay}@")
            }

            FeatureHealth.checkEligibility("PriceCeilingBanner", isEligible,
                reasonFailedStr.toString(), reasonFailedValueStr.toString())

            // Ineligibility clears both outputs and both flags, so updateBannerImpressionReceived
            // stops after counting and calculateValues does nothing.
            if (!isEligible) {
                cpmCeilToSet = ""
                cpmFloorToSet = ""

                session.featureEligible = false
                session.featureEnabled = false
                return
            }

            // Only eligibility is granted here; featureEnabled waits until updateEnabled sees
            // enough impressions in every bucket.
            session.featureEligible = true
            Logger2.d("Mediation: Max: Feature:", "PriceCeilingBanner: feature eligible")
        }
    }

    /**
     * Enables the feature only when every impression bucket already has at least its configured
     * minimum count. The walk goes through the session's bucket list in order, builds each key as
     * "lower_upper" (or "lower_#" for the last bucket), and stops at the first failure. For
     * example, buckets ["0","1","5"] are checked as "0_1", "1_5" and "5_#". With an empty bucket
     * list the loop never runs and the result depends only on featureEligible. An exception is
     * logged and leaves the flags as they were.
     */
    fun updateEnabled() {
        Logger2.d("Mediation: Max: Feature:", "PriceCeilingBanner: updateEnabled")
        val bannerImpressionBuckets =
            session.priceCeilingBannerRuntime!!.impressionBuckets//[0,1,5,..]

        try {
            var minBannerRetained = true

            //Check minimum Retained banners for PCB bucket
            for (i in bannerImpressionBuckets.indices) {
                var impBucketKey =
                    bannerImpressionBuckets[i] + "_#"  // e.g. number > 20 => impBucketKey = 20_#
                if (i < bannerImpressionBuckets.size - 1) {
                    impBucketKey =
                        bannerImpressionBuckets[i] + "_" + bannerImpressionBuckets[i + 1] // e.g. number in 10 and 20 range=> impBucketKey = 10_20
                }

                if (session.userBannerImpsFromEligibleDayForPCB.containsKey(impBucketKey)) {
                    // Load minimum Banner Imps for this impressionBucket
                    val impBucketLowerLimit = impBucketKey.split("_")[0]
                    val minBannerRetainedFromSession =
                        session.userBannerImpsFromEligibleDayForPCB[impBucketKey] ?: 0
                    val minBannerRetainedFromRuntime =
                        session.priceCeilingBannerRuntime!!.minBannerImpsFromEligibleDay[impBucketLowerLimit]
                            ?: 0

                    // A missing runtime minimum counts as 0, so any recorded count for the bucket
                    // satisfies it.
                    minBannerRetained =
                        minBannerRetainedFromSession >= minBannerRetainedFromRuntime
                } else {
                    minBannerRetained = false
                }

                // Stop at the first bucket that does not meet its minimum
                if (!minBannerRetained) {
                    break
                }
            }

            // This can also turn featureEnabled off, if the minimums are no longer met.
            session.featureEnabled = session.featureEligible && minBannerRetained

            if (session.featureEnabled) {
                Logger2.d("Mediation: Max: Feature:", "PriceCeilingBanner: feature enabled")
                // Computing right after enabling lets the first ceiling and floor appear on the
                // same impression that met the minimums.
                calculateValues()
            }
        } catch (e: Exception) {
            Logger2.e(
                "Mediation: Max: Feature:",
                "PriceCeilingBanner: Error in check enable for price ceiling banner feature",
                e
            )
        }
    }

    /**
     * Runs the same minimum check as updateEnabled, but over the freshly loaded bucket list. The
     * minimums still come from the session copy, which holds the previous config here unless it
     * was just assigned. The bucket-shaped config is replaced only when the feature is off or
     * every bucket passes. Otherwise an enabled session keeps its old layout, so the keys already
     * stored in the session still match the ones getCurrentImpressionBucket produces.
     */
    fun updateSessionRuntime() {
        Logger2.d("Mediation: Max: Feature:", "PriceCeilingBanner: updateSessionRuntime")

        //check for runtime eligibility
        if (session.priceCeilingBannerRuntime == null) {
            // The session then refers to the same runtime object, so the field copies below leave
            // it unchanged.
            session.priceCeilingBannerRuntime = runtime
        }

        // We first check from the retention buckets whether the session can be resumed
        var isSessionResumePossible = true
        val bannerImpressionBuckets = runtime.impressionBuckets
        for (i in bannerImpressionBuckets.indices) {
            // Create the impression buckets say [0,1], [1,5], [5,10].....
            var impBucketKey = bannerImpressionBuckets[i] + "_#"// e.g. number > 20 => impBucketKey = 20_#
            if (i < bannerImpressionBuckets.size - 1) {
                impBucketKey =
                    bannerImpressionBuckets[i] + "_" + bannerImpressionBuckets[i + 1] // e.g. number in 10 and 20 range=> impBucketKey = 10_20
            }
            // Check whether the impression bucket is present in the session
            if (session.userBannerImpsFromEligibleDayForPCB.containsKey(impBucketKey)) {
                // Load minimum Banner Imps for this impressionBucket
                val impBucketLowerLimit = impBucketKey.split("_")[0]
                val minBannerRetainedFromSession =
                    session.userBannerImpsFromEligibleDayForPCB[impBucketKey] ?: 0
                val minBannerRetainedFromRuntime =
                    session.priceCeilingBannerRuntime!!.minBannerImpsFromEligibleDay[impBucketLowerLimit]
                        ?: 0

                isSessionResumePossible =
                    minBannerRetainedFromSession >= minBannerRetainedFromRuntime
            } else {
                isSessionResumePossible = false
            }

            // Stop at the first bucket that does not meet its minimum
            if (!isSessionResumePossible) {
                break
            }
        }

        // Refresh the bucket configuration of the session runtime
        if (!session.featureEnabled || isSessionResumePossible) {
            session.priceCeilingBannerRuntime!!.impressionBuckets = runtime.impressionBuckets
            session.priceCeilingBannerRuntime!!.minBannerImpsFromEligibleDay =
                runtime.minBannerImpsFromEligibleDay
            session.priceCeilingBannerRuntime!!.lastNumBannerImpsForCPMCalculation =
                runtime.lastNumBannerImpsForCPMCalculation
            session.priceCeilingBannerRuntime!!.bannerCPMMultipliers =
                runtime.bannerCPMMultipliers
            session.priceCeilingBannerRuntime!!.priceFloorCPMMultipliers = runtime.priceFloorCPMMultipliers
        }
        // These scalar settings do not depend on the bucket layout and are refreshed on every
        // call.
        session.priceCeilingBannerRuntime!!.eligibleDayNum = runtime.eligibleDayNum
        session.priceCeilingBannerRuntime!!.cpmCeilRefreshPercentage =
            runtime.cpmCeilRefreshPercentage
        session.priceCeilingBannerRuntime!!.minCPMCeil = runtime.minCPMCeil

        session.priceCeilingBannerRuntime!!.maxCPMFloor = runtime.maxCPMFloor

    }

    /**
     * Records one banner impression and its CPM, then keeps the feature state and values current.
     * The daily count rises even while ineligible, so the bucket position stays right if
     * eligibility is granted later that day.
     */
    fun updateBannerImpressionReceived(cpmReceived: Double) {
        Logger2.d("Mediation: Max: Feature:", "PriceCeilingBanner: updateBannerImpressionReceived")

        session.userNumBannerImpsForTheDay++

        if (!session.featureEligible) {
            return
        }

        // The bucket is chosen from the session's bucket layout using the already incremented
        // daily count.
        val impressionBucketKey = getCurrentImpressionBucket(session.userNumBannerImpsForTheDay)
        var cpmValues = session.bannerCPMPerImpressionForPCB[impressionBucketKey] ?: mutableListOf()
        cpmValues.add(cpmReceived)

        // Calculate the number of CPM we have to insert for this bucket
        val lowerImpKeyParts = impressionBucketKey.split("_")
        val lowerImpKey = lowerImpKeyParts[0]
        // The list-length cap is keyed by the bucket's lower limit. If it is missing, the method
        // returns before storing the list, updating the counts or recalculating.
        val numLastCPMsForCalculation =
            session.priceCeilingBannerRuntime!!.lastNumBannerImpsForCPMCalculation[lowerImpKey]
        if (numLastCPMsForCalculation == null) {
            Logger2.e(
                "Mediation: Max: Feature:",
                "PriceCeilingBanner: Could not load lastNumBannerImpsForCPMCalculation runtime for impBucketKey"
            )
            return
        }

        // New CPMs are appended at the end, so clearing the front keeps the newest N. For example,
        // with a cap of 3, [1,2,3,4] becomes [2,3,4].
        if (cpmValues.size > numLastCPMsForCalculation) {
            cpmValues.subList(0, cpmValues.size - numLastCPMsForCalculation).clear()
        }
        session.bannerCPMPerImpressionForPCB[impressionBucketKey] = cpmValues
        Logger2.d(
            "Mediation: Max: Feature:",
            "PriceCeilingBanner: updateBannerImpressionReceived bannerCPMPerImpressionForPCB=${session.bannerCPMPerImpressionForPCB[impressionBucketKey]} corresponding to impBucketKey=$impressionBucketKey"
        )

        session.userBannerImpsFromEligibleDayForPCB[impressionBucketKey] =
            session.userBannerImpsFromEligibleDayForPCB[impressionBucketKey]?.plus(1) ?: 1

        // Now we will also insert this CPM value in the default CPM Impression bucket
        val defaultBucketKey = getDefaultImpressionBucket(session.userNumBannerImpsForTheDay)
        if (defaultBucketKey != impressionBucketKey) {
            var defaultCPMValues = session.bannerCPMPerImpressionForPCB[defaultBucketKey] ?: mutableListOf()
            defaultCPMValues.add(cpmReceived)

            // Calculate the number of CPM we have to insert for this bucket
            if (defaultCPMValues.size > numLastCPMsForCalculation) {
                defaultCPMValues.subList(0, defaultCPMValues.size - numLastCPMsForCalculation).clear()
            }
            session.bannerCPMPerImpressionForPCB[defaultBucketKey] = defaultCPMValues

            session.userBannerImpsFromEligibleDayForPCB[defaultBucketKey] =
                session.userBannerImpsFromEligibleDayForPCB[defaultBucketKey]?.plus(1) ?: 1
        }


        // A disabled feature first retries the minimum check, which itself computes values on
        // success; an enabled one recomputes directly.
        if (!session.featureEnabled) {
            updateEnabled()
        } else {
            calculateValues()
        }

    }

    /**
     * Derives the ceiling and floor for the current daily bucket and publishes them only when they
     * differ enough from the values already in force. Any failed lookup returns early and leaves
     * the outputs untouched; an exception is logged the same way.
     */
    private fun calculateValues() {
        if (session.featureEligible && session.featureEnabled) {
            Logger2.d(
                "Mediation: Max: Feature:",
                "PriceCeilingBanner: CalculateValues: calculateValues"
            )

            try {
                // Get the cpm impression bucket name from the number of banners user viewed in the day
                var impressionBucketKey = getCurrentImpressionBucket(session.userNumBannerImpsForTheDay)
                var impBucketLowerLimit = impressionBucketKey.split("_")[0]

                Logger2.d(
                    "Mediation: Max: Feature:",
                    "PriceCeilingBanner: CalculateValues: userNumBannerImpsForTheDay - ${session.userNumBannerImpsForTheDay} impressionBucketKey - $impressionBucketKey"
                )

                // Get the list of all CPMs received for this bucket
                val cpmPerImpressionParseList = session.bannerCPMPerImpressionForPCB[impressionBucketKey]?.toMutableList()
                if (!AdUtils.isValidList(cpmPerImpressionParseList)) {
                    Logger2.e("Mediation: Max: Feature:", "PriceCeilingBanner: Invalid cpm list received")
                    return
                }
                val sortedImpressions = cpmPerImpressionParseList!!
                sortedImpressions.sort()
                val impressions = sortedImpressions

                Logger2.d(
                    "Mediation: Max: Feature:",
                    "PriceCeilingBanner: CalculateValues: impressions - $sortedImpressions sortedImpressions - $impressions"
                )

                // Calculate the average CPM
                var totalCPM = 0.0
                for (cpm in impressions) {
                    totalCPM += cpm
                }
                val cpmAverage = totalCPM / impressions.size
                Logger2.d(
                    "Mediation: Max: Feature:",
                    "PriceCeilingBanner: CalculateValues: cpmAverage - $cpmAverage"
                )

                val bannerCPMMultipliersData = session.priceCeilingBannerRuntime!!.bannerCPMMultipliers
                // impressionBucketKey is reused from here on to hold a multiplier-table key: the
                // bucket's lower limit, or "0" when the table has no entry for it.
                impressionBucketKey =
                    if (!bannerCPMMultipliersData.containsKey(impBucketLowerLimit)) {
                        "0"
                    } else {
                        impBucketLowerLimit
                    }
                val cpmdata = bannerCPMMultipliersData[impressionBucketKey]
                if (!AdUtils.isValidMap(cpmdata)) {
                    return
                }

                // Thresholds follow the map's key order, and a match needs each pair to rise. Any
                // average outside every pair, including one below the first threshold, falls to
                // the last threshold. With keys "0","1","3", an average of 2.0 selects "1.0" and
                // 5.0 selects "3.0". The selected key is the threshold's Double text, such as
                // "1.0", and the multiplier lookup below uses that exact string.
                val cpmBuckets = mutableListOf<Double>()
                for (bucket in cpmdata!!.keys) {
                    cpmBuckets.add(bucket.toDouble())
                }
                var cpmCeilBucketKey = cpmBuckets[cpmBuckets.size - 1].toString() // Default bucket is the last bucket
                for (i in 0 until cpmBuckets.size - 1) {
                    val cpmBucketThres1 = cpmBuckets[i]
                    val cpmBucketThres2 = cpmBuckets[i + 1]
                    if (cpmAverage >= cpmBucketThres1 && cpmAverage < cpmBucketThres2) {
                        cpmCeilBucketKey = cpmBuckets[i].toString()
                        break
                    }
                }
                // A change of CPM bucket forces the ceiling to refresh below, whatever the ratio
                // test says.
                val cpmCeilBucketChanged = session.currentCPMCeilBucket != cpmCeilBucketKey.toDouble()
                session.currentCPMCeilBucket = cpmCeilBucketKey.toDouble()
                Logger2.d(
                    "Mediation: Max: Feature:",
                    "PriceCeilingBanner: CalculateValues: cpmCeilBucketChanged - $cpmCeilBucketChanged " +
                            "old - ${session.currentCPMCeilBucket} new - ${cpmCeilBucketKey.toDouble()}"
                )


                // CeilPercentileIndex range 0.88-0.90
                // [Decimal Number from 0.88- 0.9]
                val ceilPercentileIndex1 = (impressions.size * (0.88)).roundToInt()
                val ceilPercentileValue1 = if (ceilPercentileIndex1 > 0) impressions.get(ceilPercentileIndex1 - 1) else 0.0
                val ceilPercentileIndex2 = (impressions.size * (0.89)).roundToInt()
                val ceilPercentileValue2 = if (ceilPercentileIndex2 > 0) impressions.get(ceilPercentileIndex2 - 1) else 0.0
                val ceilPercentileIndex3 = (impressions.size * (0.90)).roundToInt()
                val ceilPercentileValue3 = if (ceilPercentileIndex3 > 0) impressions.get(ceilPercentileIndex3 - 1) else 0.0

                val ceilPercentileValue = (ceilPercentileValue1 + ceilPercentileValue2 + ceilPercentileValue3)/3.0
                Logger2.d(
                    "Mediation: Max: Feature:",
                    "PriceCeilingBanner: CalculateValues: ceilPercentileValue - $ceilPercentileValue"
                )

                // Calculate the final ceiling value
                val cpmCeilData =  bannerCPMMultipliersData[impressionBucketKey]
                if (!AdUtils.isValidMap(cpmCeilData)) {
                    return
                }
                val ceilingMultiplierValues = cpmCeilData!![cpmCeilBucketKey]
                if (!AdUtils.isValidList(ceilingMultiplierValues))
                    return

                // Each multiplier list holds [mean multiplier, percentile multiplier]. The ceiling
                // is the larger product, but never below minCPMCeil. For example, an average of 2,
                // a percentile value of 4, multipliers [1.5, 1.0] and a minimum of 1 give max(3,
                // 4, 1) = 4.
                val meanCPMMultiplierForCeiling = ceilingMultiplierValues!![0]
                val percentileCPMMultiplierForCeiling = ceilingMultiplierValues[1]
                val calculateValue1 = meanCPMMultiplierForCeiling * cpmAverage
                val calculateValue2 = percentileCPMMultiplierForCeiling * ceilPercentileValue
                val priceFloorData =
                    session.priceCeilingBannerRuntime!!.priceFloorCPMMultipliers
                val cpmCeilValue = max(max(calculateValue1, calculateValue2), session.priceCeilingBannerRuntime!!.minCPMCeil)
                Logger2.d(
                    "Mediation: Max: Feature:",
                    "PriceCeilingBanner: CalculateValues: cpmCeilValue - $cpmCeilValue"
                )

                // The floor table is looked up with the key already chosen for the ceiling table,
                // not the raw lower limit. So a limit absent from the ceiling multipliers reads
                // floor entry "0" even if the floor table has that limit.
                impressionBucketKey =
                    if (!priceFloorData.containsKey(impressionBucketKey)) {
                        "0"
                    } else {
                        impressionBucketKey
                    }

                val cpmdataFloor = priceFloorData[impressionBucketKey]
                if (!AdUtils.isValidMap(cpmdataFloor)) {
                    return
                }

                val cpmBucketsFloor = mutableListOf<Double>()
                for (bucket in cpmdataFloor!!.keys) {
                    cpmBucketsFloor.add(bucket.toDouble())
                }
                var cpmFloorBucketKey = cpmBucketsFloor[cpmBucketsFloor.size - 1].toString() // Default bucket is the last bucket
                for (i in 0 until cpmBucketsFloor.size - 1) {
                    val cpmBucketThres1 = cpmBucketsFloor[i]
                    val cpmBucketThres2 = cpmBucketsFloor[i + 1]
                    if (cpmAverage >= cpmBucketThres1 && cpmAverage < cpmBucketThres2) {
                        cpmFloorBucketKey = cpmBucketsFloor[i].toString()
                        break
                    }
                }
                val cpmFloorBucketChanged = session.currentCPMFloorBucket != cpmFloorBucketKey.toDouble()
                session.currentCPMFloorBucket = cpmFloorBucketKey.toDouble()
                Logger2.d(
                    "Mediation: Max: Feature:",
                    "PriceCeilingBanner: CalculateValues: cpmFloorBucketChanged - $cpmFloorBucketChanged " +
                            "old - ${session.currentCPMFloorBucket} new - ${cpmFloorBucketKey.toDouble()}"
                )

                // FloorPercentileIndex range 0.09-0.11
                // [Decimal Number from 0.09- 0.11]
                val floorPercentileIndex1 = (impressions.size * (0.09)).roundToInt()
                val floorPercentileValue1 = if (floorPercentileIndex1 > 0) impressions.get(floorPercentileIndex1 -
                        1) else 0.0
                val floorPercentileIndex2 = (impressions.size * (0.1)).roundToInt()
                val floorPercentileValue2 = if (floorPercentileIndex2 > 0) impressions.get(floorPercentileIndex2 -
                        1) else 0.0
                val floorPercentileIndex3 = (impressions.size * (0.11)).roundToInt()
                val floorPercentileValue3 = if (floorPercentileIndex3 > 0) impressions.get(floorPercentileIndex3 -
                        1) else 0.0
                val floorPercentileValue = (floorPercentileValue1 + floorPercentileValue2 + floorPercentileValue3)/3.0
                Logger2.d(
                    "Mediation: Max: Feature:",
                    "PriceCeilingBanner: CalculateValues: floorPercentileValue - $floorPercentileValue"
                )
                // Calculate the final floor value
                val cpmFloorData =  priceFloorData[impressionBucketKey]
                if (!AdUtils.isValidMap(cpmFloorData)) {
                    return
                }
                val floorMultiplierValues = cpmFloorData!![cpmFloorBucketKey]
                if (!AdUtils.isValidList(floorMultiplierValues))
                    return

                val meanCPMMultiplierForFloor = floorMultiplierValues!![0]
                val percentileCPMMultiplierForFloor = floorMultiplierValues[1]
                val calculateValue1Floor = meanCPMMultiplierForFloor * cpmAverage
                val calculateValue2Floor = percentileCPMMultiplierForFloor * floorPercentileValue
                // The floor is the smaller product, but never above maxCPMFloor, mirroring the
                // ceiling's clamp.
                val cpmFloorValue = min(min(calculateValue1Floor, calculateValue2Floor), session.priceCeilingBannerRuntime!!.maxCPMFloor)
                Logger2.d(
                    "Mediation: Max: Feature:",
                    "PriceCeilingBanner: CalculateValues: cpmFloorValue - $cpmFloorValue"
                )

                // Now we check whether we have to set the newly calculated value or not
                val cpmRefreshThresholdPercentage = session.priceCeilingBannerRuntime!!.cpmCeilRefreshPercentage
                val cpmCeilBucketDiffRatio = cpmCeilValue / session.currentCPMCeil
                val isCeilingRefreshEnabled = session.currentCPMCeil == 0.0 || cpmCeilBucketChanged ||
                        cpmCeilBucketDiffRatio < (1 - cpmRefreshThresholdPercentage / 100.0) ||
                        cpmCeilBucketDiffRatio > (1 + cpmRefreshThresholdPercentage / 100.0)

                if (!isCeilingRefreshEnabled) {
                    cpmCeilToSet = session.currentCPMCeil.toString()
                } else {
                    cpmCeilToSet = cpmCeilValue.toString()
                    session.currentCPMCeil = cpmCeilValue
                    // Only a changed ceiling is tracked, with the average and percentile it came
                    // from; floor changes send no event.
                    AdmonMediation.instance.mediation.trackAd(
                        "banner",
                        "price_ceiling_set",
                        cpmCeilToSet,
                        cpmAverage.toString(),
                        ceilPercentileValue.toString(),
                        AdmonMediation.instance.mediation.mediationData.userConfig.bannerUserType
                    )
                }

                val cpmFloorBucketDiffRatio = cpmFloorValue / session.currentCPMFloor
                val isFloorRefreshEnabled = session.currentCPMFloor == 0.0 || cpmFloorBucketChanged ||
                        cpmFloorBucketDiffRatio < (1 - cpmRefreshThresholdPercentage / 100.0) ||
                        cpmFloorBucketDiffRatio > (1 + cpmRefreshThresholdPercentage / 100.0)

                if (!isFloorRefreshEnabled) {
                    cpmFloorToSet = session.currentCPMFloor.toString()
                } else {
                    cpmFloorToSet = cpmFloorValue.toString()
                    session.currentCPMFloor = cpmFloorValue
                }
                Logger2.d(
                    "Mediation: Max: Feature:",
                    "PriceCeilingBanner: CalculateValues: cpmCeilToSet: $cpmCeilToSet cpmFloorToSet: $cpmFloorToSet"
                )

            } catch (e: Exception) {
                Logger2.e(
                    "Mediation: Max: Feature:",
                    "PriceCeilingBanner: Error in calculation for price ceiling banner feature",
                    e
                )
            }
        }
    }

    fun isFeatureEnabled() : Boolean{
        return (session.featureEligible && session.featureEnabled)
    }

    /**
     * Maps a daily impression count onto the session's bucket layout as "lower_upper", or "last_#"
     * beyond the last threshold. With buckets ["0","1","5","10"], a count of 0 gives "0_1", 3
     * gives "1_5" and 12 gives "10_#". A count below the first threshold also falls to "10_#". An
     * empty list throws on the index, and a non-numeric entry throws in toInt.
     */
    fun getCurrentImpressionBucket(impressions: Int): String {
        // Find out the user impression bucket

        val impressionBuckets = session.priceCeilingBannerRuntime!!.impressionBuckets

        var impBucketLowerLimit = impressionBuckets[impressionBuckets.size - 1]
        var impressionBucketDetail =
            impBucketLowerLimit + "_#" // if user banner impression is more than the highest threshold
        val totalNumBanners = impressions
        for (i in 0 until impressionBuckets.size - 1) {
            val impBucketKey1 = impressionBuckets[i]
            val impBucketKey2 = impressionBuckets[i + 1]
            if (totalNumBanners >= impBucketKey1.toInt() && totalNumBanners < impBucketKey2.toInt()) {
                impBucketLowerLimit = impressionBuckets[i]
                impressionBucketDetail = impBucketLowerLimit + "_" + impressionBuckets[i + 1]
                break
            }
        }
        return impressionBucketDetail
    }

    /**
     * Uses the same mapping as getCurrentImpressionBucket, but over the freshly loaded runtime
     * layout rather than the session's.
     */
    fun getDefaultImpressionBucket(impressions: Int): String {
        // Find out the default user impression bucket

        val impressionBuckets = runtime.impressionBuckets

        var impBucketLowerLimit = impressionBuckets[impressionBuckets.size - 1]
        var impressionBucketDetail =
            impBucketLowerLimit + "_#" // if user banner impression is more than the highest threshold
        val totalNumBanners = impressions

        for (i in 0 until impressionBuckets.size - 1) {
            val impBucketKey1 = impressionBuckets[i]
            val impBucketKey2 = impressionBuckets[i + 1]
            if (totalNumBanners >= impBucketKey1.toInt() && totalNumBanners < impBucketKey2.toInt()) {
                impBucketLowerLimit = impressionBuckets[i]
                impressionBucketDetail = impBucketLowerLimit + "_" + impressionBuckets[i + 1]
                break
            }
        }

        return impressionBucketDetail
    }

    fun getDataFileName(): String {
        // The file name includes the game id, so each game keeps its own saved session.
        return "${AdmonMediation.instance.admonConfig.gameId()}-max_pcb.json"
    }

    fun loadData() {
        Logger2.d("Mediation: Max: Feature:", "PriceCeilingBanner: loadData")
        try {
            // Inside apply, `this` is the file content. Content that fails AdUtils.isValidString
            // leaves the session as it was, and parse errors are logged by the inner catch while
            // read errors reach the outer one.
            FileAccess.readFile(getDataFileName()).apply {
                Logger2.d("Mediation: Max: Feature:", "PriceCeilingBanner: loadData: loaded - ${this}")

                if(AdUtils.isValidString(this)) {
                    try {
                        session.parseJson(Json.parseToJsonElement(this).jsonObject)
                    } catch (e: Exception) {
                        Logger2.e("Data:", "PriceCeilingBanner: Could not parse data of loadData ${this}", e)
                    }
                }
            }
        } catch (e: Exception) {
            Logger2.e("Mediation: Max: Feature:", "PriceCeilingBanner: Could not parse data of loadData", e)
        }
    }
    /**
     * Serializes the whole session and overwrites the file that loadData reads; content that fails
     * AdUtils.isValidJSONObject is not written.
     */
    fun saveData() {
        Logger2.d("Mediation: Max: Feature:", "PriceCeilingBanner: saveData")
        try {
            val mobjectToStore = session.toJson()
            if (AdUtils.isValidJSONObject(mobjectToStore)) {
                FileAccess.writeFile(getDataFileName(), mobjectToStore.toString())
            }
        } catch (e: Exception) {
            Logger2.e("Mediation: Max: Feature:", "PriceCeilingBanner: Could not parse data of saveData", e)
        }
    }

}
