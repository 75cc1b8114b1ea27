/*
 * Converts Settings3 to and from any kotlinx.serialization format as a structure of eight optional
 * elements keyed "a" to "h". The descriptor fixes each element's name and index. childSerializers
 * gives the value type at the same index. deserialize reads by those indexes into locals and
 * builds Settings3 in one call, so all three lists must keep the same order. Reading takes
 * whichever of two paths the decoder picks, and writing wraps Settings3.writeSelf between
 * beginStructure and endStructure.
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
import tech.jalvalor.core_sdk.core.Settings3

object AdConfigSerializer : GeneratedSerializer<Settings3> {
    /**
     * Element indexes follow the order of the addElement calls below, so "a" is 0 and "h" is 7.
     * Every element is optional, so input may omit any key, and deserialize then keeps that
     * field's starting value. Renaming an element changes the key that is read and written, so
     * stored data under the old key no longer matches.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        serialName = "tech.jalvalor.core_sdk.core.g1",
        generatedSerializer = this,
        elementsCount = 8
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
        addElement(
            name = "e",
            isOptional = true
        )
        addElement(
            name = "f",
            isOptional = true
        )
        addElement(
            name = "g",
            isOptional = true
        )
        addElement(
            name = "h",
            isOptional = true
        )
    }

    /**
     * Types by index are 0 String, 1 to 3 Double, 4 Boolean, 5 String, and 6 and 7 Int. Each must
     * agree with the decode call that deserialize uses for the same index.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        Double.serializer(),
        Double.serializer(),
        Double.serializer(),
        Boolean.serializer(),
        String.serializer(),
        Int.serializer(),
        Int.serializer()
    )

    override fun deserialize(
        decoder: Decoder
    ): Settings3 {
        val descriptor = descriptor
        val compositeDecoder = decoder.beginStructure(
            descriptor = descriptor
        )
        // These starting values stand in for any key the input leaves out. For example, input
        // holding only "g" yields a Settings3 whose g comes from the input and whose other seven
        // fields keep the values set here.
        var string1 = ""
        var double1 = 0.0
        var double2 = 0.0
        var double3 = 0.0
        var boolean = false
        var string2 = ""
        var int1 = 0
        var int2 = 0
        // When the decoder reports that elements arrive complete and in index order, all eight are
        // read in turn with fixed indexes and no key lookup. On this path no starting value
        // survives.
        if (compositeDecoder.decodeSequentially()) {
            string1 = compositeDecoder.decodeStringElement(
                descriptor = descriptor,
                index = 0
            )
            double1 = compositeDecoder.decodeDoubleElement(
                descriptor = descriptor,
                index = 1
            )
            double2 = compositeDecoder.decodeDoubleElement(
                descriptor = descriptor,
                index = 2
            )
            double3 = compositeDecoder.decodeDoubleElement(
                descriptor = descriptor,
                index = 3
            )
            boolean = compositeDecoder.decodeBooleanElement(
                descriptor = descriptor,
                index = 4
            )
            string2 = compositeDecoder.decodeStringElement(
                descriptor = descriptor,
                index = 5
            )
            int1 = compositeDecoder.decodeIntElement(
                descriptor = descriptor,
                index = 6
            )
            int2 = compositeDecoder.decodeIntElement(
                descriptor = descriptor,
                index = 7
            )
        } else {
            var isDecoding = true
            // Otherwise keys may arrive in any order or be missing. Each pass asks for the next
            // index and decodes only that element, and the loop ends on DECODE_DONE. A repeated
            // index overwrites the earlier value, and an index outside 0 to 7 throws
            // UnknownFieldException.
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
                        string1 = compositeDecoder.decodeStringElement(
                            descriptor = descriptor,
                            index = index
                        )
                    }

                    1 -> {
                        double1 = compositeDecoder.decodeDoubleElement(
                            descriptor = descriptor,
                            index = index
                        )
                    }

                    2 -> {
                        double2 = compositeDecoder.decodeDoubleElement(
                            descriptor = descriptor,
                            index = index
                        )
                    }

                    3 -> {
                        double3 = compositeDecoder.decodeDoubleElement(
                            descriptor = descriptor,
                            index = index
                        )
                    }

                    4 -> {
                        boolean = compositeDecoder.decodeBooleanElement(
                            descriptor = descriptor,
                            index = index
                        )
                    }

                    5 -> {
                        string2 = compositeDecoder.decodeStringElement(
                            descriptor = descriptor,
                            index = index
                        )
                    }

                    6 -> {
                        int1 = compositeDecoder.decodeIntElement(
                            descriptor = descriptor,
                            index = index
                        )
                    }

                    7 -> {
                        int2 = compositeDecoder.decodeIntElement(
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
        // endStructure runs after either path finishes, so the decoder closes the structure before
        // Settings3 is built.
        compositeDecoder.endStructure(
            descriptor = descriptor
        )
        // Locals map to constructor parameters by index: string1 to a, the three doubles to b, c
        // and d, boolean to e, string2 to f, and the two ints to g and h.
        return Settings3(
            a = string1,
            b = double1,
            c = double2,
            d = double3,
            e = boolean,
            f = string2,
            g = int1,
            h = int2
        )
    }

    /**
     * Opens the structure with the same descriptor used for reading and lets Settings3.writeSelf
     * emit the elements, then closes it. The keys and indexes written therefore come from this
     * descriptor.
     */
    override fun serialize(
        encoder: Encoder,
        value: Settings3
    ) {
        val descriptor = descriptor
        val compositeEncoder = encoder.beginStructure(
            descriptor = descriptor
        )
        Settings3.writeSelf(
            self = value,
            output = compositeEncoder,
            serialDesc = descriptor
        )
        compositeEncoder.endStructure(
            descriptor = descriptor
        )
    }
}
