/*
 * A SendChannel that also hands out a ReceiveChannel through one getter.
 */
package channels;

import kotlinx.coroutines.channels.ReceiveChannel;
import kotlinx.coroutines.channels.SendChannel;

public interface ChannelSource extends SendChannel {
    ReceiveChannel getReceiveChannel();
}
