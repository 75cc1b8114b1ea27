package consent.codec

import consent.error.DecodingException

/**
 * How a vendor vector is written: a bit per id (FIELD) or a list of id ranges (RANGE).
 */
enum class EncodingType(val value: String) {
    FIELD("0"),
    RANGE("1");

    companion object {
        fun getVectorEncodingTypeByValue(value: Int): EncodingType =
            entries.firstOrNull { it.value == value.toString() }
                ?: throw DecodingException("invalid vector encoding type $value")
    }
}
