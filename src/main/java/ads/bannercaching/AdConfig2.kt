/*
 * Holds mutable banner caching settings: CPM floor and ceiling bounds, a minimum difference, and
 * three-entry default lists for load buckets and multipliers.
 */
package ads.bannercaching

class AdConfig2 {
    var maxCpmFloor: Double = 0.0
    var minCpmCeil: Double = 0.0
    var minDiff: Int = 2
    var bannerImpsForBucket: MutableList<String> = mutableListOf()
    var adLoadBucket: MutableList<Int> = mutableListOf(0, 1, 2)
    var ceilMultipliers: MutableList<String> = mutableListOf("4.3_1.5", "4.3_1.5", "4.3_1.5")
    var floorMultipliers: MutableList<String> = mutableListOf("0_0", "0_0", "0_0")
}
