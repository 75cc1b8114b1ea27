package app.valderia

/**
 * One row of AggregatedAdUnitData: an ad unit's requests, loads and failed loads on one day.
 */
data class AdConfig2(
  val adUnitName: String,
  val requestCount: Long,
  val loadCount: Long,
  val loadFailCount: Long,
  val midNightTimeStamp: Long
)
