/*
 * Reads and writes SdkMetadata as a structure of seven String elements named a to g. Decoding
 * collects the values plus a bit mask of which elements appeared and passes both to the
 * SdkMetadata constructor; encoding leaves element writing to SdkMetadata.write$Self.
 */
package app.ads2

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.SdkMetadata

object SdkMetadataSerializer: GeneratedSerializer<SdkMetadata> {
  /**
   * The order of addElement calls fixes the indices 0 to 6 used in deserialize; false marks each
   * element as not optional.
   */
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.o3", this, 7).apply {
    addElement("a", false)
    addElement("b", false)
    addElement("c", false)
    addElement("d", false)
    addElement("e", false)
    addElement("f", false)
    addElement("g", false)
  }

  /**
   * One String serializer per element, in the same index order as the descriptor.
   */
  override fun childSerializers() = Array<KSerializer<*>>(7) { String.serializer() }

  override fun deserialize(decoder: Decoder): SdkMetadata {
    val dec = decoder.beginStructure(descriptor)
    // Bit n of the mask is set once element n has been read
    var i = 0
    var t: String? = null
    var u: String? = null
    var v: String? = null
    var w: String? = null
    var x: String? = null
    var y: String? = null
    var z: String? = null
    // A decoder that reads in order supplies all seven elements, so every mask bit is set.
    if (dec.decodeSequentially()) {
      t = dec.decodeStringElement(descriptor, 0)
      u = dec.decodeStringElement(descriptor, 1)
      v = dec.decodeStringElement(descriptor, 2)
      w = dec.decodeStringElement(descriptor, 3)
      x = dec.decodeStringElement(descriptor, 4)
      y = dec.decodeStringElement(descriptor, 5)
      z = dec.decodeStringElement(descriptor, 6)
      // 0b1111111 is 127, one bit for each of the seven elements.
      i = 0b1111111
    } else
      do {
        // Any index outside 0 to 6 ends decoding with UnknownFieldException.
        when (val j = dec.decodeElementIndex(descriptor)) {
          // Elements may arrive in any order or be absent; absent ones stay null with their bit
          // clear, so input with only elements 0 and 4 gives the mask 0b10001, which is 17.
          CompositeDecoder.DECODE_DONE -> break
          0 -> {
            t = dec.decodeStringElement(descriptor, 0)
            i = i or 0b0001
          }
          1 -> {
            u = dec.decodeStringElement(descriptor, 1)
            i = i or 0b0010
          }
          2 -> {
            v = dec.decodeStringElement(descriptor, 2)
            i = i or 0b0100
          }
          3 -> {
            w = dec.decodeStringElement(descriptor, 3)
            i = i or 0b1000
          }
          4 -> {
            x = dec.decodeStringElement(descriptor, 4)
            i = i or 0b10000
          }
          5 -> {
            y = dec.decodeStringElement(descriptor, 5)
            i = i or 0b100000
          }
          6 -> {
            z = dec.decodeStringElement(descriptor, 6)
            i = i or 0b1000000
          }
          else -> throw UnknownFieldException(j)
        }
      } while (true)
    dec.endStructure(descriptor)
    return SdkMetadata(i, t, u, v, w, x, y, z, null)
  }

  override fun serialize(encoder: Encoder, value: SdkMetadata): Unit {
    val enc = encoder.beginStructure(descriptor)
    // beginStructure and endStructure wrap the call, so write$Self writes only the element values.
    SdkMetadata.`write$Self`(value, enc, descriptor)
    enc.endStructure(descriptor)
  }

  override fun typeParametersSerializers(): Array<KSerializer<*>> = super.typeParametersSerializers()
}
