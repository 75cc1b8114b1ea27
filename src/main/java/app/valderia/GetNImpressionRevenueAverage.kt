/*
 * Wraps one nullable Double average revenue value, with data-class equality.
 */
package app.valderia

data class GetNImpressionRevenueAverage(
  val average_revenue: Double?
)
