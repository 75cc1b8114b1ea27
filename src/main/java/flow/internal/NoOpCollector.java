package flow.internal;

import Ld.Unit;

import Rd.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import pe.FlowCollector;

public final class NoOpCollector implements FlowCollector {
    public static final NoOpCollector INSTANCE;

    static {
        INSTANCE = new NoOpCollector();
    }

    @Override
    @Nullable
    public Object emit(@Nullable Object value, @NotNull Continuation<? super Unit> continuation) {
        // Drops every value and returns at once without suspending.
        return Unit.INSTANCE;
    }
}
