/*
 * A NoSuchElementException subtype that takes a nullable message and adds nothing else.
 */
package channels;

import java.util.NoSuchElementException;

import org.jetbrains.annotations.Nullable;

public final class ChannelEmptyException extends NoSuchElementException {
    public ChannelEmptyException(@Nullable String message) { super(message); }
}
