/*
 * Parses a "#"-separated list of colon-delimited parameter sets into banner caching settings.
 * loadRuntimes uses the first set that has at least 15 fields and lists the user's variant. It
 * overwrites a property for each non-empty field and reports whether the per-ad-unit lists line
 * up. The settings live in public mutable properties that BannerCachingManager reads. Empty fields
 * leave defaults or earlier values in place.
 */
package ads.bannercaching

import app.net2.Logger2

class BannerCachingRuntimes {

    /**
     * Calendar-day thresholds per payer group; the manager treats -1 as off for that group.
     */
    var payerMinDiff: Int = 0
    var nonPayerMinDiff: Int = 0
    var showEarliestLoadedFlag: Boolean = false
    var adUnitsToInit: MutableList<String> = mutableListOf()
    var timeToInitialize: Int = 30
    var refreshInterval: MutableList<String> = mutableListOf()
    var reloadInterval: MutableList<String> = mutableListOf()
    /**
     * Maps a network name to (refresh, reload). Entries are only added here, so a later load keeps
     * networks from earlier ones.
     */
    var networksToConsider: MutableMap<String, Pair<Int,Int>> = mutableMapOf()
    /**
     * Returns the same AdConfig2 instance as bannerPriceCeiling, so either name sees the same
     * values.
     */
    val pcbRuntimes: AdConfig2
        get() {
            return bannerPriceCeiling
        }

    var bannerPriceCeiling = AdConfig2()


    /**
     * Field layout: 0 is variants joined by "_", 1 is "payer_nonpayer" thresholds, 2 is ad units
     * joined by "_", 3 is time to initialize, 4 is the flag ("1" for true), 5 and 6 are refresh
     * and reload lists, 7 is networks as "name@refresh@reload" joined by "^", and 8 to 14 are the
     * price-ceiling values.
     */
    fun loadRuntimes(runtimeString: String, userVariant: Int): Boolean {
        try {
            val sets = runtimeString.split("#")
            for (set: String in sets) {
                if (set.isEmpty()) continue
                val params: List<String> = set.split(":")
                // Sets with fewer than 15 fields are skipped without logging; any fields past 14
                // are ignored.
                if (params.size < 15) continue

                val variantsList = params[0].split("_")
                // Matching is by whole token, so "2_5" matches variant 5 but "25" does not.
                if(!variantsList.contains(userVariant.toString())) continue

                if(params[1].isNotEmpty()) {
                    val payerMinDiffStrList = params[1].split("_")
                    // With fewer than two values, the whole load fails even if a later set would
                    // match.
                    if(payerMinDiffStrList.size < 2) {
                        Logger2.d("Mediation:", "bannerCaching: loadRuntimes: payer min diff incorrect, turning off feature")
                        return false
                    }
                    payerMinDiff = payerMinDiffStrList[0].toInt()
                    nonPayerMinDiff = payerMinDiffStrList[1].toInt()
                }
                if(params[2].isNotEmpty()) adUnitsToInit = params[2].split("_").toMutableList()
                if(params[3].isNotEmpty()) timeToInitialize = params[3].toInt()
                if (params[4].isNotEmpty()) showEarliestLoadedFlag = (params[4] == "1")
                if (params[5].isNotEmpty()) refreshInterval = params[5].split("_").toMutableList()
                if (params[6].isNotEmpty()) reloadInterval = params[6].split("_").toMutableList()

                // Network errors are caught here so one bad entry does not fail the set; entries
                // parsed before the error are kept.
                try {
                    if(params[7].isNotEmpty() && params[7] != "-1") {
                        val networks = params[7].split("^").toMutableList()
                        for(networkRefreshReload in networks) {
                            val parts = networkRefreshReload.split("@").toMutableList()
                            // Entries without exactly three "@"-separated parts are skipped.
                            if(parts.size != 3) continue
                            networksToConsider[parts[0]] = Pair(parts[1].toInt(), parts[2].toInt())
                        }
                    }
                }
                catch (e: Exception) {
                    Logger2.e("BelvaVo:", "Exception in bannerCaching", e)
                }
                // A bad number from here on reaches the outer catch and returns false, but fields
                // assigned before it keep their new values.
                if(params[8].isNotEmpty()) bannerPriceCeiling.minDiff = params[8].toInt()
                if(params[9].isNotEmpty()) bannerPriceCeiling.bannerImpsForBucket = params[9].split("@").toMutableList()
                if(params[10].isNotEmpty()) bannerPriceCeiling.adLoadBucket = params[10].split("_").map { it.toInt() }.toMutableList()
                if(params[11].isNotEmpty()) bannerPriceCeiling.ceilMultipliers = params[11].split("@").toMutableList()
                if(params[12].isNotEmpty()) bannerPriceCeiling.floorMultipliers = params[12].split("@").toMutableList()
                if(params[13].isNotEmpty()) bannerPriceCeiling.minCpmCeil = params[13].toDouble()
                if(params[14].isNotEmpty()) bannerPriceCeiling.maxCpmFloor = params[14].toDouble()


                Logger2.d("BelvaVo:", "bannerCaching: loadRuntimes: payerMinDiff: $payerMinDiff")
                Logger2.d("BelvaVo:", "bannerCaching: loadRuntimes: nonPayerMinDiff: $nonPayerMinDiff")
                Logger2.d("BelvaVo:", "bannerCaching: loadRuntimes: adUnitsToInit: $adUnitsToInit")
                Logger2.d("BelvaVo:", "bannerCaching: loadRuntimes: timeToInitialize: $timeToInitialize")
                Logger2.d("BelvaVo:", "bannerCaching: loadRuntimes: showEarliestLoadedFlag: $showEarliestLoadedFlag")
                Logger2.d("BelvaVo:", "bannerCaching: loadRuntimes: refreshInterval: $refreshInterval")
                Logger2.d("BelvaVo:", "bannerCaching: loadRuntimes: reloadInterval: $reloadInterval")
                Logger2.d("BelvaVo:", "bannerCaching: loadRuntimes: networks: $networksToConsider")
                Logger2.d("BelvaVo:", "bannerCaching: loadRuntimes: pcbRuntimes.minDiff: ${pcbRuntimes.minDiff}")
                Logger2.d("BelvaVo:", "bannerCaching: loadRuntimes: pcbRuntimes.bannerImpsForBucket: ${pcbRuntimes.bannerImpsForBucket}")
                Logger2.d("BelvaVo:", "bannerCaching: loadRuntimes: pcbRuntimes.adLoadBucket: ${pcbRuntimes.adLoadBucket}")
                Logger2.d("BelvaVo:", "bannerCaching: loadRuntimes: pcbRuntimes.ceilMultipliers: ${pcbRuntimes.ceilMultipliers}")
                Logger2.d("BelvaVo:", "bannerCaching: loadRuntimes: pcbRuntimes.floorMultipliers: ${pcbRuntimes.floorMultipliers}")
                Logger2.d("BelvaVo:", "bannerCaching: loadRuntimes: pcbRuntimes.minCpmCeil: ${pcbRuntimes.minCpmCeil}")
                Logger2.d("BelvaVo:", "bannerCaching: loadRuntimes: pcbRuntimes.maxCpmFloor: ${pcbRuntimes.maxCpmFloor}")

                // Lookups pair the lists by position, so three ad units with two refresh values
                // fail the load.
                if(reloadInterval.size != refreshInterval.size || reloadInterval.size != adUnitsToInit.size) {
                    Logger2.d("BelvaVo:", "bannerCaching: loadRuntimes: runtimes length do not match, turning off feature")
                    return false
                }
                return true
            }
            // Reached only when no set has enough fields and the user's variant.
            Logger2.d("Mediation:", "bannerCaching: loadRuntimes: user Not in any eligible set of variant, turning off feature.")
            return false
        }
        catch (e: Exception) {
            Logger2.e("BelvaVo:", "bannerCaching: loadRuntimes: error parsing runtimes, turning feature off", e)
            return false
        }
    }

}
