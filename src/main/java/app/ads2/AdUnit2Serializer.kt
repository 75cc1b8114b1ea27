/*
 * Converts AdUnit2 values to and from any kotlinx.serialization format as a structure of 25 string
 * elements keyed "a" through "y". The descriptor built in init fixes each element's key and index.
 * childSerializers supplies a String serializer for every index, and deserialize reads elements by
 * those same indices. serialize opens the structure and leaves element writing to AdUnit2's own
 * write method. While reading, an Int bit mask records which of the 25 indices were present, and
 * that mask goes to the AdUnit2 constructor together with the values.
 */
package app.ads2

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.AdUnit2

/**
 * The opt-in is required because GeneratedSerializer and PluginGeneratedSerialDescriptor are
 * marked as internal kotlinx.serialization API.
 */
@OptIn(InternalSerializationApi::class)
object AdUnit2Serializer : GeneratedSerializer<AdUnit2> {

    /**
     * Assigned once in init, so every method below sees the same 25-element descriptor; its
     * element order is the index contract shared with childSerializers and deserialize.
     */
    override val descriptor: SerialDescriptor
    init {
        // The serial name is the string given here, not the Kotlin class name. The last argument,
        // 25, is the element count and must equal the number of addElement calls below. Passing
        // this object lets the descriptor ask childSerializers for each element's serializer.
        val serialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.i3", this, 25)
        // Indices follow call order: "a" is 0 and "y" is 24, matching the 0..24 cases in
        // deserialize.
        serialDescriptor.addElement("a", isOptional = false)
        serialDescriptor.addElement("b", isOptional = false)
        serialDescriptor.addElement("c", isOptional = false)
        serialDescriptor.addElement("d", isOptional = false)
        serialDescriptor.addElement("e", isOptional = false)
        serialDescriptor.addElement("f", isOptional = false)
        serialDescriptor.addElement("g", isOptional = false)
        serialDescriptor.addElement("h", isOptional = false)
        serialDescriptor.addElement("i", isOptional = false)
        serialDescriptor.addElement("j", isOptional = false)
        serialDescriptor.addElement("k", isOptional = false)
        serialDescriptor.addElement("l", isOptional = false)
        serialDescriptor.addElement("m", isOptional = false)
        serialDescriptor.addElement("n", isOptional = false)
        serialDescriptor.addElement("o", isOptional = false)
        serialDescriptor.addElement("p", isOptional = false)
        serialDescriptor.addElement("q", isOptional = false)
        serialDescriptor.addElement("r", isOptional = false)
        serialDescriptor.addElement("s", isOptional = false)
        serialDescriptor.addElement("t", isOptional = false)
        serialDescriptor.addElement("u", isOptional = false)
        serialDescriptor.addElement("v", isOptional = false)
        serialDescriptor.addElement("w", isOptional = false)
        serialDescriptor.addElement("x", isOptional = false)
        serialDescriptor.addElement("y", isOptional = false)
        descriptor = serialDescriptor
    }

    /**
     * Defers to the interface default; no element here depends on a type argument.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return super.typeParametersSerializers()
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // One String serializer instance fills all 25 slots. Slot n must serve descriptor element
        // n, so adding, removing or reordering an element means changing this array, the
        // descriptor and deserialize together.
        val stringSerializer = String.serializer()
        return arrayOf(
            stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer,
            stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer,
            stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer,
            stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer,
            stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer,
        )
    }

    /**
     * Handles both decoding styles of CompositeDecoder: a sequential pass over all indices in
     * order, or a loop that reads indices in whatever order the input holds the keys. Every local
     * starts null, so an element that never appears reaches the constructor as null with its mask
     * bit clear.
     */
    override fun deserialize(decoder: Decoder): AdUnit2 {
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
        var n: String? = null
        var o: String? = null
        var p: String? = null
        var q: String? = null
        var r: String? = null
        var s: String? = null
        var t: String? = null
        var u: String? = null
        var v: String? = null
        var w: String? = null
        var x: String? = null
        var y: String? = null
        // Bit mask of the elements that were read
        var seen: Int
        // Every read below goes through this composite decoder and this descriptor, and after
        // either branch it is closed by endStructure.
        val composite = decoder.beginStructure(descriptor)
        // True only when the format promises every element in index order, so no index lookup or
        // per-element mask update is needed.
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
            n = composite.decodeStringElement(descriptor, 13)
            o = composite.decodeStringElement(descriptor, 14)
            p = composite.decodeStringElement(descriptor, 15)
            q = composite.decodeStringElement(descriptor, 16)
            r = composite.decodeStringElement(descriptor, 17)
            s = composite.decodeStringElement(descriptor, 18)
            t = composite.decodeStringElement(descriptor, 19)
            u = composite.decodeStringElement(descriptor, 20)
            v = composite.decodeStringElement(descriptor, 21)
            w = composite.decodeStringElement(descriptor, 22)
            x = composite.decodeStringElement(descriptor, 23)
            y = composite.decodeStringElement(descriptor, 24)
            // All 25 low bits are set: 0x1FFFFFF is 2^25 - 1 = 33554431, one bit for each element
            // 0 through 24.
            seen = 0x1FFFFFF
        } else {
            seen = 0
            // The loop runs until the decoder reports the end of the structure, and each pass
            // reads one element.
            var decoding = true
            while (decoding) {
                // The index comes from the format matching an input key against the descriptor. A
                // value of -1 is the library's end-of-structure marker, and any value outside
                // -1..24 falls to the else branch and throws UnknownFieldException.
                val decodeElementIndex = composite.decodeElementIndex(descriptor)
                when (decodeElementIndex) {
                    -1 -> {
                        decoding = false
                    }
                    0 -> {
                        // Bit n marks element n, so index 0 sets 1 (1 shl 0). A repeated key
                        // overwrites the stored value, and its bit, already set, stays set.
                        seen = 1 or seen
                        a = composite.decodeStringElement(descriptor, 0)
                    }
                    1 -> {
                        seen = 2 or seen
                        b = composite.decodeStringElement(descriptor, 1)
                    }
                    2 -> {
                        seen = 4 or seen
                        c = composite.decodeStringElement(descriptor, 2)
                    }
                    3 -> {
                        seen = 8 or seen
                        d = composite.decodeStringElement(descriptor, 3)
                    }
                    4 -> {
                        seen = 16 or seen
                        e = composite.decodeStringElement(descriptor, 4)
                    }
                    5 -> {
                        seen = 32 or seen
                        f = composite.decodeStringElement(descriptor, 5)
                    }
                    6 -> {
                        seen = 64 or seen
                        g = composite.decodeStringElement(descriptor, 6)
                    }
                    7 -> {
                        seen = 128 or seen
                        h = composite.decodeStringElement(descriptor, 7)
                    }
                    8 -> {
                        seen = 256 or seen
                        i = composite.decodeStringElement(descriptor, 8)
                    }
                    9 -> {
                        seen = 512 or seen
                        j = composite.decodeStringElement(descriptor, 9)
                    }
                    10 -> {
                        seen = 1024 or seen
                        k = composite.decodeStringElement(descriptor, 10)
                    }
                    11 -> {
                        seen = 2048 or seen
                        l = composite.decodeStringElement(descriptor, 11)
                    }
                    12 -> {
                        seen = 4096 or seen
                        m = composite.decodeStringElement(descriptor, 12)
                    }
                    13 -> {
                        seen = 8192 or seen
                        n = composite.decodeStringElement(descriptor, 13)
                    }
                    14 -> {
                        seen = 16384 or seen
                        o = composite.decodeStringElement(descriptor, 14)
                    }
                    15 -> {
                        seen = 32768 or seen
                        p = composite.decodeStringElement(descriptor, 15)
                    }
                    16 -> {
                        seen = 65536 or seen
                        q = composite.decodeStringElement(descriptor, 16)
                    }
                    17 -> {
                        seen = 131072 or seen
                        r = composite.decodeStringElement(descriptor, 17)
                    }
                    18 -> {
                        seen = 262144 or seen
                        s = composite.decodeStringElement(descriptor, 18)
                    }
                    19 -> {
                        seen = 524288 or seen
                        t = composite.decodeStringElement(descriptor, 19)
                    }
                    20 -> {
                        seen = 1048576 or seen
                        u = composite.decodeStringElement(descriptor, 20)
                    }
                    21 -> {
                        seen = 2097152 or seen
                        v = composite.decodeStringElement(descriptor, 21)
                    }
                    22 -> {
                        seen = 4194304 or seen
                        w = composite.decodeStringElement(descriptor, 22)
                    }
                    23 -> {
                        seen = 8388608 or seen
                        x = composite.decodeStringElement(descriptor, 23)
                    }
                    24 -> {
                        // This is the highest bit used: 16777216 is 1 shl 24. A full read in any
                        // order therefore ends with 0x1FFFFFF, the same mask as the sequential
                        // branch.
                        seen = 16777216 or seen
                        y = composite.decodeStringElement(descriptor, 24)
                    }
                    else -> throw UnknownFieldException(decodeElementIndex)
                }
            }
        }
        // Closing the structure moves the decoder past this structure before the result is built.
        composite.endStructure(descriptor)
        // The mask goes first, so the constructor receives which elements were present alongside
        // the 25 values in index order; the trailing argument is always null here.
        return AdUnit2(seen, a, b, c, d, e, f, g, h, i, j, k, l, m, n, o, p, q, r, s, t, u, v, w, x, y, null)
    }

    /**
     * Writes no element itself: between beginStructure and endStructure it hands the value, the
     * open encoder and this descriptor to AdUnit2's write method, which has to use the same
     * indices as the descriptor.
     */
    override fun serialize(encoder: Encoder, value: AdUnit2) {
        val composite = encoder.beginStructure(descriptor)
        AdUnit2.`write$Self$core_sdk_release`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }
}
