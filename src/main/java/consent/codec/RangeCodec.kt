package consent.codec

import consent.bits.BitVector
import consent.error.DecodingException

/**
 * Reads a vendor vector written as a bit field: bit i - 1 tells whether id i is set.
 */
object RangeCodec {
    fun decode(value: String, maxId: Int): BitVector {
        if (value.length != maxId) {
            throw DecodingException("bit field of ${value.length} bits for max id $maxId")
        }
        val vector = BitVector()
        for (id in 1..maxId) {
            if (BooleanCodec.decode(value.substring(id - 1, id))) {
                vector.set(id)
            }
        }
        return vector
    }
}
