/*
 * Reads and writes GeoCountry as a one-element structure holding the required string country, and
 * also acts as the nested serializer for Device's geo element. deserialize records country and a
 * bitmask of the indices it received, then passes both to GeoCountry's mask-taking constructor.
 * serialize wraps GeoCountry's write$Self in beginStructure and endStructure.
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
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.GeoCountry

object GeoCountrySerializer : GeneratedSerializer<GeoCountry> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.cracklertbsdk.bidmanager.data.info.GeoCountry", this, 1)
            .apply {
                // Index 0 ties this name to the single decode branch and to bit 0 of the mask, and
                // false makes the element required.
                addElement("country", false)
            }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(StringSerializer)
    }

    override fun deserialize(decoder: Decoder): GeoCountry {
        var country: String? = null
        // The mask stays 0 if the input structure has no country key, leaving country null and bit
        // 0 clear for the constructor's missing-element check.
        var seenFields = 0

        val dec = decoder.beginStructure(descriptor)
        if (dec.decodeSequentially()) {
            // Sequential formats deliver every element in declaration order
            country = dec.decodeStringElement(descriptor, 0)
            seenFields = 1
        } else {
            while (true) {
                when (val index = dec.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> {
                        country = dec.decodeStringElement(descriptor, index)
                        // Setting bit 0 turns the mask into 1; a repeated country key only
                        // overwrites country with the later string.
                        seenFields = seenFields or (1 shl index)
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // Runs on both paths so the structure is closed before GeoCountry is built.
        dec.endStructure(descriptor)

        // The generated constructor checks the seen-fields mask for missing elements
        return GeoCountry(seenFields, country, null)
    }

    override fun serialize(encoder: Encoder, value: GeoCountry) {
        val enc = encoder.beginStructure(descriptor)
        GeoCountry.`write$Self`(value, enc, descriptor)
        enc.endStructure(descriptor)
    }
}
