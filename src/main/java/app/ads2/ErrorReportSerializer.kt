/*
 * Converts ErrorLog to and from kotlinx.serialization formats as a structure of eleven string
 * fields, each marked required in the descriptor. deserialize reads the fields either in fixed
 * order, when the decoder supports sequential decoding, or by element index. It records which
 * fields arrived in a bit mask, which is passed to ErrorLog's serialization constructor as seen1.
 * serialize hands field writing to ErrorLog's own write method. The addElement order must match
 * the indices in deserialize and the order of childSerializers, or values land in the wrong
 * fields.
 */
package app.ads2

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.ErrorLog

// Serializer for ErrorLog (serial name "tech.jalvalor.core_sdk.core.i4")
@OptIn(InternalSerializationApi::class)
object ErrorReportSerializer : GeneratedSerializer<ErrorLog> {
    /**
     * Element indices 0 to 10 follow the addElement order below. The false argument marks each
     * element as not optional.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.i4", this, 11).apply {
        addElement("errorMsg", false)
        addElement("errorCode", false)
        addElement("adId", false)
        addElement("version", false)
        addElement("type", false)
        addElement("isGetDataPresent", false)
        addElement("userId", false)
        addElement("requestBody", false)
        addElement("requestHeaders", false)
        addElement("requestParams", false)
        addElement("requestEndpoint", false)
    }

    /**
     * One serializer per element, in descriptor order; every element is a non-null String.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
    )

    override fun deserialize(decoder: Decoder): ErrorLog {
        val descriptor = this.descriptor
        val composite = decoder.beginStructure(descriptor)
        // Bit i is set once element i has been read, so bit 0 is errorMsg and bit 10 is
        // requestEndpoint.
        var bitMask = 0
        var errorMsg: String? = null
        var errorCode: String? = null
        var adId: String? = null
        var version: String? = null
        var type: String? = null
        var isGetDataPresent: String? = null
        var userId: String? = null
        var requestBody: String? = null
        var requestHeaders: String? = null
        var requestParams: String? = null
        var requestEndpoint: String? = null

        // A decoder that supports sequential decoding delivers every element in descriptor order
        // without indices, so all eleven are read directly.
        if (composite.decodeSequentially()) {
            errorMsg = composite.decodeStringElement(descriptor, 0)
            errorCode = composite.decodeStringElement(descriptor, 1)
            adId = composite.decodeStringElement(descriptor, 2)
            version = composite.decodeStringElement(descriptor, 3)
            type = composite.decodeStringElement(descriptor, 4)
            isGetDataPresent = composite.decodeStringElement(descriptor, 5)
            userId = composite.decodeStringElement(descriptor, 6)
            requestBody = composite.decodeStringElement(descriptor, 7)
            requestHeaders = composite.decodeStringElement(descriptor, 8)
            requestParams = composite.decodeStringElement(descriptor, 9)
            requestEndpoint = composite.decodeStringElement(descriptor, 10)
            // 0x7FF sets the low eleven bits, one per field, marking all fields as present.
            bitMask = 0x7FF
        } else {
            var index: Int
            loop@ while (true) {
                // Here fields may come in any order or be left out, and each index names the field
                // that comes next. A repeated index overwrites the earlier value, and its bit is
                // already set. An index outside 0 to 10 throws UnknownFieldException.
                index = composite.decodeElementIndex(descriptor)
                when (index) {
                    // Fields never seen stay null with their bits clear. For example, reading only
                    // errorMsg and adId gives bitMask 0b101.
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> { errorMsg = composite.decodeStringElement(descriptor, 0); bitMask = bitMask or 0b1 }
                    1 -> { errorCode = composite.decodeStringElement(descriptor, 1); bitMask = bitMask or 0b10 }
                    2 -> { adId = composite.decodeStringElement(descriptor, 2); bitMask = bitMask or 0b100 }
                    3 -> { version = composite.decodeStringElement(descriptor, 3); bitMask = bitMask or 0b1000 }
                    4 -> { type = composite.decodeStringElement(descriptor, 4); bitMask = bitMask or 0b10000 }
                    5 -> { isGetDataPresent = composite.decodeStringElement(descriptor, 5); bitMask = bitMask or 0b100000 }
                    6 -> { userId = composite.decodeStringElement(descriptor, 6); bitMask = bitMask or 0b1000000 }
                    7 -> { requestBody = composite.decodeStringElement(descriptor, 7); bitMask = bitMask or 0b10000000 }
                    8 -> { requestHeaders = composite.decodeStringElement(descriptor, 8); bitMask = bitMask or 0b100000000 }
                    9 -> { requestParams = composite.decodeStringElement(descriptor, 9); bitMask = bitMask or 0b1000000000 }
                    10 -> { requestEndpoint = composite.decodeStringElement(descriptor, 10); bitMask = bitMask or 0b10000000000 }
                    else -> throw UnknownFieldException(index)
                }
            }
        }

        // The structure is closed only after all elements have been read, and before the object is
        // built.
        composite.endStructure(descriptor)
        // Nullable locals and the mask go to ErrorLog's serialization constructor, which receives
        // seen1 to tell absent fields from read ones.
        return ErrorLog(
            seen1 = bitMask,
            errorMsg = errorMsg,
            errorCode = errorCode,
            adId = adId,
            version = version,
            type = type,
            isGetDataPresent = isGetDataPresent,
            userId = userId,
            requestBody = requestBody,
            requestHeaders = requestHeaders,
            requestParams = requestParams,
            requestEndpoint = requestEndpoint,
            serializationConstructorMarker = null,
        )
    }

    override fun serialize(encoder: Encoder, value: ErrorLog) {
        val descriptor = this.descriptor
        val composite = encoder.beginStructure(descriptor)
        // ErrorLog writes its own elements between beginStructure and endStructure, using the same
        // descriptor.
        ErrorLog.`write$Self$core_sdk_release`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }
}
