/*
 * Reads and writes AdLoadConfig as a fixed fifteen-element structure of strings, ints, longs and
 * one double. Element indices come from the order of the addElement calls, and childSerializers,
 * both decoding branches, the mask bits and the constructor arguments all use that same order.
 * Decoding collects values into locals plus a mask of the elements present, then builds the object
 * in one constructor call. Encoding delegates to AdLoadConfig's own writer, framed by
 * beginStructure and endStructure.
 */
package app.ads2

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.UnknownFieldException

import tech.jalvalor.core_sdk.core.AdLoadConfig

object ConfigSerializer3 : GeneratedSerializer<AdLoadConfig> {
    /**
     * Each of the fifteen elements is optional, so input may leave any out. Adding or reordering
     * one means changing childSerializers, both decoding branches, the full mask and the
     * constructor call together.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.h4", this, 15).apply {
        addElement("a", true)
        addElement("b", true)
        addElement("c", true)
        addElement("d", true)
        addElement("e", true)
        addElement("f", true)
        addElement("g", true)
        addElement("h", true)
        addElement("i", true)
        addElement("j", true)
        addElement("k", true)
        addElement("l", true)
        addElement("m", true)
        addElement("n", true)
        addElement("o", true)
    }

    /**
     * Types by index: 0-5 string, 6-7 int, 8-9 long, 10 double, 11-13 string, 14 int. These must
     * match the decode calls in deserialize.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val stringSerializer = String.serializer()
        val intSerializer = Int.serializer()
        return arrayOf<KSerializer<*>>(
            stringSerializer,
            stringSerializer,
            stringSerializer,
            stringSerializer,
            stringSerializer,
            stringSerializer,
            intSerializer,
            intSerializer,
            Long.serializer(),
            Long.serializer(),
            Double.serializer(),
            stringSerializer,
            stringSerializer,
            stringSerializer,
            intSerializer
        )
    }

    /**
     * Returns a new AdLoadConfig. A value of the wrong type for its element makes the decoder
     * throw before the object is built.
     */
    override fun deserialize(decoder: Decoder): AdLoadConfig {
        val composite = decoder.beginStructure(descriptor)

        // There is one local per element: field1 holds index 0 and field15 holds index 14. Each
        // starts at an empty or zero value.
        var field1: String = ""
        var field2: String = ""
        var field3: String = ""
        var field4: String = ""
        var field5: String = ""
        var field6: String = ""
        var field7: Int = 0
        var field8: Int = 0
        var field9: Long = 0L
        var field10: Long = 0L
        var field11: Double = 0.0
        var field12: String = ""
        var field13: String = ""
        var field14: String = ""
        var field15: Int = 0
        // Bit n is set once element n has been read; the constructor uses its defaults for unset ones
        var seen = 0

        // Sequential formats supply every element in index order, so no index lookup is needed and
        // each element is read exactly once.
        if (composite.decodeSequentially()) {
            field1 = composite.decodeStringElement(descriptor, 0)
            field2 = composite.decodeStringElement(descriptor, 1)
            field3 = composite.decodeStringElement(descriptor, 2)
            field4 = composite.decodeStringElement(descriptor, 3)
            field5 = composite.decodeStringElement(descriptor, 4)
            field6 = composite.decodeStringElement(descriptor, 5)
            field7 = composite.decodeIntElement(descriptor, 6)
            field8 = composite.decodeIntElement(descriptor, 7)
            field9 = composite.decodeLongElement(descriptor, 8)
            field10 = composite.decodeLongElement(descriptor, 9)
            field11 = composite.decodeDoubleElement(descriptor, 10)
            field12 = composite.decodeStringElement(descriptor, 11)
            field13 = composite.decodeStringElement(descriptor, 12)
            field14 = composite.decodeStringElement(descriptor, 13)
            field15 = composite.decodeIntElement(descriptor, 14)
            // 32767 is 0x7FFF, which sets bits 0 through 14, one bit per element.
            seen = 32767
        } else {
            // Otherwise elements arrive in any order until DECODE_DONE. A repeated element
            // overwrites the earlier value, and its bit stays set.
            var done = false
            while (!done) {
                // Any index other than 0-14 or DECODE_DONE throws UnknownFieldException, which
                // ends decoding before endStructure is reached.
                when (val index = composite.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    0 -> {
                        field1 = composite.decodeStringElement(descriptor, 0)
                        seen = seen or 0x1
                    }
                    1 -> {
                        field2 = composite.decodeStringElement(descriptor, 1)
                        seen = seen or 0x2
                    }
                    2 -> {
                        field3 = composite.decodeStringElement(descriptor, 2)
                        seen = seen or 0x4
                    }
                    3 -> {
                        field4 = composite.decodeStringElement(descriptor, 3)
                        seen = seen or 0x8
                    }
                    4 -> {
                        field5 = composite.decodeStringElement(descriptor, 4)
                        seen = seen or 0x10
                    }
                    5 -> {
                        field6 = composite.decodeStringElement(descriptor, 5)
                        seen = seen or 0x20
                    }
                    6 -> {
                        field7 = composite.decodeIntElement(descriptor, 6)
                        seen = seen or 0x40
                    }
                    7 -> {
                        field8 = composite.decodeIntElement(descriptor, 7)
                        seen = seen or 0x80
                    }
                    8 -> {
                        field9 = composite.decodeLongElement(descriptor, 8)
                        // Element n sets bit 1 shl n, so index 8 sets 0x100 = 256.
                        seen = seen or 0x100
                    }
                    9 -> {
                        field10 = composite.decodeLongElement(descriptor, 9)
                        seen = seen or 0x200
                    }
                    10 -> {
                        field11 = composite.decodeDoubleElement(descriptor, 10)
                        seen = seen or 0x400
                    }
                    11 -> {
                        field12 = composite.decodeStringElement(descriptor, 11)
                        seen = seen or 0x800
                    }
                    12 -> {
                        field13 = composite.decodeStringElement(descriptor, 12)
                        seen = seen or 0x1000
                    }
                    13 -> {
                        field14 = composite.decodeStringElement(descriptor, 13)
                        seen = seen or 0x2000
                    }
                    14 -> {
                        field15 = composite.decodeIntElement(descriptor, 14)
                        // Example: input containing only elements 0 and 14 ends with seen = 0x1 or
                        // 0x4000 = 16385.
                        seen = seen or 0x4000
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        composite.endStructure(descriptor)

        // Arguments are the mask followed by the elements in index order. Swapping two same-typed
        // strings here would still compile but would put values into the wrong properties.
        return AdLoadConfig(
            seen, field1, field2, field3, field4, field5, field6, field7, field8,
            field9, field10, field11, field12, field13, field14, field15, null
        )
    }

    /**
     * endStructure must follow the writer call to close the structure opened here.
     */
    override fun serialize(encoder: Encoder, value: AdLoadConfig) {
        val composite = encoder.beginStructure(descriptor)

        // Elements are written by the class's generated writer
        AdLoadConfig.`write$Self$core_sdk_release`(value, composite, descriptor)

        composite.endStructure(descriptor)
    }

}
