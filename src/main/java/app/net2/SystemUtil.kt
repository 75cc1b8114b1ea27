/*
 * Reads free memory on every access and prints a string's UTF-8 bytes as one unsigned base-36
 * number.
 */
package app.net2

import java.math.BigInteger

val availableMemory: Long
    get() = DeviceInfo.getAvailableMemory()

fun getBase36EncodedString(str: String): String {
    val inputBytes = str.toByteArray(Charsets.UTF_8)
    // E.g. "A" is byte 65 = 1×36 + 29, which gives "1t".
    val bigInteger = BigInteger(1, inputBytes)
    return bigInteger.toString(36)
}
