/*
 * Maps Device, a seventeen-element record of strings and ints plus a nested GeoCountry, to and
 * from a structured format, with the nested part handled by GeoCountrySerializer. The descriptor
 * declares every element as required, in a fixed index order. childSerializers, the when branches,
 * the bit positions and the constructor's argument order all follow that same order. deserialize
 * gathers values into locals and a bitmask of received indices, then builds Device through its
 * mask-taking constructor. serialize brackets Device's write$Self between beginStructure and
 * endStructure.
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
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.Device
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.GeoCountry

object DeviceSerializer : GeneratedSerializer<Device> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.cracklertbsdk.bidmanager.data.info.Device", this, 17)
            .apply {
                // Each element is registered with isOptional set to false, so none may be absent
                // from the input. Its index is its call position, running from ua at 0 to didsha1
                // at 16.
                addElement("ua", false)
                addElement("dnt", false)
                addElement("lmt", false)
                addElement("devicetype", false)
                addElement("os", false)
                addElement("osv", false)
                addElement("make", false)
                addElement("model", false)
                addElement("h", false)
                addElement("w", false)
                addElement("ppi", false)
                addElement("js", false)
                addElement("mccmnc", false)
                addElement("ifa", false)
                // geo at index 14 is the only nested structure, and GeoCountrySerializer sits at
                // that same position in childSerializers.
                addElement("geo", false)
                addElement("language", false)
                addElement("didsha1", false)
            }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Entry i is the serializer for element i, so this array must mirror the descriptor order
        // exactly; a shift would pair a name with the wrong type.
        return arrayOf(
            StringSerializer,
            IntSerializer,
            IntSerializer,
            IntSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            IntSerializer,
            IntSerializer,
            IntSerializer,
            IntSerializer,
            StringSerializer,
            StringSerializer,
            GeoCountrySerializer,
            StringSerializer,
            StringSerializer,
        )
    }

    override fun deserialize(decoder: Decoder): Device {
        var ua: String? = null
        // Int slots start at 0 and String or object slots at null. These are placeholders only,
        // and the mask decides which elements were present.
        var dnt = 0
        var lmt = 0
        var devicetype = 0
        var os: String? = null
        var osv: String? = null
        var make: String? = null
        var model: String? = null
        var h = 0
        var w = 0
        var ppi = 0
        var js = 0
        var mccmnc: String? = null
        var ifa: String? = null
        var geo: GeoCountry? = null
        var language: String? = null
        var didsha1: String? = null
        var seenFields = 0

        val dec = decoder.beginStructure(descriptor)
        if (dec.decodeSequentially()) {
            // Sequential formats deliver every element in declaration order
            ua = dec.decodeStringElement(descriptor, 0)
            dnt = dec.decodeIntElement(descriptor, 1)
            lmt = dec.decodeIntElement(descriptor, 2)
            devicetype = dec.decodeIntElement(descriptor, 3)
            os = dec.decodeStringElement(descriptor, 4)
            osv = dec.decodeStringElement(descriptor, 5)
            make = dec.decodeStringElement(descriptor, 6)
            model = dec.decodeStringElement(descriptor, 7)
            h = dec.decodeIntElement(descriptor, 8)
            w = dec.decodeIntElement(descriptor, 9)
            ppi = dec.decodeIntElement(descriptor, 10)
            js = dec.decodeIntElement(descriptor, 11)
            mccmnc = dec.decodeStringElement(descriptor, 12)
            ifa = dec.decodeStringElement(descriptor, 13)
            // null is the previous value because the sequential path reads each element exactly
            // once.
            geo = dec.decodeSerializableElement(descriptor, 14, GeoCountrySerializer, null)
            language = dec.decodeStringElement(descriptor, 15)
            didsha1 = dec.decodeStringElement(descriptor, 16)
            // All 17 element bits set
            seenFields = 131071
        } else {
            // Key-driven formats may send elements in any order or leave some out. Each branch
            // stores its value and sets bit index; for example, receiving only ua and geo gives 1
            // or 16384, which is 16385.
            while (true) {
                when (val index = dec.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> {
                        ua = dec.decodeStringElement(descriptor, index)
                        // If the ua key repeats, the later value overwrites the earlier one, and
                        // setting the same bit again leaves the mask unchanged.
                        seenFields = seenFields or (1 shl index)
                    }
                    1 -> {
                        dnt = dec.decodeIntElement(descriptor, index)
                        seenFields = seenFields or (1 shl index)
                    }
                    2 -> {
                        lmt = dec.decodeIntElement(descriptor, index)
                        seenFields = seenFields or (1 shl index)
                    }
                    3 -> {
                        devicetype = dec.decodeIntElement(descriptor, index)
                        seenFields = seenFields or (1 shl index)
                    }
                    4 -> {
                        os = dec.decodeStringElement(descriptor, index)
                        seenFields = seenFields or (1 shl index)
                    }
                    5 -> {
                        osv = dec.decodeStringElement(descriptor, index)
                        seenFields = seenFields or (1 shl index)
                    }
                    6 -> {
                        make = dec.decodeStringElement(descriptor, index)
                        seenFields = seenFields or (1 shl index)
                    }
                    7 -> {
                        model = dec.decodeStringElement(descriptor, index)
                        seenFields = seenFields or (1 shl index)
                    }
                    8 -> {
                        h = dec.decodeIntElement(descriptor, index)
                        seenFields = seenFields or (1 shl index)
                    }
                    9 -> {
                        w = dec.decodeIntElement(descriptor, index)
                        seenFields = seenFields or (1 shl index)
                    }
                    10 -> {
                        ppi = dec.decodeIntElement(descriptor, index)
                        seenFields = seenFields or (1 shl index)
                    }
                    11 -> {
                        js = dec.decodeIntElement(descriptor, index)
                        seenFields = seenFields or (1 shl index)
                    }
                    12 -> {
                        mccmnc = dec.decodeStringElement(descriptor, index)
                        seenFields = seenFields or (1 shl index)
                    }
                    13 -> {
                        ifa = dec.decodeStringElement(descriptor, index)
                        seenFields = seenFields or (1 shl index)
                    }
                    14 -> {
                        // Passing the current geo gives the nested serializer any value already
                        // read for a repeated geo key.
                        geo = dec.decodeSerializableElement(descriptor, index, GeoCountrySerializer, geo)
                        seenFields = seenFields or (1 shl index)
                    }
                    15 -> {
                        language = dec.decodeStringElement(descriptor, index)
                        seenFields = seenFields or (1 shl index)
                    }
                    16 -> {
                        didsha1 = dec.decodeStringElement(descriptor, index)
                        seenFields = seenFields or (1 shl index)
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // Closes the structure opened above on both paths, so the decoder finishes reading before
        // Device is built from the collected slots.
        dec.endStructure(descriptor)

        // The generated constructor checks the seen-fields mask for missing elements
        return Device(
            seenFields, ua, dnt, lmt, devicetype, os, osv, make, model,
            h, w, ppi, js, mccmnc, ifa, geo, language,
            didsha1, null
        )
    }

    override fun serialize(encoder: Encoder, value: Device) {
        val enc = encoder.beginStructure(descriptor)
        // write$Self can be reached here only because the file suppresses the visibility errors.
        // It emits Device's elements against this same descriptor, so its indices must match the
        // ones declared above.
        Device.`write$Self`(value, enc, descriptor)
        enc.endStructure(descriptor)
    }
}
