/*
 * Combines a coroutine scope with a send channel. It exposes the underlying SendChannel and
 * restates the send-side members.
 */
package channels;

import kotlinx.coroutines.channels.SendChannel;

import kotlinx.coroutines.CoroutineScope;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.selects.SelectClause2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProducerChannel extends CoroutineScope, SendChannel {
    @NotNull
    SendChannel getChannel();

    /**
     * offer returns a plain boolean, while trySend returns its result as an opaque Object.
     */
    public boolean offer(Object element);
    @Override public boolean close(@Nullable Throwable cause);
    @Override public boolean isClosedForSend();
    @Override public void invokeOnClose(@NotNull Function1 handler);
    @NotNull public Object trySend_JP2dKIU(Object element);
    @NotNull @Override public SelectClause2 getOnSend();
    @NotNull @Override public CoroutineContext getCoroutineContext();
    /**
     * A suspending send in its JVM form: the continuation is the extra last parameter, and the
     * return value may be the suspension marker instead of a result.
     */
    @Nullable @Override public Object send(Object element, @NotNull Continuation cont);
}
