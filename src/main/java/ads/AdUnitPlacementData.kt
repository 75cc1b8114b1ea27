/*
 * Holds one network's default unit and units keyed by parsed number.
 */
package ads

data class AdUnitPlacementData(
    val defaultAdUnit: String,
    val ceilAdUnits: Map<Double, String> = mutableMapOf()
)
