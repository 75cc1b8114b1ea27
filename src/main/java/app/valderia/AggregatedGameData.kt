/*
 * Immutable record of daily puzzle counts, clear time and wallet balance.
 */
package app.valderia

data class AggregatedGameData(
  val midNightTimeStamp: Long,
  val puzzleType: String,
  val puzzleCount: Long,
  val puzzleClearTime: Long,
  val walletBalance: Long
)
