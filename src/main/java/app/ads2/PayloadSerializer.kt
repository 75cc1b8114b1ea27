/*
 * Converts Segment values to and from a two-element structure: "a", a required string, and "b", an
 * optional element. The serializer for "b" comes from Segment's own child serializer table at
 * index 1, and its decoded value is cast to a nullable List<Int>. deserialize builds a presence
 * mask in both decoding styles and passes it to the Segment constructor. serialize leaves element
 * writing to Segment's write method.
 */
package app.ads2

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.Segment

@OptIn(InternalSerializationApi::class)
object PayloadSerializer : GeneratedSerializer<Segment> {
    override val descriptor: SerialDescriptor

    init {
        val serialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.f2", this, 2)
        serialDescriptor.addElement("a", isOptional = false)
        // Because this element is optional, the decoder accepts its absence; b then stays null and
        // mask bit 2 stays clear.
        serialDescriptor.addElement("b", isOptional = true)
        descriptor = serialDescriptor
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return super.typeParametersSerializers()
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Index 1 reuses Segment's table, so element "b" is written and read with the same
        // serializer.
        val serializers = Segment.`$childSerializers`
        return arrayOf(
            String.serializer(),
            serializers[1],
        )
    }

    override fun deserialize(decoder: Decoder): Segment {
        var b: Any?
        var a: String?
        // Bit mask of the elements that were read
        var i: Int
        val composite = decoder.beginStructure(descriptor)
        val serializers = Segment.`$childSerializers`
        if (composite.decodeSequentially()) {
            a = composite.decodeStringElement(descriptor, 0)
            b = composite.decodeSerializableElement(descriptor, 1, serializers[1], null)
            // Both elements are read in order, so the mask is 3: bit 1 for a and bit 2 for b.
            i = 3
        } else {
            var decoding = true
            i = 0
            b = null
            a = null
            while (decoding) {
                val decodeElementIndex = composite.decodeElementIndex(descriptor)
                if (decodeElementIndex == -1) {
                    decoding = false
                } else if (decodeElementIndex == 0) {
                    a = composite.decodeStringElement(descriptor, 0)
                    i = 1 or i
                } else if (decodeElementIndex == 1) {
                    // The value read so far is passed as the previous value, so on a repeated key
                    // a format may merge into it.
                    b = composite.decodeSerializableElement(descriptor, 1, serializers[1], b)
                    i = 2 or i
                } else {
                    throw UnknownFieldException(decodeElementIndex)
                }
            }
        }
        composite.endStructure(descriptor)
        // With input holding only "a", the mask is 1 and b is null. The unchecked cast relies on
        // the index-1 serializer yielding a list of Int.
        return Segment(i, a, b as List<Int>?, null)
    }

    override fun serialize(encoder: Encoder, value: Segment) {
        val composite = encoder.beginStructure(descriptor)
        Segment.`write$Self$core_sdk_release`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }
}
