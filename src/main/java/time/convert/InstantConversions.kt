/*
 * Converts between java.time and kotlinx.datetime instants by copying epoch seconds and the
 * nanosecond-of-second field.
 */
package time.convert

import java.time.Instant
import kotlinx.datetime.Instant as KotlinInstant

fun KotlinInstant.toJavaInstant(): Instant =
    Instant.ofEpochSecond(this.epochSeconds, this.nanosecondsOfSecond.toLong())

fun Instant.toKotlinInstant(): KotlinInstant =
    KotlinInstant.fromEpochSeconds(this.epochSecond, nano)
