/*
 * An IllegalStateException subtype taking a nullable message, with no added state.
 */
package channels;

import org.jetbrains.annotations.Nullable;

public final class ChannelStateException extends IllegalStateException {
    public ChannelStateException(@Nullable String message) { super(message); }
}
