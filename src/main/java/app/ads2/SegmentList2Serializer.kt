/*
 * Reads and writes SegmentList2, a structure with one optional element holding a list of
 * AdCandidate values encoded by AdCandidate's serializer. Decoding reads that list if present and
 * passes it with a one-bit mask to the SegmentList2 constructor. Encoding hands the value to
 * SegmentList2's own writer. AdUnitSerializer nests lists of this type.
 */
package app.ads2

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.UnknownFieldException

import tech.jalvalor.core_sdk.core.AdCandidate
import tech.jalvalor.core_sdk.core.SegmentList2

object SegmentList2Serializer : GeneratedSerializer<SegmentList2> {
    /**
     * There is a single optional element, so input with no fields still yields a SegmentList2,
     * built with seen equal to 0.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.h1", this, 1).apply {
        addElement("a", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf<KSerializer<*>>(
        ListSerializer(AdCandidate.serializer())
    )

    override fun deserialize(decoder: Decoder): SegmentList2 {
        val composite = decoder.beginStructure(descriptor)

        var items: List<AdCandidate>? = null
        // Bit 0 is set once the element has been read; the constructor uses its default otherwise
        var seen = 0

        if (composite.decodeSequentially()) {
            items = composite.decodeSerializableElement(
                descriptor, 0,
                ListSerializer(AdCandidate.serializer()),
                null
            )
            // Mask 1 means the only element, index 0, was read.
            seen = 1
        } else {
            var done = false
            while (!done) {
                when (val index = composite.decodeElementIndex(descriptor)) {
                    // Looping until DECODE_DONE lets an empty structure finish with items still
                    // null.
                    CompositeDecoder.DECODE_DONE -> done = true
                    0 -> {
                        // The list from an earlier occurrence is passed as previousValue when the
                        // element repeats, and null is passed the first time.
                        items = composite.decodeSerializableElement(
                            descriptor, 0,
                            ListSerializer(AdCandidate.serializer()),
                            items
                        )
                        seen = seen or 1
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        composite.endStructure(descriptor)

        return SegmentList2(seen, items, null)
    }

    override fun serialize(encoder: Encoder, value: SegmentList2) {
        val composite = encoder.beginStructure(descriptor)

        // Elements are written by the class's generated writer
        SegmentList2.`write$Self$core_sdk_release`(value, composite, descriptor)

        composite.endStructure(descriptor)
    }
}
