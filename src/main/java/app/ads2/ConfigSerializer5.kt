/*
 * Reads and writes AdUnitGroup with kotlinx.serialization as seven optional elements named "a" to
 * "g". Decoding fills local fields either in fixed order or through an index loop. It builds a
 * bitmask of the elements it saw and passes the fields and the mask to AdUnitGroup's mask-taking
 * constructor. Encoding only opens and closes the structure and leaves the element writing to
 * AdUnitGroup.writeSelfCoreSdkRelease. The element order in the descriptor, childSerializers and
 * the decode branches must stay the same, because each one refers to elements by the same index.
 */
package app.ads2

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.DoubleSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import tech.jalvalor.core_sdk.core.AdUnitGroup
import tech.jalvalor.core_sdk.core.Bounds
import tech.jalvalor.core_sdk.core.Placement2

internal object ConfigSerializer5 : GeneratedSerializer<AdUnitGroup> {
    /**
     * The order of addElement sets the indices 0 to 6. The true flag marks each element optional,
     * so input may leave any of them out.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.d3", this, 7).apply {
            addElement("a", true)
            addElement("b", true)
            addElement("c", true)
            addElement("d", true)
            addElement("e", true)
            addElement("f", true)
            addElement("g", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Index 6 uses AdUnitGroup's own child serializer for the Segment2 list, while the other
        // slots are fixed. The array position must match the descriptor index.
        val secondLevelSerializer = AdUnitGroup.childSerializers[6]
        return arrayOf(
            StringSerializer,
            QuadLongSerializer,
            TimingSerializer,
            TimingSerializer,
            DoubleSerializer,
            LongSerializer,
            secondLevelSerializer,
        )
    }

    override fun deserialize(decoder: Decoder): AdUnitGroup {
        val compositeDecoder = decoder.beginStructure(descriptor)

        // The whole child serializer array is read, but only index 6 is used below.
        val secondLevelSerializer = AdUnitGroup.childSerializers

        var fieldA: String? = null
        var fieldB: Placement2? = null
        var fieldC: Bounds? = null
        var fieldD: Bounds? = null
        // The primitive fields start at 0.0 and 0. If their elements are absent, their mask bits
        // stay clear, and the mask tells AdUnitGroup they were not read.
        var fieldE = 0.0
        var fieldF: Long = 0
        var fieldG: List<Segment2>? = null

        var loopFlag = true
        var readFieldBit = 0

        // The sequential path is taken when the decoder reports that all elements arrive in
        // descriptor order. It reads all seven, and the mask becomes 127, which is binary 1111111,
        // one bit per element.
        if (compositeDecoder.decodeSequentially()) {
            fieldA = compositeDecoder.decodeStringElement(descriptor, 0)
            fieldB = compositeDecoder.decodeSerializableElement(
                descriptor,
                1,
                QuadLongSerializer,
                null
            )
            fieldC = compositeDecoder.decodeSerializableElement(
                descriptor,
                2,
                TimingSerializer,
                null
            )
            fieldD = compositeDecoder.decodeSerializableElement(
                descriptor,
                3,
                TimingSerializer,
                null
            )
            fieldE = compositeDecoder.decodeDoubleElement(descriptor, 4)
            fieldF = compositeDecoder.decodeLongElement(descriptor, 5)
            fieldG = compositeDecoder.decodeSerializableElement(
                descriptor,
                6,
                secondLevelSerializer[6],
                null
            )
            readFieldBit = readFieldBit or 127
        } else {
            // Otherwise the loop reads indices until -1 (DECODE_DONE). Index n sets bit 1 shl n,
            // so index 0 sets 1, index 3 sets 8 and index 6 sets 64. An index outside 0 to 6
            // throws UnknownFieldException.
            while (loopFlag) {
                val idx = compositeDecoder.decodeElementIndex(descriptor)
                when (idx) {
                    -1 -> loopFlag = false
                    0 -> {
                        fieldA = compositeDecoder.decodeStringElement(descriptor, 0)
                        readFieldBit = readFieldBit or 1
                    }
                    1 -> {
                        // The previous value is passed back, so a format that repeats a key can
                        // merge into it or replace it.
                        fieldB = compositeDecoder.decodeSerializableElement(
                            descriptor,
                            1,
                            QuadLongSerializer,
                            fieldB,
                        )
                        readFieldBit = readFieldBit or 2
                    }
                    2 -> {
                        fieldC = compositeDecoder.decodeSerializableElement(
                            descriptor,
                            2,
                            TimingSerializer,
                            fieldC,
                        )
                        readFieldBit = readFieldBit or 4
                    }
                    3 -> {
                        fieldD = compositeDecoder.decodeSerializableElement(
                            descriptor,
                            3,
                            TimingSerializer,
                            fieldD,
                        )
                        readFieldBit = readFieldBit or 8
                    }
                    4 -> {
                        fieldE = compositeDecoder.decodeDoubleElement(descriptor, 4)
                        readFieldBit = readFieldBit or 16
                    }
                    5 -> {
                        fieldF = compositeDecoder.decodeLongElement(descriptor, 5)
                        readFieldBit = readFieldBit or 32
                    }
                    6 -> {
                        fieldG = compositeDecoder.decodeSerializableElement(
                            descriptor,
                            6,
                            secondLevelSerializer[6],
                            fieldG,
                        )
                        readFieldBit = readFieldBit or 64
                    }
                    else -> throw UnknownFieldException(idx)
                }
            }
        }
        // endStructure must follow the last element so that the decoder can close the object.
        compositeDecoder.endStructure(descriptor)
        return AdUnitGroup(readFieldBit, fieldA, fieldB, fieldC, fieldD, fieldE, fieldF, fieldG, null)
    }

    override fun serialize(encoder: Encoder, value: AdUnitGroup) {
        val compositeOutput: CompositeEncoder = encoder.beginStructure(descriptor)
        AdUnitGroup.writeSelfCoreSdkRelease(value, compositeOutput, descriptor)
        compositeOutput.endStructure(descriptor)
    }
}
