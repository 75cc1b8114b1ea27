/*
 * Parses a colon-separated runtime string into two parallel sets of force-close settings, one for
 * the normal close and one for the X button close, and exposes them through getters. loadRuntime
 * reads the fields in a fixed order. It uses getCohortIndex to pick a cohort by the app's calendar
 * day and parseCloseRules to fill the per-unit time maps for that cohort. Its result pair tells
 * whether each set's rules were usable, and any parse exception yields false for both. The maps
 * and flags stay in the instance between calls, so values from an earlier load remain unless they
 * are overwritten.
 */
package ads.forceclose

import admon.mediation.AdmonMediation
import app.net2.AdUtils
import app.net2.Logger2

class ForceCloseConfig {
    private var placementSwitch: Boolean = false
    /**
     * Stays -1 until loadRuntime computes it; after that it indexes the cohort bucket list.
     */
    private var placementCohortIndex: Int = -1
    private var placementPayerFlag: List<Int> = emptyList()
    private var placementNetworkConsideration: String = ""

    /**
     * Keys are lowercase ad unit names; values are the '*'-separated times for the chosen cohort,
     * kept as strings.
     */
    private var placementForceCloseTime: MutableMap<String, List<String>> = mutableMapOf()
    var placementExcludeNetworks: List<String> = emptyList()
        private set

    /**
     * Set to false by parseCloseRules when the rule string is empty or a cohort count does not
     * match, and never set back to true in this class.
     */
    private var normalForceCloseRuntime: Boolean = true

    private var placementXButtonSwitch: Boolean = false
    private var placementXButtonCohortIndex: Int = -1
    private var placementXButtonPayerFlag: List<Int> = emptyList()
    private var placementXButtonNetworkConsideration: String = ""
    /**
     * Keys end in _x_button, unlike the keys of the normal map.
     */
    private var placementXButtonForceCloseTime: MutableMap<String, List<String>> = mutableMapOf()
    var placementXButtonExcludeNetworks: List<String> = emptyList()
        private set

    private var xButtonForceCloseRuntime: Boolean = true

    /**
     * Scans from the end and returns the highest index whose threshold is at most the calendar
     * day, so buckets are expected in ascending order. With buckets [0, 3, 7], day 5 gives 1 and
     * day 10 gives 2. A day below every threshold, or an empty list, gives 0.
     */
    fun getCohortIndex(cohortBuckets: List<Int>): Int {
        val calendarDay = AdmonMediation.getInstance().applicationData.calendarDay
        for (i in cohortBuckets.size - 1 downTo 0) {
            if (calendarDay >= cohortBuckets[i]) {
                return i
            }
        }
        return 0 // Return 0 as the default index if no match is found
    }

    /**
     * Returns the field itself under a read-only type, so later loads change what a caller already
     * holding it sees.
     */
    fun getPlacementForceCloseTimeRuntime(): Map<String, List<String>> = placementForceCloseTime

    fun getPlacementForceCloseXButtonTimeRuntime(): Map<String, List<String>> = placementXButtonForceCloseTime

    fun getPlacementPayerFlagRuntime(): List<Int> = placementPayerFlag

    fun getPlacementSwitchRuntime(): Boolean = placementSwitch

    fun getPlacementXButtonPayerRuntime(): List<Int> = placementXButtonPayerFlag

    fun getPlacementXButtonSwitchRuntime(): Boolean = placementXButtonSwitch

    /**
     * Reads '#'-separated entries of the form unit@cohort0_cohort1, where each cohort chunk holds
     * '*'-separated times, and stores the chunk at cohortIndex. For example, "Inter@5*10_8*12"
     * with cohortIndex 1, timesSize 2 and type normal_close stores inter -> [8, 12]. Entries
     * without exactly one '@' are skipped. An empty string marks that type's runtime false. So
     * does a cohort count that differs from timesSize, which also stops parsing while keeping the
     * entries stored before it.
     */
    fun parseCloseRules(
        rules: String,
        cohortIndex: Int,
        timesSize: Int,
        type: String,
    ) {
        val rule = rules.split("#")
        if (rules.isEmpty()) {
            if (type == "normal_close") {
                normalForceCloseRuntime = false
            } else {
                xButtonForceCloseRuntime = false
            }
            return
        }
        for (placementTime in rule) {
            val times = placementTime.split("@")
            if (times.size == 2) {
                val abUnitName = times[0].lowercase()
                // Only x_button_close gets the suffix, yet below, every type other than
                // normal_close goes to the X button map.
                val placementTime = if (type == "x_button_close") "${abUnitName}_x_button" else abUnitName
                val info1 = times[1].split("_")
                if (info1.size == timesSize) {
                    // In range because loadRuntime passes an index from getCohortIndex over a list
                    // of timesSize entries, and this branch requires info1 to have that same size.
                    val info = info1[cohortIndex]
                    val time = info.split("*")
                    if (type == "normal_close") {
                        placementForceCloseTime[placementTime] = time
                    } else {
                        placementXButtonForceCloseTime[placementTime] = time
                    }
                } else {
                    Logger2.d("Feature:", "ForceCloseRuntime: cohort size mismatch for $type key=$placementTime expected=$timesSize actual=${info1.size}")
                    if (type == "normal_close") {
                        normalForceCloseRuntime = false
                    } else {
                        xButtonForceCloseRuntime = false
                    }
                    return
                }
            }
        }
    }

    /**
     * Field layout for the normal close: 0 is the switch, 1 the cohort buckets, 2 the payer flags,
     * 3 the close rules, 4 the network consideration and 10 the excluded networks. Fields 5 to 9
     * and 11 hold the same kinds for the X button, and fields past 11 are ignored.
     */
    fun loadRuntime(
        runtime: String,
        kTag: String?,
    ): Pair<Boolean, Boolean> {
        Logger2.d("Feature:", "ForceCloseRuntime: runtime = $runtime")
        return try {
            if (!AdUtils.isValidString(runtime)) return Pair(false, false)
            val info = runtime.split(":")
            if (info.size < 12) {
                Logger2.d("Feature:", "ForceCloseRuntime: runtime split size is not 12 info.size = ${info.size}")
                return Pair(false, false)
            }

            // Only the exact string 1 turns a switch on.
            placementSwitch = info[0] == "1"
            // A non-numeric bucket, including an empty field, makes toInt throw, and the catch
            // turns that into (false, false); fields assigned before that point keep their new
            // values.
            val cohort = info[1].split("_").map { it.toInt() }
            placementCohortIndex = getCohortIndex(cohort)
            placementPayerFlag = info[2].split("_").map { it.toInt() }
            if (placementPayerFlag.size != 2) return Pair(false, false)
            parseCloseRules(info[3], placementCohortIndex, cohort.size, "normal_close") //placement level
            placementNetworkConsideration = info[4].lowercase()
            placementExcludeNetworks = info[10].split("_").map { it.lowercase() }

            placementXButtonSwitch = info[5] == "1"
            val cohort1 = info[6].split("_").map { it.toInt() }
            placementXButtonCohortIndex = getCohortIndex(cohort1)
            placementXButtonPayerFlag = info[7].split("_").map { it.toInt() }
            if (placementXButtonPayerFlag.size != 2) return Pair(false, false)
            parseCloseRules(info[8], placementXButtonCohortIndex, cohort1.size, "x_button_close") //placement level
            placementXButtonNetworkConsideration = info[9].lowercase()
            placementXButtonExcludeNetworks = info[11].split("_").map { it.lowercase() }

            Logger2.d("Feature:", "ForceCloseRuntime: $kTag switch = $placementSwitch")
            Logger2.d("Feature:", "ForceCloseRuntime: $kTag placementCohortIndex = $placementCohortIndex")
            Logger2.d("Feature:", "ForceCloseRuntime: $kTag placementPayerFlag = $placementPayerFlag")
            Logger2.d("Feature:", "ForceCloseRuntime: $kTag placementNetworkConsideration = $placementNetworkConsideration")
            Logger2.d("Feature:", "ForceCloseRuntime: $kTag placementLevelForceCloseTimeMap = $placementForceCloseTime")
            Logger2.d("Feature:", "ForceCloseRuntime: $kTag placementXButtonSwitch = $placementXButtonSwitch")
            Logger2.d("Feature:", "ForceCloseRuntime: $kTag placementXButtonCohortIndex = $placementXButtonCohortIndex")
            Logger2.d("Feature:", "ForceCloseRuntime: $kTag placementXButtonPayerFlag = $placementXButtonPayerFlag")
            Logger2.d("Feature:", "ForceCloseRuntime: $kTag placementXButtonNetworkConsideration = $placementXButtonNetworkConsideration")
            Logger2.d("Feature:", "ForceCloseRuntime: $kTag placementXButtonForceCloseTime = $placementXButtonForceCloseTime")

            Logger2.d("Feature:", "ForceCloseRuntime: $kTag placementExcludeNetworks = $placementExcludeNetworks")
            Logger2.d("Feature:", "ForceCloseRuntime: $kTag placementXButtonExcludeNetworks = $placementXButtonExcludeNetworks")

            // Tells only whether each type's rules parsed; the switches and payer flags are read
            // separately through the getters.
            return Pair(normalForceCloseRuntime, xButtonForceCloseRuntime)
        } catch (e: Exception) {
            Logger2.e("Feature:", "ForceCloseRuntime: exception while loading runtimes", e)
            Pair(false, false)
        }
    }

    /**
     * Joins the fields with '@', except that '&&' separates the normal-close group from the X
     * button group; the two exclude lists come last.
     */
    override fun toString(): String =
        "placementSwitch=$placementSwitch@" +
            "placementCohortIndex=$placementCohortIndex@" +
            "placementPayerFlag=$placementPayerFlag@" +
            "placementNetworkConsideration=$placementNetworkConsideration@" +
            "placementForceCloseTime=$placementForceCloseTime@" +
            "normalForceCloseRuntime=$normalForceCloseRuntime&&" +
            "placementXButtonSwitch=$placementXButtonSwitch@" +
            "placementXButtonCohortIndex=$placementXButtonCohortIndex@" +
            "placementXButtonPayerFlag=$placementXButtonPayerFlag@" +
            "placementXButtonNetworkConsideration=$placementXButtonNetworkConsideration@" +
            "placementXButtonForceCloseTime=$placementXButtonForceCloseTime@" +
            "xButtonForceCloseRuntime=$xButtonForceCloseRuntime@" +
            "placementExcludeNetworks=$placementExcludeNetworks@" +
            "placementXButtonExcludeNetworks=$placementXButtonExcludeNetworks"
}
