/*
 * Converts a Bounds to and from three long elements for kotlinx.serialization, with first, second
 * and third at indices 0, 1 and 2. serialize always writes all three, while deserialize accepts
 * any subset of them.
 */
package app.ads2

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
import tech.jalvalor.core_sdk.core.Bounds

/**
 * Serializer for [Bounds]; the three optional elements are named a to c.
 */
@OptIn(InternalSerializationApi::class)
object TimingSerializer : GeneratedSerializer<Bounds> {
    /**
     * Each element is flagged optional, which matches deserialize: it falls back to 0 for any name
     * the input lacks.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "tech.jalvalor.core_sdk.core.d5", this, 3
    ).apply {
        addElement("a", true)
        addElement("b", true)
        addElement("c", true)
    }

    override fun serialize(encoder: Encoder, value: Bounds) {
        val output = encoder.beginStructure(descriptor)
        output.encodeLongElement(descriptor, 0, value.first)
        output.encodeLongElement(descriptor, 1, value.second)
        output.encodeLongElement(descriptor, 2, value.third)
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): Bounds {
        val input = decoder.beginStructure(descriptor)
        // Absent elements stay 0L, so input holding only b = 5 yields Bounds(0, 5, 0).
        var a = 0L
        var b = 0L
        var c = 0L
        // With in-order decoding, all three are read directly by index.
        if (input.decodeSequentially()) {
            a = input.decodeLongElement(descriptor, 0)
            b = input.decodeLongElement(descriptor, 1)
            c = input.decodeLongElement(descriptor, 2)
        } else {
            // Keyed input may list names in any order. A repeated name keeps the last value, and
            // an index past 2 throws UnknownFieldException.
            while (true) {
                when (val idx = input.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> a = input.decodeLongElement(descriptor, 0)
                    1 -> b = input.decodeLongElement(descriptor, 1)
                    2 -> c = input.decodeLongElement(descriptor, 2)
                    else -> throw UnknownFieldException(idx)
                }
            }
        }
        input.endStructure(descriptor)
        return Bounds(a, b, c)
    }

    /**
     * Element serializers are listed in index order, matching the descriptor.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Long.serializer(), Long.serializer(), Long.serializer(),
    )
}
