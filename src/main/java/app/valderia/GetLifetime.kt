/*
 * Holds nullable revenue sum, impression count and click totals together.
 */
package app.valderia

data class GetLifetime(
  val revenueSum: Double?, val countOfImpressions: Long?, val clicks: Long?
)
