/*
 * Maps an interstitial bid request onto a single eight-element structure so that any
 * kotlinx.serialization format can read or write it. Element names, indices and the optional flag
 * live in the descriptor, and childSerializers returns one serializer per index in the same order,
 * so adding or moving a field means editing both. deserialize collects elements either in declared
 * order or as the decoder names them, and it tracks which ones arrived in a bit mask that it hands
 * to the constructor. serialize opens the structure and lets write$Self emit the fields.
 */
package bidrequest.serializers

import data.impressions.serializers.InterstitialImpressionSerializer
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
import tech.jalvalor.cracklertbsdk.bidmanager.data.impressions.InterstitialImpression
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.App
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.Device
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.Regulation
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.User
import tech.jalvalor.cracklertbsdk.bidmanager.data.request.InterstitialBidRequest

/**
 * The generated-serializer base type and the plugin descriptor are internal library API and need
 * this opt-in.
 */
@OptIn(InternalSerializationApi::class)
object InterstitialBidRequestSerializer : GeneratedSerializer<InterstitialBidRequest> {
    /**
     * Eight slots are reserved up front; the order of the addElement calls below assigns indices 0
     * to 7.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "tech.jalvalor.cracklertbsdk.bidmanager.data.request.InterstitialBidRequest",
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
        // The second argument marks an element as optional, and it is true only for omidFlag.
        addElement("omidFlag", true)
    }
    /**
     * Order matters: index 2 must stay InterstitialImpressionSerializer because imp is element 2.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            DeviceSerializer,
            UserSerializer,
            InterstitialImpressionSerializer,
            AppSerializer,
            Int.serializer(),
            String.serializer(),
            RegulationSerializer,
            Boolean.serializer()
        )
    }
    override fun deserialize(decoder: Decoder): InterstitialBidRequest {
        val pluginDesc = descriptor
        val pluginDecoder = decoder.beginStructure(pluginDesc)
        var device: Device?
        var user: User?
        var imp: InterstitialImpression?
        var app: App?
        var tmax: Int
        var cur: String?
        var regs: Regulation?
        var omidFlag: Boolean
        // Bit i is set once element i has been read
        var seenFields: Int
        // Sequential mode skips the index lookup entirely and expects all eight elements, each
        // exactly once, in declared order.
        if (pluginDecoder.decodeSequentially()) {
            device = pluginDecoder.decodeSerializableElement(
                pluginDesc, 0, DeviceSerializer, null
            )
            user = pluginDecoder.decodeSerializableElement(
                pluginDesc, 1, UserSerializer, null
            )
            imp = pluginDecoder.decodeSerializableElement(
                pluginDesc, 2, InterstitialImpressionSerializer, null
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
            // 255 sets bits 0 through 7, one for each element read above.
            seenFields = 255
        } else {
            // Every element starts at null, 0 or false so the loop can fill them in any order and
            // leave absent ones unset.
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
                // Indices arrive in whatever order the format stores them; -1 means the structure
                // is finished.
                val index = pluginDecoder.decodeElementIndex(pluginDesc)
                when (index) {
                    0 -> {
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
                        // imp is fed back as the previous value, so a second imp entry may build
                        // on the first.
                        imp = pluginDecoder.decodeSerializableElement(
                            pluginDesc, 2, InterstitialImpressionSerializer, imp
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
                        tmax = pluginDecoder.decodeIntElement(pluginDesc, 4)
                        seenFields = seenFields or 0x10
                    }
                    5 -> {
                        // decodeStringElement yields a non-null String; cur stays null only if
                        // index 5 never arrives.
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
                        // Example: if only user, imp and cur arrive, seenFields is 2 or 4 or 0x20
                        // = 0x26 (38), and tmax stays 0.
                        seenFields = seenFields or 0x80
                    }
                    -1 -> done = true
                    else -> throw UnknownFieldException(index)
                }
            } while (!done)
        }
        // Must follow the last element read on either branch.
        pluginDecoder.endStructure(pluginDesc)
        // seenFields leads the argument list, followed by the eight values in descriptor order and
        // a final null.
        return InterstitialBidRequest(
            seenFields, device, user, imp, app, tmax, cur, regs, omidFlag, null
        )
    }
    override fun serialize(encoder: Encoder, value: InterstitialBidRequest) {
        val pluginDesc = descriptor
        val pluginEncoder = encoder.beginStructure(pluginDesc)
        // write$Self on the request type writes the elements; this method only opens and closes
        // the structure around it.
        InterstitialBidRequest.`write$Self`(value, pluginEncoder, pluginDesc)
        pluginEncoder.endStructure(pluginDesc)
    }
}
