package consent.bits

/**
 * A set of ids from 1 up, as the TC string's vendor and purpose vectors hold them. bitLength is the
 * number of bits the vector took when it was last decoded.
 */
class BitVector {
    private val ids = sortedSetOf<Int>()
    var bitLength: Int = 0

    fun set(id: Int) {
        ids.add(id)
    }

    fun unset(id: Int) {
        ids.remove(id)
    }

    fun has(id: Int): Boolean = ids.contains(id)

    fun getMaxId(): Int = if (ids.isEmpty()) 0 else ids.last()

    /** Calls block with each id's bit, from id 1 to the highest id set. */
    fun forEach(block: (bit: Boolean, index: Int) -> Unit) {
        for (index in 1..getMaxId()) {
            block(has(index), index)
        }
    }
}
