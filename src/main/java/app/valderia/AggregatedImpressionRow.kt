package app.valderia

/**
 * One row of AggregatedImpressionData: revenue, impressions and clicks of one ad type, game
 * placement, mediation source and ad unit on one day.
 */
data class AggregatedImpressionRow(
  val midNightTimeStamp: Long,
  val adType: Long,
  val gamePlacement: Long,
  val mediationSource: Long,
  val adUnitName: String,
  val revenueSum: Double,
  val countOfImpressions: Long,
  val clicks: Long
)
