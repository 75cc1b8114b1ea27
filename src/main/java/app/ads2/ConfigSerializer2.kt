/*
 * Converts SdkConfig2 to and from kotlinx.serialization encoders as a 22-element structure whose
 * element names are the indices "0" through "21". Element 1 is a list, handled by the serializer
 * that SdkConfig2 supplies at index 1 of its `$childSerializers` array; the other 21 elements are
 * strings. Decoding collects each element into a local variable, records which indices arrived in
 * a bit mask, and passes the mask and all values to the SdkConfig2 constructor. Encoding hands the
 * field writing to SdkConfig2's own write method, between beginStructure and endStructure.
 */
package app.ads2

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.SdkConfig2

object `ConfigSerializer2` : GeneratedSerializer<SdkConfig2> {

    /**
     * The count 22 must equal the number of addElement calls below and the index range 0..21 that
     * deserialize handles.
     */
    override val descriptor: SerialDescriptor =

        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.o1", this, 22).apply {
            // Each element is marked not optional; the decoding loop does not check for missing
            // elements itself and only records what it read in seen.
            addElement("0", false)
            addElement("1", false)
            addElement("2", false)
            addElement("3", false)
            addElement("4", false)
            addElement("5", false)
            addElement("6", false)
            addElement("7", false)
            addElement("8", false)
            addElement("9", false)
            addElement("10", false)
            addElement("11", false)
            addElement("12", false)
            addElement("13", false)
            addElement("14", false)
            addElement("15", false)
            addElement("16", false)
            addElement("17", false)
            addElement("18", false)
            addElement("19", false)
            addElement("20", false)
            addElement("21", false)
        }


    /**
     * Entries are ordered by element index. Slot 1 reuses SdkConfig2's list serializer so that
     * encoding and decoding agree, and every other slot is a plain String serializer.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        SdkConfig2.`$childSerializers`[1],
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
    )

    /**
     * Reads all 22 elements by one of two paths, depending on what the format allows, and then
     * builds SdkConfig2 from whatever was read.
     */
    override fun deserialize(decoder: Decoder): SdkConfig2 {
        val desc = descriptor
        val structure = decoder.beginStructure(desc)
        // Only index 1 of this array is used here, for the list element.
        val serializers = SdkConfig2.`$childSerializers`
        var element0: String? = null
        var element1: List<*>? = null
        var element2: String? = null
        var element3: String? = null
        var element4: String? = null
        var element5: String? = null
        var element6: String? = null
        var element7: String? = null
        var element8: String? = null
        var element9: String? = null
        var element10: String? = null
        var element11: String? = null
        var element12: String? = null
        var element13: String? = null
        var element14: String? = null
        var element15: String? = null
        var element16: String? = null
        var element17: String? = null
        var element18: String? = null
        var element19: String? = null
        var element20: String? = null
        var element21: String? = null
        // bitmask of the elements that were decoded
        var seen = 0
        // decodeSequentially returns true only for formats that promise every element in index
        // order, which lets this branch skip index lookups; JSON takes the loop below.
        if (structure.decodeSequentially()) {
            element0 = structure.decodeStringElement(desc, 0)
            // The previous value is null because nothing has been read yet on this path.
            element1 = structure.decodeSerializableElement(desc, 1, serializers[1], null) as List<*>?
            element2 = structure.decodeStringElement(desc, 2)
            element3 = structure.decodeStringElement(desc, 3)
            element4 = structure.decodeStringElement(desc, 4)
            element5 = structure.decodeStringElement(desc, 5)
            element6 = structure.decodeStringElement(desc, 6)
            element7 = structure.decodeStringElement(desc, 7)
            element8 = structure.decodeStringElement(desc, 8)
            element9 = structure.decodeStringElement(desc, 9)
            element10 = structure.decodeStringElement(desc, 10)
            element11 = structure.decodeStringElement(desc, 11)
            element12 = structure.decodeStringElement(desc, 12)
            element13 = structure.decodeStringElement(desc, 13)
            element14 = structure.decodeStringElement(desc, 14)
            element15 = structure.decodeStringElement(desc, 15)
            element16 = structure.decodeStringElement(desc, 16)
            element17 = structure.decodeStringElement(desc, 17)
            element18 = structure.decodeStringElement(desc, 18)
            element19 = structure.decodeStringElement(desc, 19)
            element20 = structure.decodeStringElement(desc, 20)
            element21 = structure.decodeStringElement(desc, 21)
            // 4194303 is 2^22 - 1, so bits 0 through 21 are all set, recording that all 22
            // elements were read.
            seen = 4194303
        } else {
            var decoding = true
            while (decoding) {
                // Gives the index of the next element present in the input, or -1 once the
                // structure ends; an index outside 0..21 reaches the else branch and throws.
                val index = structure.decodeElementIndex(desc)
                when (index) {
                    -1 -> decoding = false
                    // Element k sets bit 1 shl k. For example, reading elements 0, 2 and 21 leaves
                    // seen = 1 + 4 + 2097152 = 2097157. A repeated index overwrites the earlier
                    // value and leaves the bit set.
                    0 -> { element0 = structure.decodeStringElement(desc, 0); seen = seen or 1 }
                    // Passing the current element1 as the previous value lets the list serializer
                    // build on it if index 1 appears again; the cast relies on serializers[1]
                    // producing a List.
                    1 -> { element1 = structure.decodeSerializableElement(desc, 1, serializers[1], element1) as List<*>?; seen = seen or 2 }
                    2 -> { element2 = structure.decodeStringElement(desc, 2); seen = seen or 4 }
                    3 -> { element3 = structure.decodeStringElement(desc, 3); seen = seen or 8 }
                    4 -> { element4 = structure.decodeStringElement(desc, 4); seen = seen or 16 }
                    5 -> { element5 = structure.decodeStringElement(desc, 5); seen = seen or 32 }
                    6 -> { element6 = structure.decodeStringElement(desc, 6); seen = seen or 64 }
                    7 -> { element7 = structure.decodeStringElement(desc, 7); seen = seen or 128 }
                    8 -> { element8 = structure.decodeStringElement(desc, 8); seen = seen or 256 }
                    9 -> { element9 = structure.decodeStringElement(desc, 9); seen = seen or 512 }
                    10 -> { element10 = structure.decodeStringElement(desc, 10); seen = seen or 1024 }
                    11 -> { element11 = structure.decodeStringElement(desc, 11); seen = seen or 2048 }
                    12 -> { element12 = structure.decodeStringElement(desc, 12); seen = seen or 4096 }
                    13 -> { element13 = structure.decodeStringElement(desc, 13); seen = seen or 8192 }
                    14 -> { element14 = structure.decodeStringElement(desc, 14); seen = seen or 16384 }
                    15 -> { element15 = structure.decodeStringElement(desc, 15); seen = seen or 32768 }
                    16 -> { element16 = structure.decodeStringElement(desc, 16); seen = seen or 65536 }
                    17 -> { element17 = structure.decodeStringElement(desc, 17); seen = seen or 131072 }
                    18 -> { element18 = structure.decodeStringElement(desc, 18); seen = seen or 262144 }
                    19 -> { element19 = structure.decodeStringElement(desc, 19); seen = seen or 524288 }
                    20 -> { element20 = structure.decodeStringElement(desc, 20); seen = seen or 1048576 }
                    21 -> { element21 = structure.decodeStringElement(desc, 21); seen = seen or 2097152 }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // endStructure must follow the last read so the decoder can consume the closing of the
        // structure.
        structure.endStructure(desc)
        // Elements that were never read reach the constructor as null with their bit clear in
        // seen; the final argument is passed as null.
        return SdkConfig2(
            seen,
            element0,
            element1,
            element2,
            element3,
            element4,
            element5,
            element6,
            element7,
            element8,
            element9,
            element10,
            element11,
            element12,
            element13,
            element14,
            element15,
            element16,
            element17,
            element18,
            element19,
            element20,
            element21,
            null,
        )
    }

    /**
     * Writing uses the same framing as reading: beginStructure, then SdkConfig2's own field
     * writer, then endStructure. Leaving out endStructure would leave output such as JSON
     * unterminated.
     */
    override fun serialize(encoder: Encoder, value: SdkConfig2): Unit {
        val descriptor: SerialDescriptor = descriptor
        val structure: CompositeEncoder = encoder.beginStructure(descriptor)
        SdkConfig2.`write$Self$core_sdk_release`(value, structure, descriptor)
        structure.endStructure(descriptor)
    }

    /**
     * Keeps the interface default, which supplies no type-parameter serializers.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> =
        super.typeParametersSerializers()
}
