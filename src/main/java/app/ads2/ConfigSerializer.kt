/*
 * Reads and writes SdkConfig through kotlinx.serialization as a structure of 22 optional elements
 * named by single letters. The descriptor fixes each element's index, childSerializers gives the
 * serializer for each index, and deserialize reads by those same indices, so all three must keep
 * the same order. Decoding gathers values into locals and records in a bit mask which indices
 * appeared, then builds SdkConfig from the mask and the values. Encoding is handed to SdkConfig's
 * write$Self between beginStructure and endStructure.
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

import tech.jalvalor.core_sdk.core.SdkConfig

// Serializer for SdkConfig
object ConfigSerializer : GeneratedSerializer<SdkConfig> {

    /**
     * The true passed to each addElement marks that element optional, so input that omits it does
     * not fail decoding. The count given to the constructor must equal the number of addElement
     * calls.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.g3", this, 22).also {
        it.addElement("a", true)
        it.addElement("b", true)
        it.addElement("c", true)
        it.addElement("d", true)
        it.addElement("e", true)
        it.addElement("f", true)
        it.addElement("g", true)
        it.addElement("h", true)
        it.addElement("i", true)
        it.addElement("j", true)
        it.addElement("k", true)
        it.addElement("l", true)
        it.addElement("m", true)
        it.addElement("n", true)
        it.addElement("o", true)
        it.addElement("p", true)
        it.addElement("r", true)
        it.addElement("s", true)
        it.addElement("t", true)
        it.addElement("u", true)
        it.addElement("v", true)
        it.addElement("w", true)
    }

    /**
     * Indices 1, 3 and 20 take their serializers from SdkConfig.$childSerializers, the same
     * entries deserialize casts to list serializers. Every other index uses a built-in Boolean,
     * Long, Double, Int or String serializer matching the type of its local in deserialize.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val serializers = SdkConfig.`$childSerializers`
        return arrayOf(
            Boolean.serializer(),
            serializers[1],
            Long.serializer(),
            serializers[3],
            Long.serializer(),
            Boolean.serializer(),
            Boolean.serializer(),
            Double.serializer(),
            Int.serializer(),
            String.serializer(),
            Int.serializer(),
            Int.serializer(),
            Boolean.serializer(),
            Int.serializer(),
            Boolean.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            Int.serializer(),
            Double.serializer(),
            serializers[20],
            Boolean.serializer()
        )
    }

    /**
     * The cast of KSerializer<*> entries to KSerializer<List<Any>?> cannot be checked at runtime,
     * hence the suppression.
     */
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): SdkConfig {
        // Shadowing the parameter with the CompositeDecoder makes every read below go through the
        // opened structure, which endStructure closes at the end.
        val decoder = decoder.beginStructure(descriptor)
        val serializers = SdkConfig.`$childSerializers`

        // Bit mask of the elements that were present in the input
        var seen = 0
        // Each local starts at a default (false, 0, 0.0, empty string or null) and keeps it when
        // its element is absent from the input.
        var enabled = false
        var segment: List<Any>? = null
        var lastSync = 0L
        var floor: List<Any>? = null
        var cacheMax = 0L
        var appOpen = false
        var banner = false
        var gmaVer = 0.0
        var clicks = 0
        var unity = ""
        var dedupe = 0
        var logPer = 0
        var topBid = false
        var batch = 0
        var instlTally = false
        var recon = ""
        var schema = ""
        var demand = ""
        var port = 0
        var capFloor = 0.0
        var format: List<Any>? = null
        var ctaToast = false

        // decodeSequentially is true only for formats that promise every element in index order.
        // This path therefore reads all 22 without asking for indices and passes null as the
        // previous value of the list elements. It then sets seen to 4194303, which is 2^22 − 1,
        // the mask with bits 0 to 21 all set.
        if (decoder.decodeSequentially()) {
            enabled = decoder.decodeBooleanElement(descriptor, 0)
            segment = decoder.decodeSerializableElement(descriptor, 1, serializers[1] as KSerializer<List<Any>?>, null)
            lastSync = decoder.decodeLongElement(descriptor, 2)
            floor = decoder.decodeSerializableElement(descriptor, 3, serializers[3] as KSerializer<List<Any>?>, null)
            cacheMax = decoder.decodeLongElement(descriptor, 4)
            appOpen = decoder.decodeBooleanElement(descriptor, 5)
            banner = decoder.decodeBooleanElement(descriptor, 6)
            gmaVer = decoder.decodeDoubleElement(descriptor, 7)
            clicks = decoder.decodeIntElement(descriptor, 8)
            unity = decoder.decodeStringElement(descriptor, 9)
            dedupe = decoder.decodeIntElement(descriptor, 10)
            logPer = decoder.decodeIntElement(descriptor, 11)
            topBid = decoder.decodeBooleanElement(descriptor, 12)
            batch = decoder.decodeIntElement(descriptor, 13)
            instlTally = decoder.decodeBooleanElement(descriptor, 14)
            recon = decoder.decodeStringElement(descriptor, 15)
            schema = decoder.decodeStringElement(descriptor, 16)
            demand = decoder.decodeStringElement(descriptor, 17)
            port = decoder.decodeIntElement(descriptor, 18)
            capFloor = decoder.decodeDoubleElement(descriptor, 19)
            format = decoder.decodeSerializableElement(descriptor, 20, serializers[20] as KSerializer<List<Any>?>, null)
            ctaToast = decoder.decodeBooleanElement(descriptor, 21)
            // All 22 elements present
            seen = 4194303
        } else {
            // Otherwise elements arrive in any order and only when present. decodeElementIndex
            // yields each index until DECODE_DONE, and any index outside 0 to 21 throws
            // UnknownFieldException.
            loop@ while (true) {
                val index = decoder.decodeElementIndex(descriptor)
                when (index) {
                    // Breaking here skips the mask update, so DECODE_DONE never becomes a shift
                    // count.
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> enabled = decoder.decodeBooleanElement(
                        descriptor,
                        0
                    )

                    // Passing the current segment as the previous value hands the earlier list to
                    // the serializer if the key repeats. floor and format are read the same way.
                    1 -> segment = decoder.decodeSerializableElement(
                        descriptor,
                        1,
                        serializers[1] as KSerializer<List<Any>?>,
                        segment
                    )

                    2 -> lastSync = decoder.decodeLongElement(
                        descriptor,
                        2
                    )

                    3 -> floor = decoder.decodeSerializableElement(
                        descriptor,
                        3,
                        serializers[3] as KSerializer<List<Any>?>,
                        floor
                    )

                    4 -> cacheMax = decoder.decodeLongElement(
                        descriptor,
                        4
                    )

                    5 -> appOpen = decoder.decodeBooleanElement(
                        descriptor,
                        5
                    )

                    6 -> banner = decoder.decodeBooleanElement(
                        descriptor,
                        6
                    )

                    7 -> gmaVer = decoder.decodeDoubleElement(
                        descriptor,
                        7
                    )

                    8 -> clicks = decoder.decodeIntElement(
                        descriptor,
                        8
                    )

                    9 -> unity = decoder.decodeStringElement(
                        descriptor,
                        9
                    )

                    10 -> dedupe = decoder.decodeIntElement(
                        descriptor,
                        10
                    )

                    11 -> logPer = decoder.decodeIntElement(
                        descriptor,
                        11
                    )

                    12 -> topBid = decoder.decodeBooleanElement(
                        descriptor,
                        12
                    )

                    13 -> batch = decoder.decodeIntElement(
                        descriptor,
                        13
                    )

                    14 -> instlTally = decoder.decodeBooleanElement(
                        descriptor,
                        14
                    )

                    15 -> recon = decoder.decodeStringElement(
                        descriptor,
                        15
                    )

                    16 -> schema = decoder.decodeStringElement(
                        descriptor,
                        16
                    )

                    17 -> demand = decoder.decodeStringElement(
                        descriptor,
                        17
                    )

                    18 -> port = decoder.decodeIntElement(
                        descriptor,
                        18
                    )

                    19 -> capFloor = decoder.decodeDoubleElement(
                        descriptor,
                        19
                    )

                    20 -> format = decoder.decodeSerializableElement(
                        descriptor,
                        20,
                        serializers[20] as KSerializer<List<Any>?>,
                        format
                    )

                    21 -> ctaToast = decoder.decodeBooleanElement(
                        descriptor,
                        21
                    )

                    else -> throw UnknownFieldException(index)
                }
                // Marks the index as present. For example, input holding only elements 0 and 9
                // ends with seen = 1 | 512 = 513. Indices reach at most 21, so the shift stays
                // inside an Int.
                seen = seen or (1 shl index)
            }
        }

        // Must follow the last element read so the format can finish the structure. It runs only
        // when nothing above threw.
        decoder.endStructure(descriptor)
        // The mask goes first, then the 22 values in index order, then null as the final argument.
        return SdkConfig(
            seen,
            enabled,
            segment,
            lastSync,
            floor,
            cacheMax,
            appOpen,
            banner,
            gmaVer,
            clicks,
            unity,
            dedupe,
            logPer,
            topBid,
            batch,
            instlTally,
            recon,
            schema,
            demand,
            port,
            capFloor,
            format,
            ctaToast,
            null
        )
    }

    /**
     * Writing is done entirely by SdkConfig.write$Self, which receives the opened composite
     * encoder. beginStructure and endStructure must wrap it in this order.
     */
    override fun serialize(encoder: Encoder, value: SdkConfig) {
        val encoder = encoder.beginStructure(descriptor)
        SdkConfig.`write$Self`(value, encoder, descriptor)
        encoder.endStructure(descriptor)
    }
}
