/*
 * Converts SdkConfig3 to and from any kotlinx.serialization format through a KSerializer object
 * with a 40-element descriptor. The descriptor fixes the element indices. childSerializers and
 * both branches of deserialize treat element 10 as a list read through
 * SdkConfig3.childSerializers[10], and every other element as a String. deserialize either reads
 * all 40 elements in index order or loops over the indices the decoder reports, recording each one
 * in two bit masks, then passes the values and masks to SdkConfig3's constructor. serialize only
 * opens and closes the structure and leaves the element writing to SdkConfig3.writeSelf, so that
 * method must use the indices this descriptor declares.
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
import kotlinx.serialization.internal.StringSerializer
import tech.jalvalor.core_sdk.core.SdkConfig3

/**
 * Being an object, one instance and its descriptor are shared by every caller, and it keeps no
 * other state, so encode and decode calls don't affect each other.
 */
object ConfigSerializer4 : GeneratedSerializer<SdkConfig3> {
    /**
     * Declares 40 elements under the serial name given as the first argument. The position of each
     * addElement call, not its name, sets the element index that decodeStringElement and the masks
     * use. Every element is registered with isOptional false.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.o2", this, 40).apply {
            // Index 0 carries serial name "1" and index 1 carries "3". Names and indices differ,
            // so formats that write names as keys use these strings while the code below works
            // only with indices. Inserting or reordering a line here shifts every later index.
            addElement("1", false)
            addElement("3", false)
            addElement("4", false)
            addElement("5", false)
            addElement("6", false)
            addElement("7", false)
            addElement("8", false)
            addElement("9", false)
            addElement("10", false)
            addElement("11", false)
            addElement("12", false)
            addElement("13", false)
            addElement("14", false)
            addElement("15", false)
            addElement("16", false)
            addElement("17", false)
            addElement("18", false)
            addElement("19", false)
            addElement("20", false)
            addElement("21", false)
            addElement("22", false)
            addElement("23", false)
            // Up to index 21 the name is the index plus two. From here on it is the index plus
            // three: index 22 is named "25" and index 39 is named "42".
            addElement("25", false)
            addElement("26", false)
            addElement("27", false)
            addElement("28", false)
            addElement("29", false)
            addElement("30", false)
            addElement("31", false)
            addElement("32", false)
            addElement("33", false)
            addElement("34", false)
            addElement("35", false)
            addElement("36", false)
            addElement("37", false)
            addElement("38", false)
            addElement("39", false)
            addElement("40", false)
            addElement("41", false)
            addElement("42", false)
        }

    /**
     * Lists one serializer per element in index order. Position 10 comes from
     * SdkConfig3.childSerializers and matches the list decoded at index 10, and the other 39 are
     * StringSerializer. Length and order must match the descriptor's 40 elements.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer, StringSerializer, StringSerializer, StringSerializer,
        StringSerializer, StringSerializer, StringSerializer, StringSerializer,
        StringSerializer, StringSerializer, SdkConfig3.childSerializers[10],
        StringSerializer, StringSerializer, StringSerializer, StringSerializer,
        StringSerializer, StringSerializer, StringSerializer, StringSerializer,
        StringSerializer, StringSerializer, StringSerializer, StringSerializer,
        StringSerializer, StringSerializer, StringSerializer, StringSerializer,
        StringSerializer, StringSerializer, StringSerializer, StringSerializer,
        StringSerializer, StringSerializer, StringSerializer, StringSerializer,
        StringSerializer, StringSerializer, StringSerializer, StringSerializer,
        StringSerializer,
    )

    /**
     * Decodes one SdkConfig3. Every element starts as null and its mask bit as 0, and a value and
     * bit are filled in only when the decoder delivers that index. An element absent from the
     * input therefore reaches the constructor as null with a clear bit.
     */
    override fun deserialize(decoder: Decoder): SdkConfig3 {
        val serialDescriptor: SerialDescriptor = descriptor
        val compositeDecoder: CompositeDecoder = decoder.beginStructure(serialDescriptor)
        // Element 10 is decoded with SdkConfig3.childSerializers[10], the same serializer
        // childSerializers() reports at that index.
        val serializers: Array<KSerializer<*>> = SdkConfig3.childSerializers
        // Bit masks of the elements seen: elements 0..31 and 32..39
        var seen0 = 0
        // Only the low 8 bits of seen1 are used, one per index from 32 to 39, so a fully populated
        // input gives seen1 = 255.
        var seen1 = 0
        var element1: String? = null
        var element3: String? = null
        var element4: String? = null
        var element5: String? = null
        var element6: String? = null
        var element7: String? = null
        var element8: String? = null
        var element9: String? = null
        var element10: String? = null
        var element11: String? = null
        // Holds index 10, the only element that is not a String.
        var list: List<String>? = null
        var element13: String? = null
        var element14: String? = null
        var element15: String? = null
        var element16: String? = null
        var element17: String? = null
        var element18: String? = null
        var element19: String? = null
        var element20: String? = null
        var element21: String? = null
        var element22: String? = null
        var element23: String? = null
        var element25: String? = null
        var element26: String? = null
        var element27: String? = null
        var element28: String? = null
        var element29: String? = null
        var element30: String? = null
        var element31: String? = null
        var element32: String? = null
        var element33: String? = null
        var element34: String? = null
        var element35: String? = null
        var element36: String? = null
        var element37: String? = null
        var element38: String? = null
        var element39: String? = null
        var element40: String? = null
        var element41: String? = null
        var element42: String? = null
        // When the decoder reports that elements come in declaration order with none skipped, all
        // 40 are read directly by index without asking for indices. Both masks are then set to
        // all-present.
        if (compositeDecoder.decodeSequentially()) {
            element1 = compositeDecoder.decodeStringElement(serialDescriptor, 0)
            element3 = compositeDecoder.decodeStringElement(serialDescriptor, 1)
            element4 = compositeDecoder.decodeStringElement(serialDescriptor, 2)
            element5 = compositeDecoder.decodeStringElement(serialDescriptor, 3)
            element6 = compositeDecoder.decodeStringElement(serialDescriptor, 4)
            element7 = compositeDecoder.decodeStringElement(serialDescriptor, 5)
            element8 = compositeDecoder.decodeStringElement(serialDescriptor, 6)
            element9 = compositeDecoder.decodeStringElement(serialDescriptor, 7)
            element10 = compositeDecoder.decodeStringElement(serialDescriptor, 8)
            element11 = compositeDecoder.decodeStringElement(serialDescriptor, 9)
            // Nothing has been read for this element yet in this branch, so the previous value
            // passed is null.
            list = compositeDecoder.decodeSerializableElement(
                serialDescriptor, 10, serializers[10] as KSerializer<*>, null
            ) as List<String>?
            element13 = compositeDecoder.decodeStringElement(serialDescriptor, 11)
            element14 = compositeDecoder.decodeStringElement(serialDescriptor, 12)
            element15 = compositeDecoder.decodeStringElement(serialDescriptor, 13)
            element16 = compositeDecoder.decodeStringElement(serialDescriptor, 14)
            element17 = compositeDecoder.decodeStringElement(serialDescriptor, 15)
            element18 = compositeDecoder.decodeStringElement(serialDescriptor, 16)
            element19 = compositeDecoder.decodeStringElement(serialDescriptor, 17)
            element20 = compositeDecoder.decodeStringElement(serialDescriptor, 18)
            element21 = compositeDecoder.decodeStringElement(serialDescriptor, 19)
            element22 = compositeDecoder.decodeStringElement(serialDescriptor, 20)
            element23 = compositeDecoder.decodeStringElement(serialDescriptor, 21)
            element25 = compositeDecoder.decodeStringElement(serialDescriptor, 22)
            element26 = compositeDecoder.decodeStringElement(serialDescriptor, 23)
            element27 = compositeDecoder.decodeStringElement(serialDescriptor, 24)
            element28 = compositeDecoder.decodeStringElement(serialDescriptor, 25)
            element29 = compositeDecoder.decodeStringElement(serialDescriptor, 26)
            element30 = compositeDecoder.decodeStringElement(serialDescriptor, 27)
            element31 = compositeDecoder.decodeStringElement(serialDescriptor, 28)
            element32 = compositeDecoder.decodeStringElement(serialDescriptor, 29)
            element33 = compositeDecoder.decodeStringElement(serialDescriptor, 30)
            element34 = compositeDecoder.decodeStringElement(serialDescriptor, 31)
            element35 = compositeDecoder.decodeStringElement(serialDescriptor, 32)
            element36 = compositeDecoder.decodeStringElement(serialDescriptor, 33)
            element37 = compositeDecoder.decodeStringElement(serialDescriptor, 34)
            element38 = compositeDecoder.decodeStringElement(serialDescriptor, 35)
            element39 = compositeDecoder.decodeStringElement(serialDescriptor, 36)
            element40 = compositeDecoder.decodeStringElement(serialDescriptor, 37)
            element41 = compositeDecoder.decodeStringElement(serialDescriptor, 38)
            element42 = compositeDecoder.decodeStringElement(serialDescriptor, 39)
            // 255 is binary 11111111, marking indices 32 through 39 as present.
            seen1 = 255
            // -1 has all 32 bits set, marking indices 0 through 31 as present.
            seen0 = -1
        } else {
            // Asks the decoder for the next index until it reports the end. Elements may arrive in
            // any order and each one read sets its bit, so the masks end up listing exactly the
            // indices that appeared. A repeated String index overwrites the earlier value.
            while (true) {
                val index = compositeDecoder.decodeElementIndex(serialDescriptor)
                // -1 is CompositeDecoder.DECODE_DONE and ends the loop. Any other value outside
                // 0..39, CompositeDecoder.UNKNOWN_NAME included, falls to the else branch and
                // throws UnknownFieldException.
                when (index) {
                    -1 -> break
                    0 -> {
                        element1 = compositeDecoder.decodeStringElement(serialDescriptor, 0)
                        // For indices below 32, each branch sets bit (1 shl index) in seen0: index
                        // 0 gives 1 and index 5 gives 32.
                        seen0 = seen0 or 1
                    }
                    1 -> {
                        element3 = compositeDecoder.decodeStringElement(serialDescriptor, 1)
                        seen0 = seen0 or 2
                    }
                    2 -> {
                        element4 = compositeDecoder.decodeStringElement(serialDescriptor, 2)
                        seen0 = seen0 or 4
                    }
                    3 -> {
                        element5 = compositeDecoder.decodeStringElement(serialDescriptor, 3)
                        seen0 = seen0 or 8
                    }
                    4 -> {
                        element6 = compositeDecoder.decodeStringElement(serialDescriptor, 4)
                        seen0 = seen0 or 16
                    }
                    5 -> {
                        element7 = compositeDecoder.decodeStringElement(serialDescriptor, 5)
                        seen0 = seen0 or 32
                    }
                    6 -> {
                        element8 = compositeDecoder.decodeStringElement(serialDescriptor, 6)
                        seen0 = seen0 or 64
                    }
                    7 -> {
                        element9 = compositeDecoder.decodeStringElement(serialDescriptor, 7)
                        seen0 = seen0 or 128
                    }
                    8 -> {
                        element10 = compositeDecoder.decodeStringElement(serialDescriptor, 8)
                        seen0 = seen0 or 256
                    }
                    9 -> {
                        element11 = compositeDecoder.decodeStringElement(serialDescriptor, 9)
                        seen0 = seen0 or 512
                    }
                    10 -> {
                        // The list read so far is passed as the previous value. If index 10
                        // appears more than once, the list serializer receives the earlier result
                        // instead of null.
                        list = compositeDecoder.decodeSerializableElement(
                            serialDescriptor, 10, serializers[10] as KSerializer<*>, list
                        ) as List<String>?
                        seen0 = seen0 or 1024
                    }
                    11 -> {
                        element13 = compositeDecoder.decodeStringElement(serialDescriptor, 11)
                        seen0 = seen0 or 2048
                    }
                    12 -> {
                        element14 = compositeDecoder.decodeStringElement(serialDescriptor, 12)
                        seen0 = seen0 or 4096
                    }
                    13 -> {
                        element15 = compositeDecoder.decodeStringElement(serialDescriptor, 13)
                        // Index 13 gives 1 shl 13 = 8192.
                        seen0 = seen0 or 8192
                    }
                    14 -> {
                        element16 = compositeDecoder.decodeStringElement(serialDescriptor, 14)
                        seen0 = seen0 or 16384
                    }
                    15 -> {
                        element17 = compositeDecoder.decodeStringElement(serialDescriptor, 15)
                        seen0 = seen0 or 32768
                    }
                    16 -> {
                        element18 = compositeDecoder.decodeStringElement(serialDescriptor, 16)
                        seen0 = seen0 or 65536
                    }
                    17 -> {
                        element19 = compositeDecoder.decodeStringElement(serialDescriptor, 17)
                        seen0 = seen0 or 131072
                    }
                    18 -> {
                        element20 = compositeDecoder.decodeStringElement(serialDescriptor, 18)
                        seen0 = seen0 or 262144
                    }
                    19 -> {
                        element21 = compositeDecoder.decodeStringElement(serialDescriptor, 19)
                        seen0 = seen0 or 524288
                    }
                    20 -> {
                        element22 = compositeDecoder.decodeStringElement(serialDescriptor, 20)
                        seen0 = seen0 or 1048576
                    }
                    21 -> {
                        element23 = compositeDecoder.decodeStringElement(serialDescriptor, 21)
                        seen0 = seen0 or 2097152
                    }
                    22 -> {
                        element25 = compositeDecoder.decodeStringElement(serialDescriptor, 22)
                        seen0 = seen0 or 4194304
                    }
                    23 -> {
                        element26 = compositeDecoder.decodeStringElement(serialDescriptor, 23)
                        seen0 = seen0 or 8388608
                    }
                    24 -> {
                        element27 = compositeDecoder.decodeStringElement(serialDescriptor, 24)
                        seen0 = seen0 or 16777216
                    }
                    25 -> {
                        element28 = compositeDecoder.decodeStringElement(serialDescriptor, 25)
                        seen0 = seen0 or 33554432
                    }
                    26 -> {
                        element29 = compositeDecoder.decodeStringElement(serialDescriptor, 26)
                        seen0 = seen0 or 67108864
                    }
                    27 -> {
                        element30 = compositeDecoder.decodeStringElement(serialDescriptor, 27)
                        seen0 = seen0 or 134217728
                    }
                    28 -> {
                        element31 = compositeDecoder.decodeStringElement(serialDescriptor, 28)
                        seen0 = seen0 or 268435456
                    }
                    29 -> {
                        element32 = compositeDecoder.decodeStringElement(serialDescriptor, 29)
                        seen0 = seen0 or 536870912
                    }
                    30 -> {
                        element33 = compositeDecoder.decodeStringElement(serialDescriptor, 30)
                        seen0 = seen0 or 1073741824
                    }
                    31 -> {
                        element34 = compositeDecoder.decodeStringElement(serialDescriptor, 31)
                        // Index 31 is the sign bit, 1 shl 31, which equals Integer.MIN_VALUE, so
                        // seen0 goes negative once this element is read.
                        seen0 = seen0 or Integer.MIN_VALUE
                    }
                    32 -> {
                        element35 = compositeDecoder.decodeStringElement(serialDescriptor, 32)
                        // Indices 32 to 39 move to seen1 at bit (1 shl (index - 32)). Index 34,
                        // for example, sets 1 shl 2 = 4.
                        seen1 = seen1 or 1
                    }
                    33 -> {
                        element36 = compositeDecoder.decodeStringElement(serialDescriptor, 33)
                        seen1 = seen1 or 2
                    }
                    34 -> {
                        element37 = compositeDecoder.decodeStringElement(serialDescriptor, 34)
                        seen1 = seen1 or 4
                    }
                    35 -> {
                        element38 = compositeDecoder.decodeStringElement(serialDescriptor, 35)
                        seen1 = seen1 or 8
                    }
                    36 -> {
                        element39 = compositeDecoder.decodeStringElement(serialDescriptor, 36)
                        seen1 = seen1 or 16
                    }
                    37 -> {
                        element40 = compositeDecoder.decodeStringElement(serialDescriptor, 37)
                        seen1 = seen1 or 32
                    }
                    38 -> {
                        element41 = compositeDecoder.decodeStringElement(serialDescriptor, 38)
                        seen1 = seen1 or 64
                    }
                    39 -> {
                        element42 = compositeDecoder.decodeStringElement(serialDescriptor, 39)
                        seen1 = seen1 or 128
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // The structure is closed only after the last sequential read or the end marker, matching
        // the earlier beginStructure on the same descriptor.
        compositeDecoder.endStructure(serialDescriptor)
        // The two masks come first, then the 40 values in index order with the list at value
        // position 10, then a trailing null. Because the String values share one type, a value
        // passed in the wrong position would still compile and land in a different field.
        return SdkConfig3(
            seen0, seen1, element1, element3, element4, element5, element6, element7,
            element8, element9, element10, element11, list,
            element13, element14, element15, element16, element17, element18, element19,
            element20, element21, element22, element23, element25, element26, element27,
            element28, element29, element30, element31, element32, element33, element34,
            element35, element36, element37, element38, element39, element40, element41,
            element42, null
        )
    }

    /**
     * Opens and closes the structure around SdkConfig3.writeSelf, which is given this descriptor.
     * writeSelf must therefore write with its indices for deserialize to read the output back.
     */
    override fun serialize(encoder: Encoder, value: SdkConfig3) {
        val serialDescriptor: SerialDescriptor = descriptor
        val compositeEncoder: CompositeEncoder = encoder.beginStructure(serialDescriptor)
        SdkConfig3.writeSelf(value, compositeEncoder, serialDescriptor)
        compositeEncoder.endStructure(serialDescriptor)
    }

    /**
     * SdkConfig3 is used here without type arguments, so the inherited result is returned
     * unchanged.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return super.typeParametersSerializers()
    }
}
