/*
 * Reads and writes UserAdUnitData as an eight-element structure, all elements optional: a string
 * at index 0, longs at indices 1, 3, 5 and 7, and doubles at indices 2, 4 and 6. When the format
 * allows sequential decoding, every element is read in declared order. Otherwise element indices
 * are pulled in a loop until DECODE_DONE, and each element seen is recorded as a bit in bitMask0.
 * The constructor then receives the mask, the eight values and a trailing null. Encoding opens the
 * structure, hands it to UserAdUnitData's own write method and closes it.
 */
package app.ads2

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.UserAdUnitData

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object UserAdUnitDataSerializer : GeneratedSerializer<UserAdUnitData> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "tech.jalvalor.core_sdk.core.UserAdUnitData",
        this,
        8
    ).apply {
        // Names a to h map to indices 0 to 7, and childSerializers and the decode calls below must
        // use that same order.
        addElement("a", true)
        addElement("b", true)
        addElement("c", true)
        addElement("d", true)
        addElement("e", true)
        addElement("f", true)
        addElement("g", true)
        addElement("h", true)
    }

    /**
     * Each entry must match the type read at its index in deserialize: String for 0, Long for 1,
     * 3, 5 and 7, and Double for 2, 4 and 6.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        Long.serializer(),
        Double.serializer(),
        Long.serializer(),
        Double.serializer(),
        Long.serializer(),
        Double.serializer(),
        Long.serializer()
    )

    override fun deserialize(decoder: Decoder): UserAdUnitData {
        val composite = decoder.beginStructure(descriptor)
        // Elements that are never read keep these values, null for adUnitId and 0 or 0.0 for the
        // numbers, and their bits stay clear.
        var adUnitId: String? = null
        var impressionCount = 0L
        var revenue = 0.0
        var lastShownTime = 0L
        var averagePrice = 0.0
        var requestCount = 0L
        var fillRate = 0.0
        var lastRequestTime = 0L
        // each set bit marks an element that was read
        var bitMask0: Int
        // In the sequential case the format supplies every element in declared order, so the eight
        // reads run straight through with no index checks.
        if (composite.decodeSequentially()) {
            adUnitId = composite.decodeStringElement(descriptor, 0)
            impressionCount = composite.decodeLongElement(descriptor, 1)
            revenue = composite.decodeDoubleElement(descriptor, 2)
            lastShownTime = composite.decodeLongElement(descriptor, 3)
            averagePrice = composite.decodeDoubleElement(descriptor, 4)
            requestCount = composite.decodeLongElement(descriptor, 5)
            fillRate = composite.decodeDoubleElement(descriptor, 6)
            lastRequestTime = composite.decodeLongElement(descriptor, 7)
            // 255 is 0xFF, eight set bits for the eight elements read above.
            bitMask0 = 255
        } else {
            bitMask0 = 0
            var reading = true
            while (reading) {
                // Elements may arrive in any order; each case sets the bit equal to 1 shl its
                // index, and an index outside 0 to 7 throws UnknownFieldException.
                when (val i = composite.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> reading = false
                    0 -> {
                        adUnitId = composite.decodeStringElement(descriptor, 0)
                        bitMask0 = bitMask0 or 1
                    }
                    1 -> {
                        impressionCount = composite.decodeLongElement(descriptor, 1)
                        bitMask0 = bitMask0 or 2
                    }
                    2 -> {
                        revenue = composite.decodeDoubleElement(descriptor, 2)
                        bitMask0 = bitMask0 or 4
                    }
                    3 -> {
                        lastShownTime = composite.decodeLongElement(descriptor, 3)
                        bitMask0 = bitMask0 or 8
                    }
                    4 -> {
                        averagePrice = composite.decodeDoubleElement(descriptor, 4)
                        // From index 4 upward the bits are written in hex: 0x10 is 16 for element
                        // 4 and 0x80 is 128 for element 7. For example, input with only elements
                        // 0, 1 and 7 ends with 1 or 2 or 0x80 = 131.
                        bitMask0 = bitMask0 or 0x10
                    }
                    5 -> {
                        requestCount = composite.decodeLongElement(descriptor, 5)
                        bitMask0 = bitMask0 or 0x20
                    }
                    6 -> {
                        fillRate = composite.decodeDoubleElement(descriptor, 6)
                        bitMask0 = bitMask0 or 0x40
                    }
                    7 -> {
                        lastRequestTime = composite.decodeLongElement(descriptor, 7)
                        bitMask0 = bitMask0 or 0x80
                    }
                    else -> throw UnknownFieldException(i)
                }
            }
        }
        // Closes the structure only after the loop has consumed DECODE_DONE, or after all eight
        // sequential reads.
        composite.endStructure(descriptor)
        // Arguments follow index order, with the mask first and a null last.
        return UserAdUnitData(
            bitMask0,
            adUnitId,
            impressionCount,
            revenue,
            lastShownTime,
            averagePrice,
            requestCount,
            fillRate,
            lastRequestTime,
            null
        )
    }

    override fun serialize(encoder: Encoder, value: UserAdUnitData) {
        val composite = encoder.beginStructure(descriptor)
        // UserAdUnitData's write method decides which of the eight elements are written.
        UserAdUnitData.`write$Self$core_sdk_release`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }
}
