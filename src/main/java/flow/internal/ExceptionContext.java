/*
 * Coroutine context that carries a Throwable alongside a wrapped context. Every context operation
 * is answered by the wrapped context. The exception is reachable only through the field, never
 * through get or fold.
 */
package flow.internal;

import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ExceptionContext implements CoroutineContext {
    public final CoroutineContext context;
    public final Throwable exception;

    public ExceptionContext(@NotNull Throwable exception, @NotNull CoroutineContext context) {
        super();
        this.exception = exception;
        this.context = context;
    }

    @Override
    public <R> R fold(R initial, @NotNull Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        // Folding visits only the wrapped context's elements; the stored exception is never part
        // of the fold.
        return this.context.fold(initial, operation);
    }

    @Override
    @Nullable
    public <E extends CoroutineContext.Element> E get(@NotNull CoroutineContext.Key<E> key) {
        return this.context.get(key);
    }

    @Override
    @NotNull
    public CoroutineContext minusKey(@NotNull CoroutineContext.Key<?> key) {
        // Returns the wrapped context's result, so the exception wrapper is lost in the returned
        // context.
        return this.context.minusKey(key);
    }

    @Override
    @NotNull
    public CoroutineContext plus(@NotNull CoroutineContext context) {
        // Combining also yields a plain context without the exception, so the wrapper is lost
        // after plus.
        return this.context.plus(context);
    }
}
