/*
 * Converts a banner bid request to and from any kotlinx.serialization format as one structure of
 * eight named elements. The descriptor fixes each element's name, index and optional flag, and
 * childSerializers must list serializers in that same index order. Decoding reads elements either
 * in fixed order or by index, records each one in a bit mask, and passes the values plus the mask
 * to the request constructor. Encoding leaves the per-field writes to write$Self.
 */
package bidrequest.serializers

import data.impressions.serializers.BannerImpressionSerializer
import data.info.serializers.AppSerializer
import data.info.serializers.DeviceSerializer
import data.info.serializers.RegulationSerializer
import data.info.serializers.UserSerializer
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.cracklertbsdk.bidmanager.data.impressions.BannerImpression
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.App
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.Device
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.Regulation
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.User
import tech.jalvalor.cracklertbsdk.bidmanager.data.request.BannerBidRequest

@OptIn(InternalSerializationApi::class)
object BannerBidRequestSerializer : GeneratedSerializer<BannerBidRequest> {
    /**
     * The position of each addElement call is the element's index, which deserialize switches on
     * and also uses as that element's bit in the mask.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "tech.jalvalor.cracklertbsdk.bidmanager.data.request.BannerBidRequest",
        this,
        8,
    ).apply {
        addElement("device", false)
        addElement("user", false)
        addElement("imp", false)
        addElement("app", false)
        addElement("tmax", false)
        addElement("cur", false)
        addElement("regs", false)
        // Only omidFlag is declared optional; the seven others are required.
        addElement("omidFlag", true)
    }
    /**
     * Entry i must serve element i of the descriptor, so index 2 pairs imp with
     * BannerImpressionSerializer.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            DeviceSerializer,
            UserSerializer,
            BannerImpressionSerializer,
            AppSerializer,
            Int.serializer(),
            String.serializer(),
            RegulationSerializer,
            Boolean.serializer()
        )
    }
    override fun deserialize(decoder: Decoder): BannerBidRequest {
        val pluginDesc = descriptor
        val pluginDecoder = decoder.beginStructure(pluginDesc)
        var device: Device?
        var user: User?
        var imp: BannerImpression?
        var app: App?
        var tmax: Int
        var cur: String?
        var regs: Regulation?
        var omidFlag: Boolean
        // Bit i is set once element i has been read
        var seenFields: Int
        // Formats that guarantee every element in descriptor order take this branch and read
        // indices 0 to 7 once each.
        if (pluginDecoder.decodeSequentially()) {
            device = pluginDecoder.decodeSerializableElement(
                pluginDesc, 0, DeviceSerializer, null
            )
            user = pluginDecoder.decodeSerializableElement(
                pluginDesc, 1, UserSerializer, null
            )
            imp = pluginDecoder.decodeSerializableElement(
                pluginDesc, 2, BannerImpressionSerializer, null
            )
            app = pluginDecoder.decodeSerializableElement(
                pluginDesc, 3, AppSerializer, null
            )
            tmax = pluginDecoder.decodeIntElement(pluginDesc, 4)
            cur = pluginDecoder.decodeStringElement(pluginDesc, 5)
            regs = pluginDecoder.decodeSerializableElement(
                pluginDesc, 6, RegulationSerializer, null
            )
            omidFlag = pluginDecoder.decodeBooleanElement(pluginDesc, 7)
            // All eight elements were read, so the eight low bits are set: 0xFF.
            seenFields = 255
        } else {
            // Elements that never arrive keep these defaults, and their bits stay clear.
            var done = false
            device = null
            user = null
            imp = null
            app = null
            tmax = 0
            cur = null
            regs = null
            omidFlag = false
            seenFields = 0
            do {
                // Returns the next element's index, or -1 when no elements remain; anything
                // outside 0 to 7 raises UnknownFieldException.
                val index = pluginDecoder.decodeElementIndex(pluginDesc)
                when (index) {
                    0 -> {
                        // Passing the current value as the previous one lets the decoder merge
                        // into it or replace it if device appears twice.
                        device = pluginDecoder.decodeSerializableElement(
                            pluginDesc, 0, DeviceSerializer, device
                        )
                        seenFields = seenFields or 1
                    }
                    1 -> {
                        user = pluginDecoder.decodeSerializableElement(
                            pluginDesc, 1, UserSerializer, user
                        )
                        seenFields = seenFields or 2
                    }
                    2 -> {
                        imp = pluginDecoder.decodeSerializableElement(
                            pluginDesc, 2, BannerImpressionSerializer, imp
                        )
                        seenFields = seenFields or 4
                    }
                    3 -> {
                        app = pluginDecoder.decodeSerializableElement(
                            pluginDesc, 3, AppSerializer, app
                        )
                        seenFields = seenFields or 8
                    }
                    4 -> {
                        // A repeated tmax simply overwrites the earlier value; setting the bit
                        // again changes nothing.
                        tmax = pluginDecoder.decodeIntElement(pluginDesc, 4)
                        seenFields = seenFields or 0x10
                    }
                    5 -> {
                        cur = pluginDecoder.decodeStringElement(pluginDesc, 5)
                        seenFields = seenFields or 0x20
                    }
                    6 -> {
                        regs = pluginDecoder.decodeSerializableElement(
                            pluginDesc, 6, RegulationSerializer, regs
                        )
                        seenFields = seenFields or 0x40
                    }
                    7 -> {
                        omidFlag = pluginDecoder.decodeBooleanElement(pluginDesc, 7)
                        // Example: input holding only device, tmax and omidFlag ends with
                        // seenFields = 1 or 0x10 or 0x80 = 0x91 (145).
                        seenFields = seenFields or 0x80
                    }
                    -1 -> done = true
                    else -> throw UnknownFieldException(index)
                }
            } while (!done)
        }
        // Runs on both branches, closing the structure opened by beginStructure.
        pluginDecoder.endStructure(pluginDesc)
        // The mask comes first, then the values in descriptor order; the trailing null fills the
        // constructor's last parameter.
        return BannerBidRequest(seenFields, device, user, imp, app, tmax, cur, regs, omidFlag, null)
    }
    /**
     * Brackets the element writes done by write$Self between beginStructure and endStructure.
     */
    override fun serialize(encoder: Encoder, value: BannerBidRequest) {
        val pluginDesc = descriptor
        val pluginEncoder = encoder.beginStructure(pluginDesc)
        BannerBidRequest.`write$Self`(value, pluginEncoder, pluginDesc)
        pluginEncoder.endStructure(pluginDesc)
    }
}
