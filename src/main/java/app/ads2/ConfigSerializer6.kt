/*
 * Converts FrequencyConfig to and from a kotlinx.serialization format as a structure of seven
 * optional elements named a to g. Decoding reads the elements either in fixed order or by index,
 * records which ones arrived in a bit mask, and passes the values and the mask to
 * FrequencyConfig's constructor. Encoding is handed to FrequencyConfig.writeSelf.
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
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.Bounds
import tech.jalvalor.core_sdk.core.FrequencyConfig
import tech.jalvalor.core_sdk.core.Placement2

@OptIn(InternalSerializationApi::class)
public object ConfigSerializer6 : GeneratedSerializer<FrequencyConfig> {
  /**
   * Element indices 0 to 6 follow the addElement order below. childSerializers, the decode
   * branches and the mask bits all rely on that order, so they must change together.
   */
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.d6", this, 7).apply {
    addElement("a", isOptional = true)
    addElement("b", isOptional = true)
    addElement("c", isOptional = true)
    addElement("d", isOptional = true)
    addElement("e", isOptional = true)
    addElement("f", isOptional = true)
    addElement("g", isOptional = true)
  }

  /**
   * One serializer per element index: 0 string, 1 and 2 QuadLongSerializer, 3 and 4
   * TimingSerializer, 5 double, 6 long.
   */
  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(),
      QuadLongSerializer, QuadLongSerializer, TimingSerializer, TimingSerializer,
      Double.serializer(), Long.serializer())

  override fun deserialize(decoder: Decoder): FrequencyConfig = decoder.decodeStructure(descriptor)
      {
    var local1: String? = null
    var local2: Placement2? = null
    var local3: Placement2? = null
    var local4: Bounds? = null
    var local5: Bounds? = null
    var local6 = 0.0
    var local7 = 0L
    // Bit i is set once element i has been read.
    var bitMask0 = 0
    // This branch is taken when the format reads every element in index order, so no indices are
    // requested.
    if (decodeSequentially())
    {
      local1 =  decodeStringElement(descriptor, 0)
      local2 = decodeSerializableElement(descriptor, 1, QuadLongSerializer, null)
      local3 = decodeSerializableElement(descriptor, 2, QuadLongSerializer, null)
      local4 = decodeSerializableElement(descriptor, 3, TimingSerializer, null)
      local5 = decodeSerializableElement(descriptor, 4, TimingSerializer, null)
      local6 =  decodeDoubleElement(descriptor, 5)
      local7 =  decodeLongElement(descriptor, 6)
      // All seven bits are set (127), since every element was read.
      bitMask0 =  0b01111111
    }
    else
    {
      do
      {
        // Elements may arrive in any order. The loop ends only on DECODE_DONE, and any index
        // outside 0 to 6 throws UnknownFieldException.
        val index = decodeElementIndex(descriptor)
        when(index) {
           CompositeDecoder.DECODE_DONE -> break
           0 -> {
              local1 = decodeStringElement(descriptor, 0)
              bitMask0 = bitMask0 or 0b0000001
          }

           1 -> {
              // The object read so far is passed as previousValue, so a repeated element gives the
              // format the earlier object. A repeated primitive is just overwritten.
              local2 = decodeSerializableElement(descriptor, 1, QuadLongSerializer, local2)
              bitMask0 = bitMask0 or 0b0000010
          }

           2 -> {
              local3 = decodeSerializableElement(descriptor, 2, QuadLongSerializer, local3)
              bitMask0 = bitMask0 or 0b0000100
          }

           3 -> {
              local4 = decodeSerializableElement(descriptor, 3, TimingSerializer, local4)
              bitMask0 = bitMask0 or 0b0001000
          }

           4 -> {
              local5 = decodeSerializableElement(descriptor, 4, TimingSerializer, local5)
              bitMask0 = bitMask0 or 0b0010000
          }

           5 -> {
              local6 = decodeDoubleElement(descriptor, 5)
              bitMask0 = bitMask0 or 0b0100000
          }

           6 -> {
              local7 = decodeLongElement(descriptor, 6)
              bitMask0 = bitMask0 or 0b1000000
          }

           else -> throw UnknownFieldException(index)
        }
      }
      while (true)
    }
    // Example: input holding only a and f gives a mask of 0b0100001 = 33. In that case value2 to
    // value5 stay null and value7 stays 0L.
    FrequencyConfig(seen = bitMask0, value1 = local1, value2 = local2, value3 = local3, value4 =
        local4, value5 = local5, value6 = local6, value7 = local7,
        serializationConstructorMarker = null)
  }

  override fun serialize(encoder: Encoder, `value`: FrequencyConfig) = encoder.encodeStructure(descriptor)
      {
    FrequencyConfig.writeSelf(`value`, this, descriptor)
  }

  public override fun typeParametersSerializers(): Array<KSerializer<*>> = super.typeParametersSerializers()
}
