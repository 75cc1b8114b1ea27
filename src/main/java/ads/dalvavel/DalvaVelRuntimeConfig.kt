/*
 * Holds tuning values for ad requests, CPM multipliers and AdMob limits, each with a built-in
 * default, and overwrites them from one colon-delimited config string. loadRuntimes reads the
 * fields by position and updates only those that pass AdUtils.isValidString. Parsing stops at the
 * first rejected or malformed field, so properties set before that point keep their new values
 * even when false is returned. toString writes out the current values as name=value pairs.
 */
package ads.dalvavel

import app.net2.AdUtils
import app.net2.Logger2

class DalvaVelRuntimeConfig {
    /**
     * Stays -1 until field 0 is parsed; which half of that field lands here depends on isEligible.
     */
    var userMinDiff: Int = -1
    /**
     * Null until field 1 supplies a value; a lone "-1" in that field is stored here and then makes
     * loadRuntimes return false.
     */
    var eligibleNetworks: MutableList<String>? = null
    var historicImps: Int = 25
    var requestInterval: Int = 15
    /**
     * Stored lowercased by loadRuntimes, so lookups against it need lowercase codes.
     */
    var countries: List<String> = mutableListOf()
    var sessionStartRequestCpmMultiplier: Double = 1.1
    var requestCpmMultiplier1: Double = 1.0
    var requestCpmMultiplier2: Double = 1.05
    var reloadCpmMultiplier1: Double = 0.9
    var reloadCpmMultiplier2: Double = 0.95
    var initDelay: Int = 0
    var admobRequestFloorMultiplier: Double = 1.0
    var admobLoadedRevenueMultiplier: Double = 1.0
    var showOnlyAdmob: Boolean = false
    var admobMinMemory: Int = 20000

    // Fields are separated by ":", list values inside a field by "_".
    fun loadRuntimes(runtimeData: String, isEligible: Boolean, tag: Int): Boolean {
        // Fields 0 to 8 are required and 9 to 12 are optional. For example,
        // "5_10:a_b:25:15:US_IN:1.1:1.0_1.05:0.9_0.95:0" has 9 fields; it loads and leaves the
        // four AdMob values at their defaults. Fewer than 9 fields, a malformed pair, a lone "-1"
        // network list or an unparseable integer gives false.
        Logger2.d("DalvaVel:", "$tag: loading runtimes: $runtimeData")
        // Applied before parsing, so a non-empty field 3 still overrides it; the change stays even
        // if parsing later fails.
        if (tag == 3) requestInterval = 30
        try {
            if (!AdUtils.isValidString(runtimeData)) return false
            val configStrArr = runtimeData.split(":")
            if (configStrArr.size < 9) return false
            if (AdUtils.isValidString(configStrArr[0])) {
                // Field 0 must hold exactly two values. With "5_10", an eligible user gets
                // userMinDiff 5 and others get 10. A non-integer throws and is caught below as a
                // failed load.
                val diffArr = configStrArr[0].split("_").toMutableList()
                if (diffArr.size != 2) return false
                userMinDiff = if (isEligible) {
                    diffArr[0].toInt()
                } else {
                    diffArr[1].toInt()
                }
            }
            if (AdUtils.isValidString(configStrArr[1])) {
                eligibleNetworks = configStrArr[1].split("_").toMutableList()
                // A list of just "-1" rejects the whole config, but userMinDiff and
                // eligibleNetworks have already been overwritten by this point.
                if (eligibleNetworks?.size == 1 && eligibleNetworks?.get(0) == "-1") return false
            }
            if (AdUtils.isValidString(configStrArr[2])) historicImps = configStrArr[2].toInt()
            if (AdUtils.isValidString(configStrArr[3])) requestInterval = configStrArr[3].toInt()
            if (AdUtils.isValidString(configStrArr[4])) {
                // Lowercased before splitting, so "US_IN" becomes [us, in].
                countries = configStrArr[4].lowercase().split("_")
            }
            if (AdUtils.isValidString(configStrArr[5])) sessionStartRequestCpmMultiplier =
                configStrArr[5].toDouble()
            if (AdUtils.isValidString(configStrArr[6])) {
                // Fields 6 and 7 each need exactly two doubles. For example, "1.0_1.05" sets the
                // first multiplier to 1.0 and the second to 1.05. Any other count returns false.
                val multiplierArr = configStrArr[6].split("_")
                if (multiplierArr.size != 2) return false
                requestCpmMultiplier1 = multiplierArr[0].toDouble()
                requestCpmMultiplier2 = multiplierArr[1].toDouble()
            }
            if (AdUtils.isValidString(configStrArr[7])) {
                val multiplierArr = configStrArr[7].split("_")
                if (multiplierArr.size != 2) return false
                reloadCpmMultiplier1 = multiplierArr[0].toDouble()
                reloadCpmMultiplier2 = multiplierArr[1].toDouble()
            }
            if (AdUtils.isValidString(configStrArr[8])) {
                initDelay = configStrArr[8].toInt()
            }
            // Fields from 9 on are optional, so 9-field strings still load. The two AdMob
            // multipliers fall back to 1.0 on unparseable text instead of failing.
            if (configStrArr.size >= 10) {
                if (AdUtils.isValidString(configStrArr[9])) {
                    admobRequestFloorMultiplier = configStrArr[9].toDoubleOrNull() ?: 1.0
                }
            }
            if (configStrArr.size >= 11) {
                if (AdUtils.isValidString(configStrArr[10])) {
                    admobLoadedRevenueMultiplier = configStrArr[10].toDoubleOrNull() ?: 1.0
                }
            }
            if (configStrArr.size >= 12) {
                if (AdUtils.isValidString(configStrArr[11])) {
                    // Only the exact text "1" enables this; any other accepted value turns it off.
                    showOnlyAdmob = configStrArr[11] == "1"
                }
            }
            if (configStrArr.size >= 13) {
                if (AdUtils.isValidString(configStrArr[12])) {
                    // Unlike the multipliers, a non-integer here throws and makes the whole load
                    // return false.
                    admobMinMemory = configStrArr[12].toInt()
                }
            }
            Logger2.d("DalvaVel:", "$tag: Runtimes: eligibleNetworks: $eligibleNetworks")
            Logger2.d("DalvaVel:", "$tag: Runtimes: historicImps: $historicImps")
            Logger2.d("DalvaVel:", "$tag: Runtimes: requestInterval: $requestInterval")
            Logger2.d("DalvaVel:", "$tag: Runtimes: countries: $countries")
            Logger2.d(
                "DalvaVel:",
                "$tag: Runtimes: requestCpmMultiplier1: $requestCpmMultiplier1"
            )
            Logger2.d(
                "DalvaVel:",
                "$tag: Runtimes: requestCpmMultiplier2: $requestCpmMultiplier2"
            )
            Logger2.d(
                "DalvaVel:",
                "$tag: Runtimes: reloadCpmMultiplier1: $reloadCpmMultiplier1"
            )
            Logger2.d(
                "DalvaVel:",
                "$tag: Runtimes: reloadCpmMultiplier2: $reloadCpmMultiplier2"
            )
            Logger2.d("DalvaVel:", "$tag: Runtimes: initDelay: $initDelay")
            Logger2.d(
                "DalvaVel:",
                "$tag: Runtimes: admobRequestFloorMultiplier $admobRequestFloorMultiplier"
            )
            Logger2.d(
                "DalvaVel:",
                "$tag: Runtimes: admobLodedRevenueMultiplier $admobLoadedRevenueMultiplier"
            )
            Logger2.d("DalvaVel:", "$tag: Runtimes: showOnlyAdmob $showOnlyAdmob")
            Logger2.d("DalvaVel:", "$tag: Runtimes: admobMinMemory $admobMinMemory")
            return true
        } catch (e: Exception) {
            // Fields assigned before the failing one are not rolled back.
            Logger2.e("DalvaVel:", "$tag: Runtimes: error ", e)
            return false
        }
    }

    /**
     * Uses "@" between entries and "_" inside lists, so this output is not in the format
     * loadRuntimes reads.
     */
    override fun toString(): String {
        return "userMinDiff=${userMinDiff}@eligibleNetworks=${eligibleNetworks?.joinToString(
            "_"
        )}" +
                "@historicImps=$historicImps@requestInterval=$requestInterval@countries=${
                    countries.joinToString(
                        "_"
                    )
                }" +
                "@sessionStartRequestCpmMultiplier=$sessionStartRequestCpmMultiplier@requestCpmMultiplier1=$requestCpmMultiplier1" +
                "@requestCpmMultiplier2=$requestCpmMultiplier2@reloadCpmMultiplier1=$reloadCpmMultiplier1" +
                "@reloadCpmMultiplier2=$reloadCpmMultiplier2@initDelay=$initDelay" +
                "@admobRequestFloorMultiplier=$admobRequestFloorMultiplier@admobLoadedRevenueMultiplier=$admobLoadedRevenueMultiplier" +
                "@showOnlyAdmob=$showOnlyAdmob@admobMinMemory=$admobMinMemory"
    }
}
