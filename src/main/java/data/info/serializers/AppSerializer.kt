/*
 * Reads and writes App as a structure with one required string element, id, through the
 * kotlinx.serialization generated-serializer contract. The descriptor fixes the element's name and
 * index, and childSerializers lists the matching element serializer. deserialize collects the
 * value plus a bitmask of the indices it received and passes both to App's mask-taking
 * constructor. serialize hands the element writing to App's own write$Self between beginStructure
 * and endStructure.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package data.info.serializers

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.App

object AppSerializer : GeneratedSerializer<App> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.cracklertbsdk.bidmanager.data.info.App", this, 1).apply {
            // Index 0 is the position that the decode branch and bit 0 of the mask both use, and
            // false marks the element as required.
            addElement("id", false)
        }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(StringSerializer)
    }

    override fun deserialize(decoder: Decoder): App {
        var id: String? = null
        // Bit i is set once element i has been read, so this value, not whether id is null,
        // records that id arrived.
        var seenFields = 0

        val dec = decoder.beginStructure(descriptor)
        if (dec.decodeSequentially()) {
            // Sequential formats deliver every element in declaration order
            id = dec.decodeStringElement(descriptor, 0)
            seenFields = 1
        } else {
            while (true) {
                when (val index = dec.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> {
                        id = dec.decodeStringElement(descriptor, index)
                        // Setting bit 0 gives a mask of 1; if the id key never arrives, the mask
                        // stays 0 and id stays null for the constructor's check.
                        seenFields = seenFields or (1 shl index)
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        dec.endStructure(descriptor)

        // The generated constructor checks the seen-fields mask for missing elements
        return App(seenFields, id, null)
    }

    override fun serialize(encoder: Encoder, value: App) {
        val enc = encoder.beginStructure(descriptor)
        App.`write$Self`(value, enc, descriptor)
        enc.endStructure(descriptor)
    }
}
