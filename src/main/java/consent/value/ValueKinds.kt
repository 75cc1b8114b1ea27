package consent.value

/**
 * A number to be written into a TC string field.
 */
sealed class ValueKinds {
    abstract fun toLong(): Long

    data class IntValue(val value: Int) : ValueKinds() {
        override fun toLong(): Long = value.toLong()
    }

    data class LongValue(val value: Long) : ValueKinds() {
        override fun toLong(): Long = value
    }
}
