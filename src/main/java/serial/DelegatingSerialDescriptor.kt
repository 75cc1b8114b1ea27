/*
 * Wraps a serial descriptor, replacing only its serial name and forwarding every other member.
 */
package serial

import kotlinx.serialization.SealedSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor

@OptIn(SealedSerializationApi::class)
class DelegatingSerialDescriptor(
    override val serialName: String,
    private val original: SerialDescriptor
) : SerialDescriptor by original
