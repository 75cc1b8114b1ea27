/*
 * Holds preload settings: three per-bucket lists, each defaulting to three entries, plus two retry
 * scalars, all replaceable by CachingConfig.loadRuntimes.
 */
package app.belvavo

class AdmobPreloadRuntimes {

    var preloadMultiplierThreshold: MutableList<String> = mutableListOf("1.3_0.8", "1.3_1", "1.3_1.3")

    var preloadDestroyThreshold: MutableList<String> = mutableListOf("0.8", "0.8", "0.8")
    var maxAdsToPreload: MutableList<Int> = mutableListOf(2,3,2)
    var retryCountBeforeFloorDecrease = 5
    var floorDecreaseMultiplier = 0.05
}
