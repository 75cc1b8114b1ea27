package channels;

import me.CoroutineScope;

import Rd.CoroutineContext;
import Rd.Continuation;

import be.Function1;

import ue.SendSelectClause;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A coroutine scope that is also a send channel. getChannel exposes a SendChannel separate from
 * this object.
 */
public interface ProducerChannel extends CoroutineScope, SendChannel {
    @NotNull
    SendChannel getChannel();

    @Override public boolean offer(Object element);
    @Override public boolean close(@Nullable Throwable cause);
    @Override public boolean isClosedForSend();
    @Override public void invokeOnClose(@NotNull Function1 handler);
    /**
     * The mangled name is how a Kotlin function returning an inline value class appears from Java.
     * The result arrives as Object.
     */
    @NotNull @Override public Object trySend_JP2dKIU(Object element);
    @NotNull @Override public SendSelectClause getOnSend();
    @NotNull @Override public CoroutineContext getCoroutineContext();
    @Nullable @Override public Object send(Object element, @NotNull Continuation cont);
}
