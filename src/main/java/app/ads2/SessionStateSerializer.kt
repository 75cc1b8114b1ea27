/*
 * Reads and writes SessionState as a four-element structure made of a long, a list of SegmentList
 * and two strings, all marked optional. When the format allows sequential decoding, all four
 * elements are read in order. Otherwise elements are taken by index until DECODE_DONE, and each
 * one found is recorded as a bit in bitMask0. The mask and the values go to the SessionState
 * constructor, while encoding is left to SessionState's own write method.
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
import tech.jalvalor.core_sdk.core.SegmentList
import tech.jalvalor.core_sdk.core.SessionState

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object SessionStateSerializer : GeneratedSerializer<SessionState> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "tech.jalvalor.core_sdk.core.d1",
        this,
        4
    ).apply {
        // The order of these calls fixes indices 0 to 3, which childSerializers and deserialize
        // must follow.
        addElement("a", true)
        addElement("b", true)
        addElement("c", true)
        addElement("d", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Only the list element takes its serializer from SessionState's table; the other three
        // use the built-in long and string serializers.
        val entriesSerializer = SessionState.`$childSerializers`[1]
        return arrayOf(Long.serializer(), entriesSerializer, String.serializer(), String.serializer())
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): SessionState {
        val composite = decoder.beginStructure(descriptor)
        val serializers = SessionState.`$childSerializers`
        // Values for elements that never appear: 0 for timestamp and null for the others, with
        // their bits left clear.
        var timestamp = 0L
        var entries: List<SegmentList>? = null
        var name: String? = null
        var token: String? = null
        // each set bit marks an element that was read
        var bitMask0: Int
        if (composite.decodeSequentially()) {
            timestamp = composite.decodeLongElement(descriptor, 0)
            entries = composite.decodeSerializableElement(descriptor, 1, serializers[1], null) as List<SegmentList>?
            name = composite.decodeStringElement(descriptor, 2)
            token = composite.decodeStringElement(descriptor, 3)
            // 15 is binary 1111, one bit for each of the four elements read above.
            bitMask0 = 15
        } else {
            bitMask0 = 0
            var reading = true
            while (reading) {
                // Example: input holding only elements 0 and 2 leaves bitMask0 at 1 or 4 = 5, so
                // bits 2 and 8 stay clear for the missing list and token.
                when (val i = composite.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> reading = false
                    0 -> {
                        timestamp = composite.decodeLongElement(descriptor, 0)
                        bitMask0 = bitMask0 or 1
                    }
                    1 -> {
                        // The list read so far is passed as the previous value, so a repeated
                        // element receives its earlier result.
                        entries = composite.decodeSerializableElement(descriptor, 1, serializers[1], entries) as List<SegmentList>?
                        bitMask0 = bitMask0 or 2
                    }
                    2 -> {
                        name = composite.decodeStringElement(descriptor, 2)
                        bitMask0 = bitMask0 or 4
                    }
                    3 -> {
                        token = composite.decodeStringElement(descriptor, 3)
                        bitMask0 = bitMask0 or 8
                    }
                    else -> throw UnknownFieldException(i)
                }
            }
        }
        composite.endStructure(descriptor)
        return SessionState(bitMask0, timestamp, entries, name, token, null)
    }

    override fun serialize(encoder: Encoder, value: SessionState) {
        val composite = encoder.beginStructure(descriptor)
        // SessionState's own write method decides which of the four elements to emit.
        SessionState.`write$Self$core_sdk_release`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }
}
