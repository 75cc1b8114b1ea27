/*
 * Reads and writes AdUnitConfig as a three-element structure: a string, a list of SegmentList2
 * values handled by SegmentList2Serializer, and a boolean. The descriptor fixes the element order
 * that childSerializers and both decoding branches follow. Decoding fills locals and a mask of the
 * elements actually read, then passes both to the AdUnitConfig constructor. Encoding delegates to
 * AdUnitConfig's own writer between beginStructure and endStructure.
 */
package app.ads2

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.UnknownFieldException

import tech.jalvalor.core_sdk.core.AdUnitConfig

object AdUnitSerializer : GeneratedSerializer<AdUnitConfig> {
    /**
     * Every element is registered as optional, so input may omit any of them without a
     * missing-field error; indices follow the order of the addElement calls.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.d2", this, 3).apply {
        addElement("a", true)
        addElement("b", true)
        addElement("c", true)
    }

    /**
     * Entry i must be the serializer for element i of the descriptor.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf<KSerializer<*>>(
        String.serializer(),
        ListSerializer(SegmentList2Serializer),
        Boolean.serializer()
    )

    override fun deserialize(decoder: Decoder): AdUnitConfig {
        val composite = decoder.beginStructure(descriptor)

        var id = ""
        var segments: List<SegmentList2>? = null
        var enabled = false
        // Bit n is set once element n has been read; the constructor uses its defaults for unset ones
        var seen = 0

        // Taken when the format promises every element in index order, so all three are read
        // directly and the mask becomes 7 (binary 111).
        if (composite.decodeSequentially()) {
            id = composite.decodeStringElement(descriptor, 0)
            segments = composite.decodeSerializableElement(
                descriptor, 1,
                ListSerializer(SegmentList2Serializer),
                null
            )
            enabled = composite.decodeBooleanElement(descriptor, 2)
            seen = 7
        } else {
            var done = false
            while (!done) {
                when (val index = composite.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    0 -> {
                        id = composite.decodeStringElement(descriptor, 0)
                        seen = seen or 1
                    }
                    1 -> {
                        // The list read so far is passed as previousValue, null on the first read,
                        // so a repeated element goes through the same call.
                        segments = composite.decodeSerializableElement(
                            descriptor, 1,
                            ListSerializer(SegmentList2Serializer),
                            segments
                        )
                        seen = seen or 2
                    }
                    2 -> {
                        enabled = composite.decodeBooleanElement(descriptor, 2)
                        seen = seen or 4
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        composite.endStructure(descriptor)

        // Example: input holding only element 2 leaves seen at 4, so id and segments come from the
        // constructor's defaults rather than from these locals.
        return AdUnitConfig(seen, id, segments, enabled, null)
    }

    override fun serialize(encoder: Encoder, value: AdUnitConfig) {
        val composite = encoder.beginStructure(descriptor)

        // Elements are written by the class's generated writer
        AdUnitConfig.`write$Self$core_sdk_release`(value, composite, descriptor)

        composite.endStructure(descriptor)
    }
}
