// Stand-in for the Flutter embedding (not served): the engine's message hub between the native channels and Dart.
package io.flutter.embedding.engine.dart;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * There is no Dart VM here: whoever plays the Dart side sets a {@link DartEnd}, which gets what the
 * native side sends, and hands Dart's messages in through {@link #handleMessageFromDart}.
 */
public class DartExecutor implements BinaryMessenger {
    private static final String TAG = "DartExecutor";
    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
    private DartEnd dartEnd;

    /** The Dart side of the channels. */
    public interface DartEnd {
        void onMessage(String channel, ByteBuffer message, BinaryReply reply);
    }

    public void setDartEnd(DartEnd dartEnd) {
        this.dartEnd = dartEnd;
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        if (dartEnd != null) {
            dartEnd.onMessage(channel, message, callback);
        } else if (callback != null) {
            callback.reply(null);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** Delivers a message from Dart to the channel's native handler; an unhandled one gets a null reply. */
    public void handleMessageFromDart(String channel, ByteBuffer message, BinaryReply reply) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
            return;
        }
        try {
            handler.onMessage(message, reply);
        } catch (RuntimeException e) {
            Log.e(TAG, "Uncaught exception in binary message listener", e);
            reply.reply(null);
        }
    }
}
