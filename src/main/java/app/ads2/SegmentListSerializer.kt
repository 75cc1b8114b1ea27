/*
 * Reads and writes SegmentList as a one-element structure whose single optional element, named a,
 * holds a list of string maps. Decoding asks the format whether it can read elements in order; if
 * it can, element 0 is read directly, and otherwise indices are pulled in a loop until
 * DECODE_DONE. A presence mask is passed to the SegmentList constructor together with the list.
 * Encoding opens the structure, hands it to SegmentList's own write method and then closes it.
 */
package app.ads2

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.SegmentList

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object SegmentListSerializer : GeneratedSerializer<SegmentList> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "tech.jalvalor.core_sdk.core.f1",
        this,
        1
    ).apply {
        // The true flag marks the element optional, so input without it still decodes.
        addElement("a", true)
    }

    /**
     * Reuses SegmentList's own serializer table for the element, so encoding and decoding agree on
     * the list format.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(SegmentList.`$childSerializers`[0])

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): SegmentList {
        val composite = decoder.beginStructure(descriptor)
        val serializers = SegmentList.`$childSerializers`
        // Starts at 1 because the sequential path always reads element 0; the index loop resets it
        // to 0 and sets it again only if element 0 appears.
        var bitMask0 = 1
        var segments: List<MutableMap<String, String>>?
        if (composite.decodeSequentially()) {
            segments = composite.decodeSerializableElement(
                descriptor,
                0,
                serializers[0],
                null
            ) as List<MutableMap<String, String>>?
        } else {
            // If element a never arrives, bitMask0 stays 0 and segments stays null when they reach
            // the constructor.
            bitMask0 = 0
            segments = null
            var reading = true
            while (reading) {
                when (val i = composite.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> reading = false
                    0 -> {
                        // The value read so far is passed as the previous value, so a repeated
                        // element is given its earlier result.
                        segments = composite.decodeSerializableElement(
                            descriptor,
                            0,
                            serializers[0],
                            segments
                        ) as List<MutableMap<String, String>>?
                        bitMask0 = 1
                    }
                    else -> throw UnknownFieldException(i)
                }
            }
        }
        // endStructure must come after every read so the decoder can finish the structure it
        // opened.
        composite.endStructure(descriptor)
        return SegmentList(bitMask0, segments, null)
    }

    override fun serialize(encoder: Encoder, value: SegmentList) {
        val composite = encoder.beginStructure(descriptor)
        // Which elements are actually written is decided by SegmentList's write method, not by
        // this object.
        SegmentList.`write$Self$core_sdk_release`(
            value,
            composite,
            descriptor
        )
        composite.endStructure(descriptor)
    }
}
