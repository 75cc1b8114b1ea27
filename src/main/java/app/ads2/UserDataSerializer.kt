/*
 * Reads and writes UserData as a two-element structure: a long and a list of AdUnitConfig values,
 * each of which goes through AdUnitSerializer. Decoding records which of the two elements appeared
 * in a bit mask and passes it with the decoded values to the UserData constructor. Encoding
 * delegates to UserData's own writer inside beginStructure and endStructure.
 */
package app.ads2

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.InternalSerializationApi

import tech.jalvalor.core_sdk.core.AdUnitConfig
import tech.jalvalor.core_sdk.core.UserData

/**
 * Opts in to InternalSerializationApi for the internal-package types this object extends and
 * builds.
 */
@OptIn(InternalSerializationApi::class)
object UserDataSerializer : GeneratedSerializer<UserData> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.UserData", this, 2).apply {
            addElement("a", true)
            addElement("b", true)
        }

    /**
     * Index 0 is a Long and index 1 a list. The list uses AdUnitSerializer directly rather than a
     * serializer obtained from AdUnitConfig.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf<KSerializer<*>>(
        Long.serializer(),
        ListSerializer(AdUnitSerializer)
    )

    override fun deserialize(decoder: Decoder): UserData {
        val composite = decoder.beginStructure(descriptor)

        var timestamp = 0L
        var adUnits: List<AdUnitConfig>? = null
        // Bit n is set once element n has been read; the constructor uses its defaults for unset ones
        var seen = 0

        if (composite.decodeSequentially()) {
            timestamp = composite.decodeLongElement(descriptor, 0)
            adUnits = composite.decodeSerializableElement(
                descriptor, 1,
                ListSerializer(AdUnitSerializer),
                null
            )
            // The value 3 sets bits 0 and 1, one for each element.
            seen = 3
        } else {
            var done = false
            while (!done) {
                when (val index = composite.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    0 -> {
                        timestamp = composite.decodeLongElement(descriptor, 0)
                        seen = seen or 1
                    }
                    1 -> {
                        // previousValue is null on the first read and the earlier list on a
                        // repeat.
                        adUnits = composite.decodeSerializableElement(
                            descriptor, 1,
                            ListSerializer(AdUnitSerializer),
                            adUnits
                        )
                        seen = seen or 2
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        composite.endStructure(descriptor)

        // Example: input with only the list gives seen = 2, which marks element 0 as absent even
        // though timestamp still holds 0L.
        return UserData(seen, timestamp, adUnits, null)
    }

    override fun serialize(encoder: Encoder, value: UserData) {
        val composite = encoder.beginStructure(descriptor)

        // Elements are written by the class's generated writer
        UserData.`write$Self$core_sdk_release`(value, composite, descriptor)

        composite.endStructure(descriptor)
    }
}
