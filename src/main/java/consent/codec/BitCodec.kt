package consent.codec

import consent.error.DecodingException
import consent.error.EncodingException
import consent.value.ValueKinds

/**
 * A non-negative number as a string of '0' and '1' of a fixed length, highest bit first.
 */
object BitCodec {
    fun encode(value: ValueKinds, numBits: Int): String {
        val number = value.toLong()
        val bits = java.lang.Long.toBinaryString(number)
        if (number < 0 || bits.length > numBits) {
            throw EncodingException("$number does not fit in $numBits bits")
        }
        return bits.padStart(numBits, '0')
    }

    fun decode(value: String, numBits: Int): Long {
        if (value.length != numBits || value.any { it != '0' && it != '1' }) {
            throw DecodingException("invalid bit length or bits: '$value' for $numBits bits")
        }
        return value.toLong(2)
    }
}

object BooleanCodec {
    fun encode(value: Boolean): String = if (value) "1" else "0"

    fun decode(value: String): Boolean = when (value) {
        "1" -> true
        "0" -> false
        else -> throw DecodingException("invalid bool '$value'")
    }
}
