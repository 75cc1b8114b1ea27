/*
 * Converts Banner to and from a three-element structure: w and h as ints, and format as a list
 * decoded element by element with FormatSerializer. deserialize fills local slots and a bitmask of
 * the indices it received, then calls Banner's mask-taking constructor. serialize defers the
 * element writes to Banner's write$Self. The element order in the descriptor, in childSerializers
 * and in the when branches must stay aligned, because each index selects both the slot and the
 * mask bit.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package data.info.serializers

import format.FormatSerializer
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.Banner

object BannerSerializer : GeneratedSerializer<Banner> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.cracklertbsdk.bidmanager.data.info.Banner", this, 3)
            .apply {
                addElement("w", false)
                addElement("h", false)
                addElement("format", false)
            }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(IntSerializer, IntSerializer, ListSerializer(FormatSerializer))
    }

    override fun deserialize(decoder: Decoder): Banner {
        // Zero is only a placeholder; the mask, not this value, shows whether w was present, so a
        // real width of 0 is still told apart from a missing one.
        var w = 0

        var h = 0

        var format: List<*>? = null
        var seenFields = 0

        val dec = decoder.beginStructure(descriptor)
        if (dec.decodeSequentially()) {
            // Sequential formats deliver every element in declaration order
            w = dec.decodeIntElement(descriptor, 0)
            h = dec.decodeIntElement(descriptor, 1)
            format = dec.decodeSerializableElement(descriptor, 2, ListSerializer(FormatSerializer), null)
            // 7 is binary 111, one bit each for w, h and format at indices 0 to 2.
            seenFields = 7
        } else {
            while (true) {
                when (val index = dec.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> {
                        w = dec.decodeIntElement(descriptor, index)
                        // For example, input with w and format but no h sets bits 0 and 2, giving
                        // a mask of 5, so bit 1 stays clear for the constructor's missing-element
                        // check.
                        seenFields = seenFields or (1 shl index)
                    }

                    1 -> {
                        h = dec.decodeIntElement(descriptor, index)
                        seenFields = seenFields or (1 shl index)
                    }

                    2 -> {
                        // Passing the current list gives the list serializer any value already
                        // read for a repeated format key, instead of starting from nothing.
                        format = dec.decodeSerializableElement(descriptor, index, ListSerializer(FormatSerializer), format)
                        seenFields = seenFields or (1 shl index)
                    }

                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // Runs after both paths so the composite read is closed before Banner is built.
        dec.endStructure(descriptor)

        // The generated constructor checks the seen-fields mask for missing elements
        return Banner(seenFields, w, h, format, null)
    }

    override fun serialize(encoder: Encoder, value: Banner) {
        val enc = encoder.beginStructure(descriptor)
        Banner.`write$Self`(value, enc, descriptor)
        enc.endStructure(descriptor)
    }
}
