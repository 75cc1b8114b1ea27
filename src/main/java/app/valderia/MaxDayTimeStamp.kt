/*
 * Wraps one nullable MAX timestamp, printed under a different label.
 */
package app.valderia

public data class MaxDayTimeStamp(
  public val MAX: Long?,
) {
  override fun toString(): String = """GetLastDauDayTimeStamp(MAX=$MAX)"""
}
