package app.ads.inactivity

import app.net2.Logger2

/**
 * The runtime of AdsOnInactivity ("admon_ad_on_inactivity_set1|2"), fourteen values joined by ":":
 * inactivityTime:toasterTime:uiSwitch:minPuzzle:screenGap:dailyCap:timeBetweenAds:payerMinDiff:
 * rvMultiplier:viMultiplier:appOpenMultiplier:eligibleAdUnits:excludeNetworks:forceCloseTime.
 * Times are in seconds. timeBetweenAds holds "delay_count" tiers joined by "@" (a count of -1 never
 * runs out), payerMinDiff and forceCloseTime hold numbers joined by "_", eligibleAdUnits and
 * excludeNetworks names joined by "|" (empty for none). For example
 * "60:5:1:3:2:10:30_2@60_-1:0_0:1.0:1.0:1.0:IT|RV::15_15_15".
 */
class AdUnitLoader {
    var inactivityTime: Int = -1
    var toasterTime: Int = 0
    var uiSwitch: Int = 0
    var minPuzzle: Int = 0
    var screenGap: Int = 0
    var dailyCap: Int = 0
    var timeBetweenAds: List<Pair<Int, Int>> = listOf()
    var payerMinDiff: List<Int> = listOf()
    var rvMultiplier: Double = 1.0
    var viMultiplier: Double = 1.0
    var appOpenMultiplier: Double = 1.0
    var eligibleAdUnits: List<String> = listOf()
    var excludeNetworks: List<String> = listOf()
    var forceCloseTime: List<Int> = listOf()

    fun loadRuntime(runtimeData: String): Boolean {
        try {
            val parts = runtimeData.split(":")
            if (parts.size < 14) return false

            inactivityTime = parts[0].toInt()
            toasterTime = parts[1].toInt()
            uiSwitch = parts[2].toInt()
            minPuzzle = parts[3].toInt()
            screenGap = parts[4].toInt()
            dailyCap = parts[5].toInt()
            timeBetweenAds = parts[6].split("@").map { tier ->
                val (delay, count) = tier.split("_")
                Pair(delay.toInt(), count.toInt())
            }
            payerMinDiff = parts[7].split("_").map { it.toInt() }
            rvMultiplier = parts[8].toDouble()
            viMultiplier = parts[9].toDouble()
            appOpenMultiplier = parts[10].toDouble()
            eligibleAdUnits = names(parts[11])
            excludeNetworks = names(parts[12])
            forceCloseTime = parts[13].split("_").map { it.toInt() }
            return true
        } catch (e: Exception) {
            Logger2.e("Feature:", "AdsOnInactivity: Could not parse runtime $runtimeData", e)
        }
        return false
    }

    private fun names(part: String): List<String> = if (part.isEmpty()) listOf() else part.split("|")

    override fun toString(): String {
        return "$inactivityTime:$toasterTime:$uiSwitch:$minPuzzle:$screenGap:$dailyCap:" +
                timeBetweenAds.joinToString("@") { "${it.first}_${it.second}" } + ":" +
                payerMinDiff.joinToString("_") + ":$rvMultiplier:$viMultiplier:$appOpenMultiplier:" +
                eligibleAdUnits.joinToString("|") + ":" + excludeNetworks.joinToString("|") + ":" +
                forceCloseTime.joinToString("_")
    }
}
