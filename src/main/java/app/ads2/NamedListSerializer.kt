/*
 * Converts PayloadGroup through kotlinx.serialization as a two-element structure: element "a" is a
 * string, and element "b" is a list whose serializer comes from index 1 of PayloadGroup's
 * `$childSerializers`. Decoding fills both elements by either the sequential or the indexed path,
 * records arrivals in a two-bit mask, and passes the mask and the values to the PayloadGroup
 * constructor. Encoding hands the work to PayloadGroup's write method.
 */
package app.ads2

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.PayloadGroup

object `NamedListSerializer` : GeneratedSerializer<PayloadGroup> {

    override val descriptor: SerialDescriptor =

        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.o4", this, 2).apply {
            // Both elements are declared not optional; the loop below only records an absent one
            // as a clear bit in seen.
            addElement("a", false)
            addElement("b", false)
        }


    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        PayloadGroup.`$childSerializers`[1],
    )

    override fun deserialize(decoder: Decoder): PayloadGroup {
        val desc = descriptor
        val structure = decoder.beginStructure(desc)
        val serializers = PayloadGroup.`$childSerializers`
        var elementA: String? = null
        var elementB: List<*>? = null
        // bitmask of the elements that were decoded
        var seen = 0
        // In this branch both elements are read in order and seen becomes 3, with bits 0 and 1
        // set.
        if (structure.decodeSequentially()) {
            elementA = structure.decodeStringElement(desc, 0)
            elementB = structure.decodeSerializableElement(desc, 1, serializers[1], null) as List<*>?
            seen = 3
        } else {
            var decoding = true
            while (decoding) {
                val index = structure.decodeElementIndex(desc)
                when (index) {
                    -1 -> decoding = false
                    // Bit 0 marks "a" and bit 1 marks "b". Input with only "b" gives seen = 2 and
                    // leaves elementA null, and if "a" repeats, the last value wins.
                    0 -> { elementA = structure.decodeStringElement(desc, 0); seen = seen or 1 }
                    1 -> { elementB = structure.decodeSerializableElement(desc, 1, serializers[1], elementB) as List<*>?; seen = seen or 2 }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        structure.endStructure(desc)
        // The final constructor argument is passed as null.
        return PayloadGroup(
            seen,
            elementA,
            elementB,
            null,
        )
    }

    override fun serialize(encoder: Encoder, value: PayloadGroup): Unit {
        val descriptor: SerialDescriptor = descriptor
        val structure: CompositeEncoder = encoder.beginStructure(descriptor)
        PayloadGroup.`write$Self$core_sdk_release`(value, structure, descriptor)
        structure.endStructure(descriptor)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> =
        super.typeParametersSerializers()
}
