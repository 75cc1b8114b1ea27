/*
 * Converts Counter to and from a kotlinx.serialization format as three optional elements: a string
 * and two ints. Decoding reads them in fixed order or by index, sets one mask bit per element
 * read, and builds Counter from the values and the mask. Encoding is handed to Counter.writeSelf.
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
import tech.jalvalor.core_sdk.core.Counter

@OptIn(InternalSerializationApi::class)
public object CounterSerializer : GeneratedSerializer<Counter> {
  /**
   * Element order here (a = 0, b = 1, c = 2) must match childSerializers and the mask bits used in
   * deserialize.
   */
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.h2", this, 3).apply {
    addElement("a", isOptional = true)
    addElement("b", isOptional = true)
    addElement("c", isOptional = true)
  }

  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(),
      Int.serializer(), Int.serializer())

  override fun deserialize(decoder: Decoder): Counter = decoder.decodeStructure(descriptor)
      {
    // Bit i is set once element i has been read.
    var bitField0 = 0
    var local1: String? = null
    var local2 = 0
    var local3 = 0
    // Sequential formats supply all three elements in order, so the mask becomes 0b111.
    if (decodeSequentially())
    {
      local1 =  decodeStringElement(descriptor, 0)
      local2 =  decodeIntElement(descriptor, 1)
      local3 =  decodeIntElement(descriptor, 2)
      bitField0 =  0b111
    }
    else
    {
      do
      {
        // Elements may arrive in any order. A repeated element overwrites the earlier value, and
        // an index above 2 throws UnknownFieldException.
        val index = decodeElementIndex(descriptor)
        when(index) {
           CompositeDecoder.DECODE_DONE -> break
           0 -> {
              local1 = decodeStringElement(descriptor, 0)
              bitField0 = bitField0 or 0b001
          }

           1 -> {
              local2 = decodeIntElement(descriptor, 1)
              bitField0 = bitField0 or 0b010
          }

           2 -> {
              local3 = decodeIntElement(descriptor, 2)
              bitField0 = bitField0 or 0b100
          }

           else -> throw UnknownFieldException(index)
        }
      }
      while (true)
    }
    // Ints that were never read stay 0. Example: input with only b gives seen = 0b010 = 2, value1
    // = null and value3 = 0.
    Counter(seen = bitField0, value1 = local1, value2 = local2, value3 = local3,
        serializationConstructorMarker = null)
  }

  override fun serialize(encoder: Encoder, `value`: Counter) = encoder.encodeStructure(descriptor)
      {
    // The structure encoder opened above and this descriptor are passed through, so writeSelf
    // writes the elements.
    Counter.writeSelf(`value`, this, descriptor)
  }

  public override fun typeParametersSerializers(): Array<KSerializer<*>> = super.typeParametersSerializers()
}
