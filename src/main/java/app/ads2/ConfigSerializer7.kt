/*
 * Reads and writes an AdCreative as a structure of twenty string elements named a through t,
 * following the kotlinx.serialization generated-serializer contract. The descriptor fixes each
 * element's name and index, and childSerializers gives a string serializer for each index.
 * deserialize either reads all twenty in index order or loops over whatever indices the decoder
 * reports. Each element read sets a bit in a mask, and the mask is passed to the AdCreative
 * constructor along with the values. serialize hands the writing of fields to AdCreative's
 * write$Self.
 */
package app.ads2

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.UnknownFieldException
import tech.jalvalor.core_sdk.core.AdCreative

object ConfigSerializer7 : GeneratedSerializer<AdCreative> {
    /**
     * Twenty elements, each marked non-optional by the false argument. Indices follow call order,
     * so a is 0 and t is 19. The count of 20 must match the number of addElement calls and the
     * size of childSerializers.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.i2", ConfigSerializer7, 20).apply {
        addElement("a", false)
        addElement("b", false)
        addElement("c", false)
        addElement("d", false)
        addElement("e", false)
        addElement("f", false)
        addElement("g", false)
        addElement("h", false)
        addElement("i", false)
        addElement("j", false)
        addElement("k", false)
        addElement("l", false)
        addElement("m", false)
        addElement("n", false)
        addElement("o", false)
        addElement("p", false)
        addElement("q", false)
        addElement("r", false)
        addElement("s", false)
        addElement("t", false)
    }
    /**
     * Entry i is the serializer for element i. All are strings, which matches the
     * decodeStringElement calls in deserialize.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return Array(20) {
            StringSerializer
        }
    }

    /**
     * Missing elements do not stop decoding. Fields that are never read stay null and keep their
     * bits clear, and nothing here rejects the result.
     */
    override fun deserialize(decoder: Decoder): AdCreative {
        val c = decoder.beginStructure(descriptor)
        var fieldA: String? = null
        var fieldB: String? = null
        var fieldC: String? = null
        var fieldD: String? = null
        var fieldE: String? = null
        var fieldF: String? = null
        var fieldG: String? = null
        var fieldH: String? = null
        var fieldI: String? = null
        var fieldJ: String? = null
        var fieldK: String? = null
        var fieldL: String? = null
        var fieldM: String? = null
        var fieldN: String? = null
        var fieldO: String? = null
        var fieldP: String? = null
        var fieldQ: String? = null
        var fieldR: String? = null
        var fieldS: String? = null
        var fieldT: String? = null
        // One bit per element index that has been read
        var seenMask = 0
        // Loop flag for the index-driven path. It is cleared when the decoder returns -1, which
        // marks the end of the structure.
        var readIndex = true

        // A decoder that decodes sequentially supplies every element in index order, so all twenty
        // are read without asking for indices.
        if (c.decodeSequentially()) {
            fieldA = c.decodeStringElement(descriptor, 0)
            fieldB = c.decodeStringElement(descriptor, 1)
            fieldC = c.decodeStringElement(descriptor, 2)
            fieldD = c.decodeStringElement(descriptor, 3)
            fieldE = c.decodeStringElement(descriptor, 4)
            fieldF = c.decodeStringElement(descriptor, 5)
            fieldG = c.decodeStringElement(descriptor, 6)
            fieldH = c.decodeStringElement(descriptor, 7)
            fieldI = c.decodeStringElement(descriptor, 8)
            fieldJ = c.decodeStringElement(descriptor, 9)
            fieldK = c.decodeStringElement(descriptor, 10)
            fieldL = c.decodeStringElement(descriptor, 11)
            fieldM = c.decodeStringElement(descriptor, 12)
            fieldN = c.decodeStringElement(descriptor, 13)
            fieldO = c.decodeStringElement(descriptor, 14)
            fieldP = c.decodeStringElement(descriptor, 15)
            fieldQ = c.decodeStringElement(descriptor, 16)
            fieldR = c.decodeStringElement(descriptor, 17)
            fieldS = c.decodeStringElement(descriptor, 18)
            fieldT = c.decodeStringElement(descriptor, 19)
            // All twenty low bits are set (2^20 - 1). This is the same mask the loop path builds
            // once every index from 0 to 19 has been read.
            seenMask = 1048575
        } else {
            // Each pass asks the decoder for the next index. Elements may arrive in any order, and
            // a repeated index overwrites the earlier value while its bit stays set.
            do {
                // Any index other than -1 or 0 to 19 throws UnknownFieldException.
                when (val index = c.decodeElementIndex(descriptor)) {
                    -1 -> readIndex = false
                    0 -> {
                        fieldA = c.decodeStringElement(descriptor, index)
                        // Element i sets bit i, worth 2^i. For example, reading indices 0, 3 and
                        // 19 gives 1 + 8 + 524288 = 524297.
                        seenMask = seenMask or 1
                    }
                    1 -> {
                        fieldB = c.decodeStringElement(descriptor, index)
                        seenMask = seenMask or 2
                    }
                    2 -> {
                        fieldC = c.decodeStringElement(descriptor, index)
                        seenMask = seenMask or 4
                    }
                    3 -> {
                        fieldD = c.decodeStringElement(descriptor, index)
                        seenMask = seenMask or 8
                    }
                    4 -> {
                        fieldE = c.decodeStringElement(descriptor, index)
                        seenMask = seenMask or 16
                    }
                    5 -> {
                        fieldF = c.decodeStringElement(descriptor, index)
                        seenMask = seenMask or 32
                    }
                    6 -> {
                        fieldG = c.decodeStringElement(descriptor, index)
                        seenMask = seenMask or 64
                    }
                    7 -> {
                        fieldH = c.decodeStringElement(descriptor, index)
                        seenMask = seenMask or 128
                    }
                    8 -> {
                        fieldI = c.decodeStringElement(descriptor, index)
                        seenMask = seenMask or 256
                    }
                    9 -> {
                        fieldJ = c.decodeStringElement(descriptor, index)
                        seenMask = seenMask or 512
                    }
                    10 -> {
                        fieldK = c.decodeStringElement(descriptor, index)
                        seenMask = seenMask or 1024
                    }
                    11 -> {
                        fieldL = c.decodeStringElement(descriptor, index)
                        seenMask = seenMask or 2048
                    }
                    12 -> {
                        fieldM = c.decodeStringElement(descriptor, index)
                        seenMask = seenMask or 4096
                    }
                    13 -> {
                        fieldN = c.decodeStringElement(descriptor, index)
                        seenMask = seenMask or 8192
                    }
                    14 -> {
                        fieldO = c.decodeStringElement(descriptor, index)
                        seenMask = seenMask or 16384
                    }
                    15 -> {
                        fieldP = c.decodeStringElement(descriptor, index)
                        seenMask = seenMask or 32768
                    }
                    16 -> {
                        fieldQ = c.decodeStringElement(descriptor, index)
                        seenMask = seenMask or 65536
                    }
                    17 -> {
                        fieldR = c.decodeStringElement(descriptor, index)
                        seenMask = seenMask or 131072
                    }
                    18 -> {
                        fieldS = c.decodeStringElement(descriptor, index)
                        seenMask = seenMask or 262144
                    }
                    19 -> {
                        fieldT = c.decodeStringElement(descriptor, index)
                        seenMask = seenMask or 524288
                    }
                    else -> throw UnknownFieldException(index)
                }
            } while (readIndex)
        }
        // Reached only after all reads finish. An exception thrown above skips this call.
        c.endStructure(descriptor)
        // The mask comes first, then the values in element order from a to t; the last argument is
        // null.
        return AdCreative(seenMask, fieldA, fieldB, fieldC, fieldD, fieldE, fieldF, fieldG, fieldH, fieldI, fieldJ, fieldK, fieldL, fieldM, fieldN, fieldO, fieldP, fieldQ, fieldR, fieldS, fieldT, null)
    }

    /**
     * Opens the structure with the same descriptor, lets AdCreative write its own elements, then
     * closes it.
     */
    override fun serialize(encoder: Encoder, value: AdCreative) {
        val c = encoder.beginStructure(descriptor)
        AdCreative.`write$Self`(value, c, descriptor)
        c.endStructure(descriptor)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return super.typeParametersSerializers()
    }
}
