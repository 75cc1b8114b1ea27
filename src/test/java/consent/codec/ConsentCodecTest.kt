package consent.codec

import consent.bits.BitVector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ConsentCodecTest {
    private fun vector(vararg ids: Int) = BitVector().apply { ids.forEach { set(it) } }

    private fun ids(vector: BitVector) = (1..vector.getMaxId()).filter { vector.has(it) }

    @Test
    fun smallVectorIsABitFieldAndReadsBack() {
        val encoded = ConsentCodec.encode(vector(3, 4, 5, 8))
        assertEquals("0000000000001000" + "0" + "00111001", encoded)
        val decoded = ConsentCodec.decode(encoded)
        assertEquals(listOf(3, 4, 5, 8), ids(decoded))
        assertEquals(encoded.length, decoded.bitLength)
    }

    @Test
    fun spreadSingleVendorsStayABitFieldWhenRangesWouldBeLonger() {
        // Five single entries take 16 + 1 + 12 + 5 * (1 + 16) = 114 bits as ranges; the field takes 97.
        val encoded = ConsentCodec.encode(vector(16, 32, 48, 64, 80))
        assertEquals(16 + 1 + 80, encoded.length)
        assertEquals("0", encoded.substring(16, 17))
        assertEquals(listOf(16, 32, 48, 64, 80), ids(ConsentCodec.decode(encoded)))
    }

    @Test
    fun sparseVectorIsRangesAndReadsBack() {
        val ids = (1..60).toList() + 400
        val encoded = ConsentCodec.encode(vector(*ids.toIntArray()))
        // max id, range flag, two entries: [1, 60] and [400]
        assertEquals(16 + 1 + 12 + (1 + 16 + 16) + (1 + 16), encoded.length)
        assertEquals("1", encoded.substring(16, 17))
        assertEquals(ids, ids(ConsentCodec.decode(encoded)))
    }

    @Test
    fun truncatedStringsAreRejected() {
        val encoded = ConsentCodec.encode(vector(*((1..60).toList() + 400).toIntArray()))
        assertThrows(IllegalArgumentException::class.java) { ConsentCodec.decode(encoded.dropLast(5)) }
        assertThrows(IllegalArgumentException::class.java) { ConsentCodec.decode("0000000000001000" + "0" + "0011") }
    }
}
