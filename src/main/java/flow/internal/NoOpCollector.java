/*
 * A flow collector that discards every value. It is a single shared instance.
 */
package flow.internal;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlinx.coroutines.flow.FlowCollector;

public final class NoOpCollector implements FlowCollector<Object> {
    public static final NoOpCollector INSTANCE;

    static {
        INSTANCE = new NoOpCollector();
    }

    @Override
    @Nullable
    public Object emit(@Nullable Object value, @NotNull Continuation<? super Unit> continuation) {
        // Returns immediately and never suspends, so collecting into it just drains the upstream
        // flow.
        return Unit.INSTANCE;
    }
}
