/*
 * Converts ListHolder to and from kotlinx.serialization formats as three optional elements: a Long
 * under "a", a list of AdConfig2 under "b" and a Long under "c". The list's serializer is read
 * from ListHolder.childSerializers at index 1, both for this descriptor's child list and for
 * decoding, so the two stay in step. Decoding reads into locals by index and builds ListHolder
 * once. Encoding wraps ListHolder.writeSelf between beginStructure and endStructure.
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
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.ListHolder

object ListHolderSerializer : GeneratedSerializer<ListHolder> {
    /**
     * Indexes follow the addElement order, 0 to 2, and must match childSerializers and the decode
     * branches. Any of the three keys may be absent.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        serialName = "tech.jalvalor.core_sdk.core.h3",
        generatedSerializer = this,
        elementsCount = 3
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
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Long.serializer(),
        ListHolder.childSerializers[1],
        Long.serializer()
    )

    override fun deserialize(
        decoder: Decoder
    ): ListHolder {
        val descriptor = descriptor
        val compositeDecoder = decoder.beginStructure(
            descriptor = descriptor
        )
        // The cast assumes that index 1 of ListHolder.childSerializers serializes
        // MutableList<AdConfig2>. Because the cast is unchecked, a different type would fail later
        // where the list is used, not here.
        val serializerArray = ListHolder.childSerializers
        @Suppress("UNCHECKED_CAST")
        val listSerializer = serializerArray[1] as KSerializer<MutableList<AdConfig2>>
        // Absent keys leave the Longs at 0 and the list at null, and ListHolder receives that null
        // as b.
        var long1 = 0L
        var serializableList: MutableList<AdConfig2>? = null
        var long2 = 0L
        // In sequential mode all three elements are read in index order, and the list is decoded
        // with no previous value.
        if (compositeDecoder.decodeSequentially()) {
            long1 = compositeDecoder.decodeLongElement(
                descriptor = descriptor,
                index = 0
            )
            serializableList = compositeDecoder.decodeSerializableElement(
                descriptor = descriptor,
                index = 1,
                deserializer = listSerializer,
                previousValue = null
            )
            long2 = compositeDecoder.decodeLongElement(
                descriptor = descriptor,
                index = 2
            )
        } else {
            // Otherwise elements arrive by index until DECODE_DONE, and an index outside 0 to 2
            // throws UnknownFieldException.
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
                        // The list read so far is passed as previousValue, so a repeated "b" key
                        // is decoded against it rather than from null.
                        serializableList = compositeDecoder.decodeSerializableElement(
                            descriptor = descriptor,
                            index = index,
                            deserializer = listSerializer,
                            previousValue = serializableList
                        )
                    }

                    2 -> {
                        long2 = compositeDecoder.decodeLongElement(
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
        compositeDecoder.endStructure(
            descriptor = descriptor
        )
        return ListHolder(
            a = long1,
            b = serializableList,
            c = long2
        )
    }

    /**
     * Writing uses the same descriptor as reading and leaves element output to
     * ListHolder.writeSelf between begin and end.
     */
    override fun serialize(
        encoder: Encoder,
        value: ListHolder
    ) {
        val descriptor = descriptor
        val compositeEncoder = encoder.beginStructure(
            descriptor = descriptor
        )
        ListHolder.writeSelf(
            self = value,
            output = compositeEncoder,
            serialDesc = descriptor
        )
        compositeEncoder.endStructure(
            descriptor = descriptor
        )
    }
}
