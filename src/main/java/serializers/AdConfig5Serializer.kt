/*
 * Reads and writes AdConfig5 objects as four-element structures through kotlinx.serialization.
 * Elements 0 to 2 are strings and element 3 is a list read with a serializer that AdConfig5
 * supplies. Decoding records the elements it read in a 4-bit mask and passes that mask to the
 * constructor ahead of the values. Encoding is handed to AdConfig5's `write$Self`.
 */
package serializers

import Ae.UnknownFieldException
import Ee.GeneratedSerializer
import Ee.StringSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.AdConfig5

internal object AdConfig5Serializer : GeneratedSerializer<AdConfig5> {
    val DESCRIPTOR: PluginGeneratedSerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.i5", this, 4).also {
        // All four elements are declared required. This method does not itself check that each one
        // arrived; it only records them in the mask.
        val isOptional = false
        it.addElement("a", isOptional)
        it.addElement("b", isOptional)
        it.addElement("c", isOptional)
        it.addElement("d", isOptional)
    }

    public override val descriptor: SerialDescriptor
        get() = DESCRIPTOR

    public override fun childSerializers(): Array<KSerializer<*>> {
        // Only element 3 uses a class-supplied serializer. The same entry is fetched again in
        // `deserialize`.
        val dSerializer = AdConfig5.`$childSerializers`[3]
        return arrayOf(
            StringSerializer,
            StringSerializer,
            StringSerializer,
            dSerializer
        )
    }

    public override fun deserialize(decoder: Decoder): AdConfig5 {
        val descriptor = descriptor
        val beginStructure = decoder.beginStructure(descriptor)
        val dSerializer = AdConfig5.`$childSerializers`[3]
        // Bit n is set when element n has been read, using bits 0 to 3.
        var mask: Int
        var element1: String?
        var element0: String?
        var element2: String?
        var element3: List<*>?
        if (beginStructure.decodeSequentially()) {
            // 15 is binary 1111, meaning all four elements were read, as sequential mode
            // guarantees.
            mask = 15
            element0 = beginStructure.decodeStringElement(descriptor, 0)
            // The reads stay in index order 0 to 3, which sequential decoding requires. The two
            // temporaries are assigned to their variables afterwards.
            val decodeStringElement = beginStructure.decodeStringElement(descriptor, 1)
            val decodeStringElement2 = beginStructure.decodeStringElement(descriptor, 2)
            element3 = beginStructure.decodeSerializableElement(descriptor, 3, dSerializer, null) as List<*>?
            element1 = decodeStringElement
            element2 = decodeStringElement2
        } else {
            element0 = null
            element2 = null
            element3 = null
            element1 = null
            mask = 0
            // Reads elements in input order until −1. A repeated element overwrites its value and
            // sets its bit again.
            while (true) {
                val decodeElementIndex = beginStructure.decodeElementIndex(descriptor)
                if (decodeElementIndex == -1) {
                    break
                }
                if (decodeElementIndex == 0) {
                    element0 = beginStructure.decodeStringElement(descriptor, 0)
                    mask = mask or 1
                } else if (decodeElementIndex == 1) {
                    element1 = beginStructure.decodeStringElement(descriptor, 1)
                    mask = mask or 2
                } else if (decodeElementIndex == 2) {
                    element2 = beginStructure.decodeStringElement(descriptor, 2)
                    mask = mask or 4
                } else if (decodeElementIndex == 3) {
                    // The current list is passed as the previous value for a repeated element.
                    element3 = beginStructure.decodeSerializableElement(descriptor, 3, dSerializer, element3) as List<*>?
                    mask = mask or 8
                } else {
                    // Any index other than 0 to 3 throws UnknownFieldException.
                    throw UnknownFieldException(decodeElementIndex)
                }
            }
        }
        beginStructure.endStructure(descriptor)
        // The mask goes first, then the values in index order. Elements that never arrived stay
        // null.
        return AdConfig5(mask, element0, element1, element2, element3, null)
    }

    public override fun serialize(encoder: Encoder, obj: AdConfig5) {
        val descriptor = descriptor
        val beginStructure = encoder.beginStructure(descriptor)
        AdConfig5.`write$Self`(obj, beginStructure, descriptor)
        beginStructure.endStructure(descriptor)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return super.typeParametersSerializers()
    }
}
