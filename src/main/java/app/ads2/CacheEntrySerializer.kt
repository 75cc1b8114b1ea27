/*
 * Converts a BidRecord to and from a five-element structure for kotlinx.serialization. serialize
 * writes auctionId, bidderName and currency as strings, then bidPrice as a double and timestamp as
 * a long, at indices 0 to 4. deserialize reads them back by the same indices from either an
 * in-order stream or a keyed one.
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
import tech.jalvalor.core_sdk.core.BidRecord

/**
 * Serializer for [BidRecord]; the five elements are named a to e and are all required.
 */
@OptIn(InternalSerializationApi::class)
object CacheEntrySerializer : GeneratedSerializer<BidRecord> {
    /**
     * The element order here fixes the index used in both methods, so a new element must be added
     * at the same position here, in both methods and in childSerializers.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "tech.jalvalor.core_sdk.core.b1", this, 5
    ).apply {
        addElement("a", false)
        addElement("b", false)
        addElement("c", false)
        addElement("d", false)
        addElement("e", false)
    }

    override fun serialize(encoder: Encoder, value: BidRecord) {
        val output = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, value.auctionId)
        output.encodeStringElement(descriptor, 1, value.bidderName)
        output.encodeStringElement(descriptor, 2, value.currency)
        output.encodeDoubleElement(descriptor, 3, value.bidPrice)
        output.encodeLongElement(descriptor, 4, value.timestamp)
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): BidRecord {
        val input = decoder.beginStructure(descriptor)
        // The strings start null, so the !! below throws if keyed input never supplies a, b or c.
        // d and e start at 0.0 and 0L.
        var a: String? = null
        var b: String? = null
        var c: String? = null
        var d = 0.0
        var e = 0L
        // When the format promises in-order decoding, all five elements are read straight by
        // index.
        if (input.decodeSequentially()) {
            a = input.decodeStringElement(descriptor, 0)
            b = input.decodeStringElement(descriptor, 1)
            c = input.decodeStringElement(descriptor, 2)
            d = input.decodeDoubleElement(descriptor, 3)
            e = input.decodeLongElement(descriptor, 4)
        } else {
            while (true) {
                // Keyed input may give names in any order, and a repeated name overwrites the
                // earlier value. Any index outside 0 to 4 throws.
                when (val idx = input.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> a = input.decodeStringElement(descriptor, 0)
                    1 -> b = input.decodeStringElement(descriptor, 1)
                    2 -> c = input.decodeStringElement(descriptor, 2)
                    3 -> d = input.decodeDoubleElement(descriptor, 3)
                    4 -> e = input.decodeLongElement(descriptor, 4)
                    else -> throw UnknownFieldException(idx)
                }
            }
        }
        input.endStructure(descriptor)
        return BidRecord(auctionId = a!!, bidderName = b!!, currency = c!!, bidPrice = d, timestamp = e)
    }

    /**
     * Element types are listed in index order, matching the descriptor.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(), String.serializer(), String.serializer(),
        Double.serializer(), Long.serializer(),
    )
}
