/*
 * Maps the thirteen String properties a to m of SdkData2 to serial elements of the same names, at
 * indices 0 to 12. serialize writes all thirteen in index order. deserialize reads them in that
 * order when the decoder allows sequential decoding; otherwise it loops over element indices in
 * any order and records each one in a bit mask. Afterwards any unset bit raises
 * MissingFieldException, so every element is required on input. An index outside 0..12 raises
 * UnknownFieldException.
 */
package app.ads2

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.SdkData2

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object SdkDataSerializer2 : GeneratedSerializer<SdkData2> {
    /**
     * The constructor's element count of 13 must match the thirteen addElement calls. Each element
     * is added as not optional, so an absent one is an error rather than a default. The serial
     * name given here, not the class name, is what MissingFieldException reports.
     */
    override val descriptor: PluginGeneratedSerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.o5", this, 13).apply {
            addElement("a", false)
            addElement("b", false)
            addElement("c", false)
            addElement("d", false)
            addElement("e", false)
            addElement("f", false)
            addElement("g", false)
            addElement("h", false)
            addElement("i", false)
            addElement("j", false)
            addElement("k", false)
            addElement("l", false)
            addElement("m", false)
        }

    /**
     * One serializer per element in index order. All are String, matching the encodeStringElement
     * and decodeStringElement calls.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val stringSerializer = String.serializer()
        return arrayOf(
            stringSerializer,
            stringSerializer,
            stringSerializer,
            stringSerializer,
            stringSerializer,
            stringSerializer,
            stringSerializer,
            stringSerializer,
            stringSerializer,
            stringSerializer,
            stringSerializer,
            stringSerializer,
            stringSerializer
        )
    }

    override fun serialize(encoder: Encoder, value: SdkData2) {
        encoder.encodeStructure(descriptor) {
            // index is post-incremented after each write, so it goes 0, 1, … 11. The final call
            // for m uses it without incrementing, at 12.
            var index = 0

            // public val a: String
            encodeStringElement(descriptor, index++, value.a)

            // public val b: String
            encodeStringElement(descriptor, index++, value.b)

            // public val c: String
            encodeStringElement(descriptor, index++, value.c)

            // public val d: String
            encodeStringElement(descriptor, index++, value.d)

            // public val e: String
            encodeStringElement(descriptor, index++, value.e)

            // public val f: String
            encodeStringElement(descriptor, index++, value.f)

            // public val g: String
            encodeStringElement(descriptor, index++, value.g)

            // public val h: String
            encodeStringElement(descriptor, index++, value.h)

            // public val i: String
            encodeStringElement(descriptor, index++, value.i)

            // public val j: String
            encodeStringElement(descriptor, index++, value.j)

            // public val k: String
            encodeStringElement(descriptor, index++, value.k)

            // public val l: String
            encodeStringElement(descriptor, index++, value.l)

            // public val m: String
            encodeStringElement(descriptor, index, value.m)
        }
    }

    /**
     * Two paths fill the same thirteen locals and the same seen mask; validation and construction
     * after endStructure are shared by both.
     */
    override fun deserialize(decoder: Decoder): SdkData2 {
        val composite = decoder.beginStructure(descriptor)
        // Bit n of seen is set once element n has been read. All thirteen set is 0x1FFF, which is
        // 8191.
        var seen = 0
        var a: String? = null
        var b: String? = null
        var c: String? = null
        var d: String? = null
        var e: String? = null
        var f: String? = null
        var g: String? = null
        var h: String? = null
        var i: String? = null
        var j: String? = null
        var k: String? = null
        var l: String? = null
        var m: String? = null

        // Sequential mode is taken only when the decoder reports that elements arrive in
        // descriptor order, so each index is read directly with no index lookup.
        if (composite.decodeSequentially()) {
            a = composite.decodeStringElement(descriptor, 0)
            b = composite.decodeStringElement(descriptor, 1)
            c = composite.decodeStringElement(descriptor, 2)
            d = composite.decodeStringElement(descriptor, 3)
            e = composite.decodeStringElement(descriptor, 4)
            f = composite.decodeStringElement(descriptor, 5)
            g = composite.decodeStringElement(descriptor, 6)
            h = composite.decodeStringElement(descriptor, 7)
            i = composite.decodeStringElement(descriptor, 8)
            j = composite.decodeStringElement(descriptor, 9)
            k = composite.decodeStringElement(descriptor, 10)
            l = composite.decodeStringElement(descriptor, 11)
            m = composite.decodeStringElement(descriptor, 12)
            // Every element was read on this path, so all thirteen bits are set and every check
            // below passes.
            seen = 0x1FFF
        } else {
            // Elements may come in any order. A repeated index overwrites the earlier value and
            // sets the same bit again, so the last occurrence wins.
            decodeLoop@ while (true) {
                // Example: input with keys m then a gives index 12, setting bit 4096, then index
                // 0, setting bit 1. That makes seen 4097, and the loop then ends on DECODE_DONE.
                when (val index = composite.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> { break@decodeLoop }

                    // public val a: String
                    0 -> {
                        a = composite.decodeStringElement(descriptor, 0)
                        seen = seen or 0b1
                    }

                    // public val b: String
                    1 -> {
                        b = composite.decodeStringElement(descriptor, 1)
                        seen = seen or 0b10
                    }

                    // public val c: String
                    2 -> {
                        c = composite.decodeStringElement(descriptor, 2)
                        seen = seen or 0b100
                    }

                    // public val d: String
                    3 -> {
                        d = composite.decodeStringElement(descriptor, 3)
                        seen = seen or 0b1000
                    }

                    // public val e: String
                    4 -> {
                        e = composite.decodeStringElement(descriptor, 4)
                        seen = seen or 0b10000
                    }

                    // public val f: String
                    5 -> {
                        f = composite.decodeStringElement(descriptor, 5)
                        seen = seen or 0b100000
                    }

                    // public val g: String
                    6 -> {
                        g = composite.decodeStringElement(descriptor, 6)
                        seen = seen or 0b1000000
                    }

                    // public val h: String
                    7 -> {
                        h = composite.decodeStringElement(descriptor, 7)
                        seen = seen or 0b10000000
                    }

                    // public val i: String
                    8 -> {
                        i = composite.decodeStringElement(descriptor, 8)
                        seen = seen or 0b100000000
                    }

                    // public val j: String
                    9 -> {
                        j = composite.decodeStringElement(descriptor, 9)
                        seen = seen or 0b1000000000
                    }

                    // public val k: String
                    10 -> {
                        k = composite.decodeStringElement(descriptor, 10)
                        seen = seen or 0b10000000000
                    }

                    // public val l: String
                    11 -> {
                        l = composite.decodeStringElement(descriptor, 11)
                        seen = seen or 0b100000000000
                    }

                    // public val m: String
                    12 -> {
                        m = composite.decodeStringElement(descriptor, 12)
                        seen = seen or 0b1000000000000
                    }

                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // The structure is closed before any MissingFieldException is thrown, so the decoder
        // finishes reading even when the result is rejected.
        composite.endStructure(descriptor)

        // Checks run from a to m, so the first absent element in that order is the one named. With
        // seen at 4097 from the example above, this check passes and the check for b throws.
        if ((seen and 0b1) == 0) {
            throw MissingFieldException("a", descriptor.serialName)
        }

        if ((seen and 0b10) == 0) {
            throw MissingFieldException("b", descriptor.serialName)
        }

        if ((seen and 0b100) == 0) {
            throw MissingFieldException("c", descriptor.serialName)
        }

        if ((seen and 0b1000) == 0) {
            throw MissingFieldException("d", descriptor.serialName)
        }

        if ((seen and 0b10000) == 0) {
            throw MissingFieldException("e", descriptor.serialName)
        }

        if ((seen and 0b100000) == 0) {
            throw MissingFieldException("f", descriptor.serialName)
        }

        if ((seen and 0b1000000) == 0) {
            throw MissingFieldException("g", descriptor.serialName)
        }

        if ((seen and 0b10000000) == 0) {
            throw MissingFieldException("h", descriptor.serialName)
        }

        if ((seen and 0b100000000) == 0) {
            throw MissingFieldException("i", descriptor.serialName)
        }

        if ((seen and 0b1000000000) == 0) {
            throw MissingFieldException("j", descriptor.serialName)
        }

        if ((seen and 0b10000000000) == 0) {
            throw MissingFieldException("k", descriptor.serialName)
        }

        if ((seen and 0b100000000000) == 0) {
            throw MissingFieldException("l", descriptor.serialName)
        }

        // Bit 12 (4096) is the last check. Once it passes, all thirteen bits are known to be set.
        if ((seen and 0b1000000000000) == 0) {
            throw MissingFieldException("m", descriptor.serialName)
        }

        // The casts cannot fail. Each bit was set only next to an assignment from
        // decodeStringElement, which returns a non-null String, and every bit was just confirmed.
        return SdkData2(
            a = a as String,
            b = b as String,
            c = c as String,
            d = d as String,
            e = e as String,
            f = f as String,
            g = g as String,
            h = h as String,
            i = i as String,
            j = j as String,
            k = k as String,
            l = l as String,
            m = m as String
        )
    }
}
