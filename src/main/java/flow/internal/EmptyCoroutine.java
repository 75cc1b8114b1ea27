/*
 * A continuation singleton with an empty context that discards whatever it is resumed with. It
 * suits places that need a continuation but never act on resumption.
 */
package flow.internal;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import org.jetbrains.annotations.NotNull;

import kotlin.coroutines.EmptyCoroutineContext;

public final class EmptyCoroutine implements Continuation {
    public static final CoroutineContext emptyContext;
    public static final EmptyCoroutine INSTANCE;

    static {
        INSTANCE = new EmptyCoroutine();
        // INSTANCE is assigned first, but getContext reads this field only when called, so it
        // still sees the empty context.
        emptyContext = EmptyCoroutineContext.INSTANCE;
    }

    @Override
    @NotNull
    public CoroutineContext getContext() {
        return EmptyCoroutine.emptyContext;
    }

    @Override
    public void resumeWith(@NotNull Object result) {
    }
}
