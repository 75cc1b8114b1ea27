/*
 * Carries the historic average CPM with the ceil and floor percentile CPMs.
 */
package ads.mediation

internal data class RevenuePercentileData(
    val userHistoricAvg: Double,
    val avgCeilPercentileCpm: Double,
    val avgFloorPercentileCpm: Double
)
