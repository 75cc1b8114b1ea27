/*
 * Returns a new random UUID as its standard string form.
 */
package app.util

import java.util.UUID

object UuidGenerator {
  fun random() = UUID.randomUUID().toString()
}
