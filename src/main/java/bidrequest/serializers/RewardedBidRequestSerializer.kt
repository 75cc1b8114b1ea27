/*
 * Reads and writes a rewarded bid request through kotlinx.serialization as a structure of eight
 * named elements. Descriptor order defines each element's index, and childSerializers supplies the
 * matching serializer for each index. deserialize uses those same indices both to choose which
 * value to read and to pick which mask bit to set. The finished mask and values go to the request
 * constructor, while serialize delegates field output to write$Self between opening and closing
 * the structure.
 */
package bidrequest.serializers

import data.impressions.serializers.RewardedImpressionSerializer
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
import tech.jalvalor.cracklertbsdk.bidmanager.data.impressions.RewardedImpression
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.App
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.Device
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.Regulation
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.User
import tech.jalvalor.cracklertbsdk.bidmanager.data.request.RewardedBidRequest

/**
 * Opt-in for the internal serializer types that this object implements and builds.
 */
@OptIn(InternalSerializationApi::class)
object RewardedBidRequestSerializer : GeneratedSerializer<RewardedBidRequest> {
    /**
     * The name string identifies the structure; the 8 is the element count and must equal the
     * number of addElement calls below.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "tech.jalvalor.cracklertbsdk.bidmanager.data.request.RewardedBidRequest",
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
        // Marked optional, unlike the other seven elements.
        addElement("omidFlag", true)
    }
    /**
     * Same order as the descriptor; RewardedImpressionSerializer sits at index 2 to match imp.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            DeviceSerializer,
            UserSerializer,
            RewardedImpressionSerializer,
            AppSerializer,
            Int.serializer(),
            String.serializer(),
            RegulationSerializer,
            Boolean.serializer()
        )
    }
    /**
     * Opens the structure, fills the eight values by one of two strategies, closes it and builds
     * the request.
     */
    override fun deserialize(decoder: Decoder): RewardedBidRequest {
        val pluginDesc = descriptor
        val pluginDecoder = decoder.beginStructure(pluginDesc)
        var device: Device?
        var user: User?
        var imp: RewardedImpression?
        var app: App?
        var tmax: Int
        var cur: String?
        var regs: Regulation?
        var omidFlag: Boolean
        // Bit i is set once element i has been read
        var seenFields: Int
        // True only when the decoder vouches that all elements follow in order, so no index needs
        // decoding.
        if (pluginDecoder.decodeSequentially()) {
            device = pluginDecoder.decodeSerializableElement(
                pluginDesc, 0, DeviceSerializer, null
            )
            user = pluginDecoder.decodeSerializableElement(
                pluginDesc, 1, UserSerializer, null
            )
            imp = pluginDecoder.decodeSerializableElement(
                pluginDesc, 2, RewardedImpressionSerializer, null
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
            // Every element was read once, so all eight bits are on.
            seenFields = 255
        } else {
            // done flips only on -1, and the loop repeats until then.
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
                // Each pass decodes one element; an index the descriptor does not define ends
                // decoding with UnknownFieldException.
                val index = pluginDecoder.decodeElementIndex(pluginDesc)
                when (index) {
                    0 -> {
                        // Reuses any device already decoded as the starting value, so a repeat
                        // goes to the decoder along with the earlier result instead of starting
                        // from nothing.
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
                            pluginDesc, 2, RewardedImpressionSerializer, imp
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
                        // Bit 0x10 is 1 shl 4, matching tmax's index 4; every case follows this
                        // index-to-bit rule.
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
                        // Example: with device, app and regs present, seenFields becomes 1 or 8 or
                        // 0x40 = 0x49 (73).
                        seenFields = seenFields or 0x80
                    }
                    -1 -> done = true
                    else -> throw UnknownFieldException(index)
                }
            } while (!done)
        }
        // Reached after both the sequential read and the loop, closing what beginStructure opened.
        pluginDecoder.endStructure(pluginDesc)
        // Arguments go mask first, then the values in descriptor order, then null for the last
        // parameter.
        return RewardedBidRequest(seenFields, device, user, imp, app, tmax, cur, regs, omidFlag, null)
    }
    /**
     * Only the structure boundaries are handled here; write$Self writes the elements in between.
     */
    override fun serialize(encoder: Encoder, value: RewardedBidRequest) {
        val pluginDesc = descriptor
        val pluginEncoder = encoder.beginStructure(pluginDesc)
        RewardedBidRequest.`write$Self`(value, pluginEncoder, pluginDesc)
        pluginEncoder.endStructure(pluginDesc)
    }
}
