package channels;

/**
 * A send channel that also exposes a receive channel.
 */
public interface ChannelSource extends SendChannel {
    ReceiveChannel getReceiveChannel();
}
