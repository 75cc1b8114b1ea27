/*
 * Reads and writes BidBatch with kotlinx.serialization as one optional element "a" that holds a
 * list of Bid. Its serializer comes from BidBatch.childSerializers[0]. Decoding uses the same
 * sequential or index-loop paths as the other generated serializers, records presence in bit 1 of
 * a mask, and builds BidBatch from the mask and the list. Encoding is delegated to
 * BidBatch.writeSelfCoreSdkRelease between beginStructure and endStructure.
 */
package app.ads2

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.BidBatch

internal object SingleListSerializer : GeneratedSerializer<BidBatch> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.b2", this, 1).apply {
            addElement("a", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(BidBatch.childSerializers[0])

    override fun deserialize(decoder: Decoder): BidBatch {
        val compositeDecoder = decoder.beginStructure(descriptor)
        val serialDesc = BidBatch.childSerializers
        var loopFlag = true
        var readFieldBit = 0

        var fieldA: List<Bid>? = null
        if (compositeDecoder.decodeSequentially()) {
            fieldA = compositeDecoder.decodeSerializableElement(descriptor, 0, serialDesc[0], null)
            // In sequential mode the single element is always present, so the mask is set straight
            // to 1.
            readFieldBit = 1
        } else {
            while (loopFlag) {
                when (val idx = compositeDecoder.decodeElementIndex(descriptor)) {
                    // An input with no "a" ends here with fieldA still null and mask 0, which
                    // marks the list as absent for BidBatch.
                    CompositeDecoder.DECODE_DONE -> loopFlag = false
                    0 -> {
                        // A repeated "a" key passes the earlier list back as the old value, and
                        // any other index throws.
                        fieldA = compositeDecoder.decodeSerializableElement(descriptor, 0, serialDesc[0], fieldA)
                        readFieldBit = readFieldBit or 1
                    }
                    else -> throw UnknownFieldException(idx)
                }
            }
        }
        compositeDecoder.endStructure(descriptor)
        return BidBatch(readFieldBit, fieldA, null)
    }

    override fun serialize(encoder: Encoder, value: BidBatch) {
        val compositeOutput: CompositeEncoder = encoder.beginStructure(descriptor)
        BidBatch.writeSelfCoreSdkRelease(value, compositeOutput, descriptor)
        compositeOutput.endStructure(descriptor)
    }
}
