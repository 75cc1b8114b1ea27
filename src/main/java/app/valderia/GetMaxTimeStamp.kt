/*
 * Wraps one nullable Long named MAX; data class gives equality.
 */
package app.valderia

data class GetMaxTimeStamp(
  val MAX: Long?
)
