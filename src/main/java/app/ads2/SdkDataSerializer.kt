/*
 * Converts i6 values to and from a three-element structure named a, b and c that holds a String
 * and two Ints, following the kotlinx.serialization generated-serializer pattern. The descriptor
 * fixes the names and indices, deserialize fills locals and a bitmask, and serialize writes the
 * elements in index order.
 */
package app.ads2

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException
import tech.jalvalor.core_sdk.core.i6

@OptIn(InternalSerializationApi::class)
object SdkDataSerializer : GeneratedSerializer<i6> {
    /**
     * The serial name and the element order define the wire format, and false marks each element
     * as not optional, so none may be omitted.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "tech.jalvalor.core_sdk.core.i6",
        this,
        3
    ).apply {
        addElement("a", false)
        addElement("b", false)
        addElement("c", false)
    }

    /**
     * Lists the element serializers in index order: String for a, and Int for b and c.
     */
    final override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(String.serializer(), Int.serializer(), Int.serializer())

    final override fun deserialize(decoder: Decoder): i6 {
        val descriptor = this.descriptor
        val composite: CompositeDecoder = decoder.beginStructure(descriptor)
        var s: String? = null
        var bitMask0: Int = 0
        var i1: Int = 0
        var i2: Int = 0

        // Formats that report sequential decoding deliver every element in order, so all three
        // bits are set at once.
        if (composite.decodeSequentially()) {
            s = composite.decodeStringElement(descriptor, index = 0)
            i1 = composite.decodeIntElement(descriptor, index = 1)
            i2 = composite.decodeIntElement(descriptor, index = 2)
            bitMask0 = 7
        } else {
            var decoding: Boolean = true
            while (decoding) {
                // Other formats may supply elements in any order, and each index sets its own bit;
                // for example, reading only a and c leaves the mask at 5.
                val elementIndex: Int = composite.decodeElementIndex(descriptor)
                when (elementIndex) {
                    -1 -> decoding = false
                    0 -> {
                        s = composite.decodeStringElement(descriptor, index = 0)
                        bitMask0 = bitMask0 or 1
                    }
                    1 -> {
                        i1 = composite.decodeIntElement(descriptor, index = 1)
                        bitMask0 = bitMask0 or 2
                    }
                    2 -> {
                        i2 = composite.decodeIntElement(descriptor, index = 2)
                        bitMask0 = bitMask0 or 4
                    }
                    else -> throw UnknownFieldException(elementIndex)
                }
            }
        }

        composite.endStructure(descriptor)
        // All three elements are required
        if ((bitMask0 and 7) != 7) {
            // Reports which elements are missing from the mask; for example, mask 5 lacks the bit
            // with value 2, so b is reported missing.
            throwMissingFieldException(bitMask0, 7, descriptor)
        }
        // s is non-null here because the check above required the bit with value 1.
        return i6(s!!, i1, i2)
    }
    /**
     * Writes a, b and c in index order, with beginStructure and endStructure bracketing the
     * writes.
     */
    final override fun serialize(encoder: Encoder, value: i6) {
        val composite: CompositeEncoder = encoder.beginStructure(descriptor)

        // a is non-transient, non-nullable -> always required
        composite.encodeStringElement(descriptor, index = 0, value.a)

        // b is non-transient, non-nullable -> always required
        composite.encodeIntElement(descriptor, index = 1, value.b)

        // c is non-transient, non-nullable -> always required
        composite.encodeIntElement(descriptor, index = 2, value.c)

        composite.endStructure(descriptor)
    }
            }
