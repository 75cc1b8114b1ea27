/*
 * Reads and writes AdConfig2 objects as 42-element structures through the kotlinx.serialization
 * Encoder and Decoder interfaces. The descriptor fixes each element's name and index.
 * `childSerializers` gives one serializer per index, and `deserialize` decodes each index with the
 * matching primitive call or list serializer, so these three must stay in the same order. While
 * decoding, two Int bit masks record which elements were read. Both masks go to the AdConfig2
 * constructor ahead of the 42 values. Writing is handed to AdConfig2's `write$Self` between
 * `beginStructure` and `endStructure`.
 */
package serializers

import Ae.UnknownFieldException
import Ee.BooleanSerializer
import Ee.DoubleSerializer
import Ee.GeneratedSerializer
import Ee.IntSerializer
import Ee.LongSerializer
import Ee.StringSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.AdConfig2

internal object AdConfig2Serializer : GeneratedSerializer<AdConfig2> {
    /**
     * Each element's index comes from the order of these `addElement` calls: "a" is 0 and "aq" is
     * 41. The same index is used by `childSerializers`, by every decode call, by the mask bits and
     * by the constructor argument order. Adding, removing or reordering a name here shifts all of
     * them.
     */
    val DESCRIPTOR: PluginGeneratedSerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.g2", this, 42).also {
        // Every element is marked optional, so a format may leave any of them out. An element that
        // is left out keeps its initial value in `deserialize`, and its mask bit stays clear.
        val isOptional = true
        it.addElement("a", isOptional)
        it.addElement("b", isOptional)
        it.addElement("c", isOptional)
        it.addElement("d", isOptional)
        it.addElement("e", isOptional)
        it.addElement("f", isOptional)
        it.addElement("g", isOptional)
        it.addElement("h", isOptional)
        it.addElement("i", isOptional)
        it.addElement("j", isOptional)
        it.addElement("k", isOptional)
        it.addElement("l", isOptional)
        it.addElement("m", isOptional)
        it.addElement("n", isOptional)
        it.addElement("o", isOptional)
        it.addElement("p", isOptional)
        it.addElement("q", isOptional)
        it.addElement("r", isOptional)
        it.addElement("s", isOptional)
        it.addElement("t", isOptional)
        it.addElement("u", isOptional)
        it.addElement("v", isOptional)
        it.addElement("w", isOptional)
        it.addElement("x", isOptional)
        it.addElement("z", isOptional)
        it.addElement("aa", isOptional)
        it.addElement("ab", isOptional)
        it.addElement("ac", isOptional)
        it.addElement("ad", isOptional)
        it.addElement("ae", isOptional)
        it.addElement("af", isOptional)
        it.addElement("ag", isOptional)
        it.addElement("ah", isOptional)
        it.addElement("ai", isOptional)
        it.addElement("aj", isOptional)
        it.addElement("ak", isOptional)
        it.addElement("al", isOptional)
        it.addElement("am", isOptional)
        it.addElement("an", isOptional)
        it.addElement("ao", isOptional)
        it.addElement("ap", isOptional)
        it.addElement("aq", isOptional)
    }

    /**
     * Always returns the single DESCRIPTOR instance built above.
     */
    public override val descriptor: SerialDescriptor
        get() = DESCRIPTOR

    /**
     * Array position equals element index. Indices 7, 8, 16, 36 and 37 are list elements and use
     * the serializers AdConfig2 supplies. Every other index uses the primitive serializer that
     * matches its decode call below, for example index 41 with LongSerializer and
     * `decodeLongElement`.
     */
    public override fun childSerializers(): Array<KSerializer<*>> {
        // This class-supplied array is indexed by element index, and only entries 7, 8, 16, 36 and
        // 37 are read from it.
        val childSerializers = AdConfig2.`$childSerializers`
        return arrayOf(
            StringSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            DoubleSerializer,
            DoubleSerializer,
            childSerializers[7],
            childSerializers[8],
            IntSerializer,
            IntSerializer,
            IntSerializer,
            IntSerializer,
            StringSerializer,
            IntSerializer,
            IntSerializer,
            childSerializers[16],
            IntSerializer,
            IntSerializer,
            IntSerializer,
            BooleanSerializer,
            IntSerializer,
            BooleanSerializer,
            StringSerializer,
            IntSerializer,
            DoubleSerializer,
            DoubleSerializer,
            DoubleSerializer,
            DoubleSerializer,
            DoubleSerializer,
            StringSerializer,
            IntSerializer,
            StringSerializer,
            IntSerializer,
            StringSerializer,
            IntSerializer,
            childSerializers[36],
            childSerializers[37],
            StringSerializer,
            IntSerializer,
            StringSerializer,
            LongSerializer
        )
    }

    public override fun deserialize(decoder: Decoder): AdConfig2 {
        val descriptor = descriptor
        // Every element read goes through this composite decoder, which must be closed with
        // `endStructure` before the object is built.
        val beginStructure = decoder.beginStructure(descriptor)
        // Fetched once so that both decoding branches use the same list serializers as
        // `childSerializers`.
        val childSerializers = AdConfig2.`$childSerializers`
        // Bit masks of the elements read: one for elements 0-31, one for elements 32-41
        var lowMask = 0
        // Only the low 10 bits of highMask are used, because elements 32 to 41 make up 42 − 32 =
        // 10 elements.
        var highMask = 0
        // These starting values are what the constructor receives for any element that never
        // arrives: null for strings and lists, 0 or 0L for numbers, 0.0 for doubles and false for
        // booleans.
        var element0: String? = null
        var element1: String? = null
        var element2: String? = null
        var element3: String? = null
        var element4: String? = null
        var element5 = 0.0
        var element6 = 0.0
        var element7: List<*>? = null
        var element8: List<*>? = null
        var element9 = 0
        var element10 = 0
        var element11 = 0
        var element12 = 0
        var element13: String? = null
        var element14 = 0
        var element15 = 0
        var element16: List<*>? = null
        var element17 = 0
        var element18 = 0
        var element19 = 0
        var element20 = false
        var element21 = 0
        var element22 = false
        var element23: String? = null
        var element24 = 0
        var element25 = 0.0
        var element26 = 0.0
        var element27 = 0.0
        var element28 = 0.0
        var element29 = 0.0
        var element30: String? = null
        var element31 = 0
        var element32: String? = null
        var element33 = 0
        var element34: String? = null
        var element35 = 0
        var element36: List<*>? = null
        var element37: List<*>? = null
        var element38: String? = null
        var element39 = 0
        var element40: String? = null
        var element41 = 0L
        // In sequential mode the decoder delivers every element in index order. Each one is
        // therefore read by its fixed index without asking `decodeElementIndex`, and the call
        // order must match the descriptor exactly.
        if (beginStructure.decodeSequentially()) {
            element0 = beginStructure.decodeStringElement(descriptor, 0)
            element1 = beginStructure.decodeStringElement(descriptor, 1)
            element2 = beginStructure.decodeStringElement(descriptor, 2)
            element3 = beginStructure.decodeStringElement(descriptor, 3)
            element4 = beginStructure.decodeStringElement(descriptor, 4)
            element5 = beginStructure.decodeDoubleElement(descriptor, 5)
            element6 = beginStructure.decodeDoubleElement(descriptor, 6)
            // The previous value is null because in this mode each element is read exactly once.
            element7 = beginStructure.decodeSerializableElement(descriptor, 7, childSerializers[7], null) as List<*>?
            element8 = beginStructure.decodeSerializableElement(descriptor, 8, childSerializers[8], null) as List<*>?
            element9 = beginStructure.decodeIntElement(descriptor, 9)
            element10 = beginStructure.decodeIntElement(descriptor, 10)
            element11 = beginStructure.decodeIntElement(descriptor, 11)
            element12 = beginStructure.decodeIntElement(descriptor, 12)
            element13 = beginStructure.decodeStringElement(descriptor, 13)
            element14 = beginStructure.decodeIntElement(descriptor, 14)
            element15 = beginStructure.decodeIntElement(descriptor, 15)
            element16 = beginStructure.decodeSerializableElement(descriptor, 16, childSerializers[16], null) as List<*>?
            element17 = beginStructure.decodeIntElement(descriptor, 17)
            element18 = beginStructure.decodeIntElement(descriptor, 18)
            element19 = beginStructure.decodeIntElement(descriptor, 19)
            element20 = beginStructure.decodeBooleanElement(descriptor, 20)
            element21 = beginStructure.decodeIntElement(descriptor, 21)
            element22 = beginStructure.decodeBooleanElement(descriptor, 22)
            element23 = beginStructure.decodeStringElement(descriptor, 23)
            element24 = beginStructure.decodeIntElement(descriptor, 24)
            element25 = beginStructure.decodeDoubleElement(descriptor, 25)
            element26 = beginStructure.decodeDoubleElement(descriptor, 26)
            element27 = beginStructure.decodeDoubleElement(descriptor, 27)
            element28 = beginStructure.decodeDoubleElement(descriptor, 28)
            element29 = beginStructure.decodeDoubleElement(descriptor, 29)
            element30 = beginStructure.decodeStringElement(descriptor, 30)
            element31 = beginStructure.decodeIntElement(descriptor, 31)
            element32 = beginStructure.decodeStringElement(descriptor, 32)
            element33 = beginStructure.decodeIntElement(descriptor, 33)
            element34 = beginStructure.decodeStringElement(descriptor, 34)
            element35 = beginStructure.decodeIntElement(descriptor, 35)
            element36 = beginStructure.decodeSerializableElement(descriptor, 36, childSerializers[36], null) as List<*>?
            element37 = beginStructure.decodeSerializableElement(descriptor, 37, childSerializers[37], null) as List<*>?
            element38 = beginStructure.decodeStringElement(descriptor, 38)
            element39 = beginStructure.decodeIntElement(descriptor, 39)
            element40 = beginStructure.decodeStringElement(descriptor, 40)
            element41 = beginStructure.decodeLongElement(descriptor, 41)
            // 1023 is 2^10 − 1, which sets the bits for all ten elements 32 to 41. A lowMask of −1
            // sets all 32 bits, one for each of elements 0 to 31.
            highMask = 1023
            lowMask = -1
        } else {
            // Otherwise the decoder reports element indices in whatever order the input has them.
            // The loop ends when it returns −1, the kotlinx "decoding done" value.
            while (true) {
                val decodeElementIndex = beginStructure.decodeElementIndex(descriptor)
                if (decodeElementIndex == -1) {
                    break
                }
                // Element n sets bit n of lowMask when n is below 32, and bit n − 32 of highMask
                // otherwise. For example, element 5 sets 32 = 1 shl 5. A repeated element
                // overwrites its value and sets the same bit again.
                when (decodeElementIndex) {
                    0 -> {
                        element0 = beginStructure.decodeStringElement(descriptor, 0)
                        lowMask = lowMask or 1
                    }
                    1 -> {
                        element1 = beginStructure.decodeStringElement(descriptor, 1)
                        lowMask = lowMask or 2
                    }
                    2 -> {
                        element2 = beginStructure.decodeStringElement(descriptor, 2)
                        lowMask = lowMask or 4
                    }
                    3 -> {
                        element3 = beginStructure.decodeStringElement(descriptor, 3)
                        lowMask = lowMask or 8
                    }
                    4 -> {
                        element4 = beginStructure.decodeStringElement(descriptor, 4)
                        lowMask = lowMask or 16
                    }
                    5 -> {
                        element5 = beginStructure.decodeDoubleElement(descriptor, 5)
                        lowMask = lowMask or 32
                    }
                    6 -> {
                        element6 = beginStructure.decodeDoubleElement(descriptor, 6)
                        lowMask = lowMask or 64
                    }
                    7 -> {
                        // The list read so far is passed as the previous value, so the decoder
                        // receives the earlier result if this element appears more than once.
                        element7 = beginStructure.decodeSerializableElement(descriptor, 7, childSerializers[7], element7) as List<*>?
                        lowMask = lowMask or 128
                    }
                    8 -> {
                        element8 = beginStructure.decodeSerializableElement(descriptor, 8, childSerializers[8], element8) as List<*>?
                        lowMask = lowMask or 256
                    }
                    9 -> {
                        element9 = beginStructure.decodeIntElement(descriptor, 9)
                        lowMask = lowMask or 512
                    }
                    10 -> {
                        element10 = beginStructure.decodeIntElement(descriptor, 10)
                        lowMask = lowMask or 1024
                    }
                    11 -> {
                        element11 = beginStructure.decodeIntElement(descriptor, 11)
                        lowMask = lowMask or 2048
                    }
                    12 -> {
                        element12 = beginStructure.decodeIntElement(descriptor, 12)
                        lowMask = lowMask or 4096
                    }
                    13 -> {
                        element13 = beginStructure.decodeStringElement(descriptor, 13)
                        lowMask = lowMask or 8192
                    }
                    14 -> {
                        element14 = beginStructure.decodeIntElement(descriptor, 14)
                        lowMask = lowMask or 16384
                    }
                    15 -> {
                        element15 = beginStructure.decodeIntElement(descriptor, 15)
                        lowMask = lowMask or 32768
                    }
                    16 -> {
                        element16 = beginStructure.decodeSerializableElement(descriptor, 16, childSerializers[16], element16) as List<*>?
                        lowMask = lowMask or 65536
                    }
                    17 -> {
                        element17 = beginStructure.decodeIntElement(descriptor, 17)
                        lowMask = lowMask or 131072
                    }
                    18 -> {
                        element18 = beginStructure.decodeIntElement(descriptor, 18)
                        lowMask = lowMask or 262144
                    }
                    19 -> {
                        element19 = beginStructure.decodeIntElement(descriptor, 19)
                        lowMask = lowMask or 524288
                    }
                    20 -> {
                        element20 = beginStructure.decodeBooleanElement(descriptor, 20)
                        lowMask = lowMask or 1048576
                    }
                    21 -> {
                        element21 = beginStructure.decodeIntElement(descriptor, 21)
                        lowMask = lowMask or 2097152
                    }
                    22 -> {
                        element22 = beginStructure.decodeBooleanElement(descriptor, 22)
                        lowMask = lowMask or 4194304
                    }
                    23 -> {
                        element23 = beginStructure.decodeStringElement(descriptor, 23)
                        lowMask = lowMask or 8388608
                    }
                    24 -> {
                        element24 = beginStructure.decodeIntElement(descriptor, 24)
                        lowMask = lowMask or 16777216
                    }
                    25 -> {
                        element25 = beginStructure.decodeDoubleElement(descriptor, 25)
                        lowMask = lowMask or 33554432
                    }
                    26 -> {
                        element26 = beginStructure.decodeDoubleElement(descriptor, 26)
                        lowMask = lowMask or 67108864
                    }
                    27 -> {
                        element27 = beginStructure.decodeDoubleElement(descriptor, 27)
                        lowMask = lowMask or 134217728
                    }
                    28 -> {
                        element28 = beginStructure.decodeDoubleElement(descriptor, 28)
                        lowMask = lowMask or 268435456
                    }
                    29 -> {
                        element29 = beginStructure.decodeDoubleElement(descriptor, 29)
                        lowMask = lowMask or 536870912
                    }
                    30 -> {
                        element30 = beginStructure.decodeStringElement(descriptor, 30)
                        lowMask = lowMask or 1073741824
                    }
                    31 -> {
                        element31 = beginStructure.decodeIntElement(descriptor, 31)
                        // Bit 31 is the sign bit, which is why Int.MIN_VALUE is used. lowMask
                        // becomes negative whenever element 31 has been read.
                        lowMask = lowMask or Int.MIN_VALUE
                    }
                    32 -> {
                        element32 = beginStructure.decodeStringElement(descriptor, 32)
                        // Element 32 starts the second mask at bit 0.
                        highMask = highMask or 1
                    }
                    33 -> {
                        element33 = beginStructure.decodeIntElement(descriptor, 33)
                        highMask = highMask or 2
                    }
                    34 -> {
                        element34 = beginStructure.decodeStringElement(descriptor, 34)
                        highMask = highMask or 4
                    }
                    35 -> {
                        element35 = beginStructure.decodeIntElement(descriptor, 35)
                        highMask = highMask or 8
                    }
                    36 -> {
                        // 36 − 32 = 4, so the bit is 1 shl 4 = 0x10.
                        element36 = beginStructure.decodeSerializableElement(descriptor, 36, childSerializers[36], element36) as List<*>?
                        highMask = highMask or 0x10
                    }
                    37 -> {
                        element37 = beginStructure.decodeSerializableElement(descriptor, 37, childSerializers[37], element37) as List<*>?
                        highMask = highMask or 0x20
                    }
                    38 -> {
                        element38 = beginStructure.decodeStringElement(descriptor, 38)
                        highMask = highMask or 0x40
                    }
                    39 -> {
                        element39 = beginStructure.decodeIntElement(descriptor, 39)
                        highMask = highMask or 0x80
                    }
                    40 -> {
                        element40 = beginStructure.decodeStringElement(descriptor, 40)
                        highMask = highMask or 0x100
                    }
                    41 -> {
                        element41 = beginStructure.decodeLongElement(descriptor, 41)
                        // Element 41 sets bit 9 (0x200), the highest bit used. With every element
                        // present the mask is 0x3FF = 1023, the same value the sequential branch
                        // sets.
                        highMask = highMask or 0x200
                    }
                    else ->
                        throw UnknownFieldException(decodeElementIndex)
                }
            }
        }
        // The structure is closed only after every element read, and before the object is
        // constructed.
        beginStructure.endStructure(descriptor)
        // The masks come first, so the constructor receives which elements were actually read. The
        // 42 values follow in index order, and absent ones carry the starting values set above.
        return AdConfig2(
            lowMask, highMask, element0, element1, element2, element3, element4, element5, element6, element7,
            element8, element9, element10, element11, element12, element13, element14, element15, element16,
            element17, element18, element19, element20, element21, element22, element23, element24, element25,
            element26, element27, element28, element29, element30, element31, element32, element33, element34,
            element35, element36, element37, element38, element39, element40, element41, null
        )
    }

    /**
     * Opens a composite encoder, lets AdConfig2's `write$Self` write the elements into it using
     * this descriptor, and then closes it. The close must come after the write.
     */
    public override fun serialize(encoder: Encoder, obj: AdConfig2) {
        val descriptor = descriptor
        val beginStructure = encoder.beginStructure(descriptor)
        AdConfig2.`write$Self`(obj, beginStructure, descriptor)
        beginStructure.endStructure(descriptor)
    }

    /**
     * Defers to the interface default. AdConfig2 is used here without type arguments, so it has no
     * type parameters to serialize.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return super.typeParametersSerializers()
    }
}
