/*
 * Bridges a flow collector to a channel, so that each emitted value is sent into the SendChannel.
 */
package flow.internal;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.channels.SendChannel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlinx.coroutines.flow.FlowCollector;

public final class ChannelCollector implements FlowCollector<Object> {
    public final SendChannel channel;

    public ChannelCollector(@NotNull SendChannel channel) {
        super();
        this.channel = channel;
    }

    @Override
    @Nullable
    public Object emit(Object value, @NotNull Continuation<? super Unit> continuation) {
        // send may suspend while the channel is full. In that case the suspension marker must be
        // returned unchanged so the caller suspends too.
        Object result = this.channel.send(value, continuation);
        if(result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }

        // Returned when send completed without suspending, signalling that emit is already done.
        return Unit.INSTANCE;
    }
}
