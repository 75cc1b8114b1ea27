/*
 * Converts Placement2 to and from kotlinx.serialization formats as four optional Long elements
 * named "a" to "d", at indexes 0 to 3. deserialize reads them into four locals that start at 0 and
 * passes them to the Placement2 constructor in index order. serialize opens a structure with the
 * same descriptor and leaves element output to Placement2.writeSelf. The descriptor,
 * childSerializers and the decode branches share one index order, so changing one needs the same
 * change in the others.
 */
package app.ads2

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.Placement2

object QuadLongSerializer : GeneratedSerializer<Placement2> {
    /**
     * Every element is optional, so a missing key leaves 0 for that field. For example, input
     * holding only b = 5 gives Placement2 with a, c and d at 0 and b at 5.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        serialName = "tech.jalvalor.core_sdk.core.d4",
        generatedSerializer = this,
        elementsCount = 4
    ).apply {
        addElement(
            name = "a",
            isOptional = true
        )
        addElement(
            name = "b",
            isOptional = true
        )
        addElement(
            name = "c",
            isOptional = true
        )
        addElement(
            name = "d",
            isOptional = true
        )
    }

    /**
     * All four children are Long, which matches decodeLongElement at every index.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Long.serializer(),
        Long.serializer(),
        Long.serializer(),
        Long.serializer()
    )

    override fun deserialize(
        decoder: Decoder
    ): Placement2 {
        val descriptor = descriptor
        val compositeDecoder = decoder.beginStructure(
            descriptor = descriptor
        )
        var long1 = 0L
        var long2 = 0L
        var long3 = 0L
        var long4 = 0L
        // When the decoder guarantees complete, ordered input, each index is read once in turn
        // without asking for keys.
        if (compositeDecoder.decodeSequentially()) {
            long1 = compositeDecoder.decodeLongElement(
                descriptor = descriptor,
                index = 0
            )
            long2 = compositeDecoder.decodeLongElement(
                descriptor = descriptor,
                index = 1
            )
            long3 = compositeDecoder.decodeLongElement(
                descriptor = descriptor,
                index = 2
            )
            long4 = compositeDecoder.decodeLongElement(
                descriptor = descriptor,
                index = 3
            )
        } else {
            // Otherwise the decoder names each index as it arrives. A repeated index keeps the
            // last value, DECODE_DONE ends the loop, and an index above 3 throws
            // UnknownFieldException.
            var isDecoding = true
            while (isDecoding) {
                when (
                    val index = compositeDecoder.decodeElementIndex(
                        descriptor = descriptor
                    )
                ) {
                    CompositeDecoder.DECODE_DONE -> {
                        isDecoding = false
                    }

                    0 -> {
                        long1 = compositeDecoder.decodeLongElement(
                            descriptor = descriptor,
                            index = index
                        )
                    }

                    1 -> {
                        long2 = compositeDecoder.decodeLongElement(
                            descriptor = descriptor,
                            index = index
                        )
                    }

                    2 -> {
                        long3 = compositeDecoder.decodeLongElement(
                            descriptor = descriptor,
                            index = index
                        )
                    }

                    3 -> {
                        long4 = compositeDecoder.decodeLongElement(
                            descriptor = descriptor,
                            index = index
                        )
                    }

                    else -> throw UnknownFieldException(
                        index = index
                    )
                }
            }
        }
        // The structure is closed after either path, before the result is built.
        compositeDecoder.endStructure(
            descriptor = descriptor
        )
        // long1 to long4 go to a to d in that order.
        return Placement2(
            a = long1,
            b = long2,
            c = long3,
            d = long4
        )
    }

    /**
     * Writing mirrors reading: it begins and ends with this descriptor, and Placement2.writeSelf
     * emits the elements in between.
     */
    override fun serialize(
        encoder: Encoder,
        value: Placement2
    ) {
        val descriptor = descriptor
        val compositeEncoder = encoder.beginStructure(
            descriptor = descriptor
        )
        Placement2.writeSelf(
            self = value,
            output = compositeEncoder,
            serialDesc = descriptor
        )
        compositeEncoder.endStructure(
            descriptor = descriptor
        )

    }
}
