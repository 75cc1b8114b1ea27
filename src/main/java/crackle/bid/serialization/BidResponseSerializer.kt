/*
 * Turns a structured record of fifteen named fields into a BidResponse and back through
 * kotlinx.serialization; the fields are a price, ad markup, currency, partner, creative size,
 * tracking URLs, an expiry, a log flag and a reward URL. The descriptor fixes each field's name
 * and index, and childSerializers lists the element serializers in that same index order, so the
 * two must change together. Decoding reads elements either in fixed order or by index, records
 * which ones arrived in a bitmask, and hands that mask with the values to the BidResponse
 * constructor. Encoding leaves the field writes to BidResponse itself.
 */
package crackle.bid.serialization

import exceptions.UnknownFieldException
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import serializers.DoubleSerializer
import serializers.GeneratedSerializer
import serializers.IntSerializer
import serializers.StringSerializer
import tech.jalvalor.cracklertbsdk.bidmanager.data.response.BidResponse

@OptIn(InternalSerializationApi::class)
object BidResponseSerializer : GeneratedSerializer<BidResponse> {
    /**
     * Fifteen is the element count, and every addElement call below passes false for isOptional,
     * so each element is declared required; an element's position in this list is the index
     * deserialize uses for it.
     */
    val serialDesc = PluginGeneratedSerialDescriptor(
        "tech.jalvalor.cracklertbsdk.bidmanager.data.response.BidResponse",
        BidResponseSerializer,
        15
    ).apply {
        addElement("winner_price", false)
        addElement("winner_ad_markup", false)
        addElement("winner_curr", false)
        addElement("winner_demand_partner", false)
        addElement("creative_width", false)
        addElement("creative_height", false)
        addElement("click_url", false)
        addElement("imp_url", false)
        addElement("q1_url", false)
        addElement("q2_url", false)
        addElement("q3_url", false)
        addElement("q4_url", false)
        addElement("exp_time", false)
        addElement("log_flag", false)
        addElement("rwd_url", false)
    }

    override val descriptor: SerialDescriptor
        get() = serialDesc

    /**
     * Position n here must hold the serializer for element n of the descriptor: Double for index
     * 0, Int for indices 4, 5, 12 and 13, and String for the rest.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        DoubleSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        IntSerializer,
        IntSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        IntSerializer,
        IntSerializer,
        StringSerializer
    )

    override fun deserialize(decoder: Decoder): BidResponse {
        val cd = decoder.beginStructure(descriptor)

        // Bit n is set once element n has been decoded
        var seen = 0
        // These defaults stay in place for any element absent from the input: 0.0, 0 or null.
        var winnerPrice = 0.0
        var winnerAdMarkup: String? = null
        var winnerCurr: String? = null
        var winnerDemandPartner: String? = null
        var creativeWidth = 0
        var creativeHeight = 0
        var clickUrl: String? = null
        var impUrl: String? = null
        var q1Url: String? = null
        var q2Url: String? = null
        var q3Url: String? = null
        var q4Url: String? = null
        var expTime = 0
        var logFlag = 0
        var rwdUrl: String? = null

        // When the format promises every element in index order, each one is read once with no
        // index lookup; 32767 is 0x7FFF, the fifteen low bits, so every element is marked as seen.
        if (cd.decodeSequentially()) {
            winnerPrice = cd.decodeDoubleElement(descriptor, 0)
            winnerAdMarkup = cd.decodeStringElement(descriptor, 1)
            winnerCurr = cd.decodeStringElement(descriptor, 2)
            winnerDemandPartner = cd.decodeStringElement(descriptor, 3)
            creativeWidth = cd.decodeIntElement(descriptor, 4)
            creativeHeight = cd.decodeIntElement(descriptor, 5)
            clickUrl = cd.decodeStringElement(descriptor, 6)
            impUrl = cd.decodeStringElement(descriptor, 7)
            q1Url = cd.decodeStringElement(descriptor, 8)
            q2Url = cd.decodeStringElement(descriptor, 9)
            q3Url = cd.decodeStringElement(descriptor, 10)
            q4Url = cd.decodeStringElement(descriptor, 11)
            expTime = cd.decodeIntElement(descriptor, 12)
            logFlag = cd.decodeIntElement(descriptor, 13)
            rwdUrl = cd.decodeStringElement(descriptor, 14)
            seen = 32767
        } else {
            // Otherwise elements arrive by index in any order until DECODE_DONE. A repeated index
            // overwrites the earlier value and leaves its bit set, and an absent one keeps its
            // default with its bit clear. For example, input holding only indices 0 and 7 yields
            // seen = 0x1 or 0x80 = 0x81 (129).
            var loop = true
            while (loop) {
                // Any index outside 0..14 throws UnknownFieldException and stops decoding.
                when (val index = cd.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> loop = false
                    0 -> {
                        winnerPrice = cd.decodeDoubleElement(descriptor, 0)
                        seen = seen or 0x1
                    }
                    1 -> {
                        winnerAdMarkup = cd.decodeStringElement(descriptor, 1)
                        seen = seen or 0x2
                    }
                    2 -> {
                        winnerCurr = cd.decodeStringElement(descriptor, 2)
                        seen = seen or 0x4
                    }
                    3 -> {
                        winnerDemandPartner = cd.decodeStringElement(descriptor, 3)
                        seen = seen or 0x8
                    }
                    4 -> {
                        creativeWidth = cd.decodeIntElement(descriptor, 4)
                        seen = seen or 0x10
                    }
                    5 -> {
                        creativeHeight = cd.decodeIntElement(descriptor, 5)
                        seen = seen or 0x20
                    }
                    6 -> {
                        clickUrl = cd.decodeStringElement(descriptor, 6)
                        seen = seen or 0x40
                    }
                    7 -> {
                        impUrl = cd.decodeStringElement(descriptor, 7)
                        seen = seen or 0x80
                    }
                    8 -> {
                        q1Url = cd.decodeStringElement(descriptor, 8)
                        seen = seen or 0x100
                    }
                    9 -> {
                        q2Url = cd.decodeStringElement(descriptor, 9)
                        seen = seen or 0x200
                    }
                    10 -> {
                        q3Url = cd.decodeStringElement(descriptor, 10)
                        seen = seen or 0x400
                    }
                    11 -> {
                        q4Url = cd.decodeStringElement(descriptor, 11)
                        seen = seen or 0x800
                    }
                    12 -> {
                        expTime = cd.decodeIntElement(descriptor, 12)
                        seen = seen or 0x1000
                    }
                    13 -> {
                        logFlag = cd.decodeIntElement(descriptor, 13)
                        seen = seen or 0x2000
                    }
                    14 -> {
                        rwdUrl = cd.decodeStringElement(descriptor, 14)
                        seen = seen or 0x4000
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }

        // The structure is closed only after every element is read, so the format can finish
        // consuming the record.
        cd.endStructure(descriptor)

        // Passes the seen mask first, then the fifteen values in descriptor order, then null for
        // the last parameter.
        return BidResponse(
            seen,
            winnerPrice,
            winnerAdMarkup,
            winnerCurr,
            winnerDemandPartner,
            creativeWidth,
            creativeHeight,
            clickUrl,
            impUrl,
            q1Url,
            q2Url,
            q3Url,
            q4Url,
            expTime,
            logFlag,
            rwdUrl,
            null
        )
    }

    /**
     * Writes a record with the same descriptor; the per-field encode calls are made by
     * BidResponse.write$Self, which receives the open composite encoder, so the begin and end
     * calls here must bracket that call.
     */
    override fun serialize(encoder: Encoder, value: BidResponse) {
        val cd = encoder.beginStructure(descriptor)

        BidResponse.`write$Self`(value, cd, descriptor)

        cd.endStructure(descriptor)
    }
}
