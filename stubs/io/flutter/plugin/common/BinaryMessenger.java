// Stand-in for the Flutter embedding (not served): the byte channel between the native side and Dart.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/**
 * Carries encoded messages on named channels: send goes to Dart, the handlers take what Dart sends.
 */
public interface BinaryMessenger {
    /** Sends a message to Dart; the callback, if any, gets Dart's reply (null when nothing answers). */
    void send(String channel, ByteBuffer message, BinaryReply callback);

    /** Sets (or with null removes) the native handler of a channel. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }

    interface BinaryReply {
        /** A null reply means that nothing handled the message. */
        void reply(ByteBuffer reply);
    }
}
