/*
 * Converts a vendor consent set between a BitVector and a bit string. The string holds a maxId
 * header, an encoding-type bit, then either a plain bit field of maxId bits or a count of range
 * entries. encode tracks both layouts bit by bit and keeps the range form only while it stays
 * shorter than the plain field and the vector is larger than one range entry. decode reads the
 * header, rejects strings too short for the fields it needs, and rebuilds the vector. It records
 * how many bits it consumed in bitLength.
 */
package consent.codec

import consent.bits.BitVector
import consent.field.EncodingField
import consent.value.ValueKinds.IntValue

class ConsentCodec {
    companion object {
        /**
         * Writes the entry count, then for each entry a flag (true for a two-id range) and one or
         * two vendor ids. For example, [[3],[5,9]] gives count 2, then false,3, then true,5,9.
         * Each list must hold at least one id.
         */
        fun encodeRanges(vectorRanges: List<List<Int>>): String {
            var result: String = BitCodec.encode(IntValue(vectorRanges.size), EncodingField.NumEntries.field)
            vectorRanges.forEach { vectorRange ->
                val isOne: Boolean = vectorRange.size == 1
                result += BooleanCodec.encode(isOne.not())
                result += BitCodec.encode(IntValue(vectorRange[0]), EncodingField.VendorID.field)
                if(isOne.not()) {
                    result += BitCodec.encode(IntValue(vectorRange[1]), EncodingField.VendorID.field)
                }
            }
            return result
        }

        private fun readField(value: String, offset: Int, length: Int): String {
            // Fails fast with a message instead of letting substring throw on a short or truncated
            // string.
            require(offset >= 0 && length >= 0 && length <= value.length - offset) {
                "Consent string is too short to read $length bits at offset $offset"
            }
            return value.substring(offset, offset + length)
        }

        fun decode(value: String): BitVector {
            val maxId: Int = BitCodec.decode(
                readField(value, 0, EncodingField.MaxId.field), EncodingField.MaxId.field
            ).toInt()

            val encodingType: EncodingType = EncodingType.getVectorEncodingTypeByValue(
                BitCodec.decode(
                    readField(value, EncodingField.MaxId.field, 1), EncodingField.EncodingType.field
                ).toInt()
            )
            // Both branches start reading their body right after the maxId and type bits.
            val dataOffset: Int = EncodingField.MaxId.field + EncodingField.EncodingType.field
            return if (encodingType == EncodingType.RANGE) {
                val vector = BitVector()
                val numEntries: Int = BitCodec.decode(
                    readField(value, dataOffset, EncodingField.NumEntries.field),
                    EncodingField.NumEntries.field
                ).toInt()
                var offset: Int = dataOffset + EncodingField.NumEntries.field
                val minEntryLength: Long =
                    (EncodingField.SingleOrRange.field + EncodingField.VendorID.field).toLong()
                // Multiplies as Long, so a huge decoded count cannot overflow. It compares against
                // the smallest possible entry (flag plus one id), so an impossible count fails
                // before the loop.
                require(numEntries >= 0 && numEntries.toLong() * minEntryLength <= (value.length - offset).toLong()) {
                    "Consent string is too short for $numEntries range entries"
                }
                repeat(numEntries) {
                    val isRange: Boolean = BooleanCodec.decode(readField(value, offset, 1))
                    offset += EncodingField.SingleOrRange.field
                    val vendorIDFrom: Int = BitCodec.decode(
                        readField(value, offset, EncodingField.VendorID.field),
                        EncodingField.VendorID.field
                    ).toInt()

                    offset += EncodingField.VendorID.field

                    if (isRange) {
                        val vendorIDTo: Int = BitCodec.decode(
                            readField(value, offset, EncodingField.VendorID.field),
                            EncodingField.VendorID.field
                        ).toInt()

                        offset += EncodingField.VendorID.field
                        // A reversed pair sets no bits, but its ids were already consumed, so
                        // decoding continues at the next entry.
                        if(vendorIDFrom > vendorIDTo) return@repeat
                        // Ranges may not set ids past the header's maxId, so a bad range cannot
                        // grow the vector without bound.
                        require(vendorIDTo <= maxId) {
                            "Vendor range end $vendorIDTo exceeds max id $maxId"
                        }
                        for (vendorId in vendorIDFrom..vendorIDTo) {
                            vector.set(vendorId)
                        }
                    } else {
                        vector.set(vendorIDFrom)
                    }
                }
                // The offset after the last entry is the total number of bits this range string
                // used.
                vector.bitLength = offset
                vector
            } else {
                // The plain field is exactly maxId bits, one per vendor id, so the string ends at
                // dataOffset + maxId.
                val fieldValue: String = readField(value, dataOffset, maxId)
                val result: BitVector = RangeCodec.decode(fieldValue, maxId)
                result.bitLength = dataOffset + maxId
                result
            }
        }

        fun encode(value: BitVector): String {
            val vectorRanges: MutableList<List<Int>> = mutableListOf()
            var rangeMemberList: MutableList<Int> = mutableListOf()
            var result: String = BitCodec.encode(IntValue(value.getMaxId()), EncodingField.MaxId.field)
            var field: String = ""
            var isRange = false
            val vectorStartMargin: Int = EncodingField.MaxId.field + EncodingField.EncodingType.field
            val vectorEndMargin: Int = vectorStartMargin + value.getMaxId()

            // Cost of the header count plus one full range entry: the minimum size at which range
            // encoding is even considered.
            val rangeMargin: Int =
                (EncodingField.VendorID.field * 2) + EncodingField.SingleOrRange.field + EncodingField.NumEntries.field
            var currentOffset: Int = vectorStartMargin + EncodingField.NumEntries.field
            // Range encoding is used while the vector is longer than one range entry
            // and the range form stays shorter than the plain bit field.
            value.forEach { bit, index ->
                field += BooleanCodec.encode(bit)
                // The estimate is recomputed for every bit, so the value after the last bit
                // decides the final layout. Because currentOffset only grows, a range form that
                // gets too long stays rejected.
                isRange = value.getMaxId() > rangeMargin && currentOffset < vectorEndMargin
                if (isRange && bit) {
                    // Only the start and end of each run of set bits are stored. For bits 5, 6 and
                    // 7, bit 5 opens [5] and costs flag plus id, bit 6 adds nothing, and bit 7
                    // closes [5,7] for one more id. A lone bit 3 costs flag plus id, and [3] is
                    // stored at once.
                    if (value.has(index + 1).not()) {
                        if (rangeMemberList.size == 0) currentOffset += EncodingField.SingleOrRange.field
                        rangeMemberList.add(index)
                        currentOffset += EncodingField.VendorID.field
                        vectorRanges.add(rangeMemberList.toMutableList())
                        rangeMemberList.clear()
                        rangeMemberList = mutableListOf()
                    } else if (rangeMemberList.size == 0) {
                        rangeMemberList.add(index)
                        currentOffset += EncodingField.SingleOrRange.field
                        currentOffset += EncodingField.VendorID.field
                    }
                }
            }
            // Output is the maxId header, then the type marker, then the range list or the plain
            // bits built alongside it.
            result += if (isRange) {
                val range: String = EncodingType.RANGE.value + encodeRanges(vectorRanges)
                range
            } else {
                EncodingType.FIELD.value + field
            }
            return result
        }
    }
}
