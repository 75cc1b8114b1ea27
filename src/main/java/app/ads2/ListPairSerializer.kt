/*
 * Converts AdConfigResponse to and from a kotlinx.serialization format as two required list
 * elements named a and b. The element serializers come from AdConfigResponse.childSerializers.
 * Decoding reads both lists in order or by index, marks each one read in a two-bit mask, and
 * passes the lists and the mask to the constructor. Encoding goes through
 * AdConfigResponse.writeSelf.
 */
package app.ads2

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.AdConfigResponse

@OptIn(InternalSerializationApi::class)
public object ListPairSerializer : GeneratedSerializer<AdConfigResponse> {
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.i1", this, 2).apply {
    // Both elements are declared with isOptional = false. This loop does not check for them, so
    // absence is only visible through the mask.
    addElement("a", isOptional = false)
    addElement("b", isOptional = false)
  }

  /**
   * Copies the first two entries of AdConfigResponse's shared array, so element serializers are
   * defined in one place.
   */
  override fun childSerializers(): Array<KSerializer<*>> =
      AdConfigResponse.childSerializers.let { arrayOf(it[0], it[1]) }

  override fun deserialize(decoder: Decoder): AdConfigResponse = decoder.decodeStructure(descriptor)
      {
    // Bit i is set once element i has been read.
    var bitField0 = 0
    // The unchecked cast lets each entry decode straight into a List<*>? local. It relies on
    // indices 0 and 1 holding list serializers.
    @Suppress("UNCHECKED_CAST")
    val childSerializers = AdConfigResponse.childSerializers as Array<KSerializer<List<*>?>>
    var local1: List<*>? =  null
    var local2: List<*>? =  null
    if (decodeSequentially())
    {
      // The sequential path passes null as previousValue, because nothing has been read yet.
      local1 =  decodeSerializableElement(descriptor, 0, childSerializers[0], null)
      local2 =  decodeSerializableElement(descriptor, 1, childSerializers[1], null)
      bitField0 =  0b11
    }
    else
    {
      do
      {
        val index = decodeElementIndex(descriptor)
        when(index) {
           CompositeDecoder.DECODE_DONE -> break
           0 -> {
              // The list read so far is passed as previousValue, so a repeated element gives the
              // format the earlier list to merge or replace.
              local1 = decodeSerializableElement(descriptor, 0, childSerializers[0], local1)
              bitField0 = bitField0 or 0b01
          }

           1 -> {
              local2 = decodeSerializableElement(descriptor, 1, childSerializers[1], local2)
              bitField0 = bitField0 or 0b10
          }

           else -> throw UnknownFieldException(index)
        }
      }
      while (true)
    }
    // Example: input with only a gives seen = 0b01 = 1, value2 = null.
    AdConfigResponse(seen = bitField0, value1 = local1, value2 = local2,
        serializationConstructorMarker = null)
  }

  override fun serialize(encoder: Encoder, `value`: AdConfigResponse) = encoder.encodeStructure(descriptor)
      {
    AdConfigResponse.writeSelf(`value`, this, descriptor)
  }

  /**
   * The serializer has no type parameters, so the inherited default is kept.
   */
  public override fun typeParametersSerializers(): Array<KSerializer<*>> = super.typeParametersSerializers()
}
