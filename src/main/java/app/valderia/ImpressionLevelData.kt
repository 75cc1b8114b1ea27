/*
 * Immutable record of one impression's ids, revenue, timestamp and multiplier.
 */
package app.valderia

data class ImpressionLevelData(
  val adType: Long,
  val gamePlacement: Long,
  val mediationSource: Long,
  val revenue: Double,
  val timeStamp: Long,
  val multiplier: Double
)
