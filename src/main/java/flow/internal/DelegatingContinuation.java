/*
 * Continuation that hands every result to a delegate while reporting its own coroutine context in
 * place of the delegate's. It takes part in the coroutine stack-frame chain as a frame with no
 * element of its own.
 */
package flow.internal;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlin.coroutines.jvm.internal.CoroutineStackFrame;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DelegatingContinuation implements Continuation, CoroutineStackFrame {
    public final Continuation delegate;
    public final CoroutineContext context;

    public DelegatingContinuation(@NotNull Continuation<Object> delegate, @NotNull CoroutineContext context) {
        super();
        this.delegate = delegate;
        this.context = context;
    }

    @Override
    @Nullable
    public CoroutineStackFrame getCallerFrame() {
        Continuation delegate = this.delegate;
        // Debug stack walking continues through the delegate when it is itself a frame. Otherwise
        // the chain ends here.
        return delegate instanceof CoroutineStackFrame ? ((CoroutineStackFrame)delegate) : null;
    }

    @Override
    @NotNull
    public CoroutineContext getContext() {
        return this.context;
    }

    @Override
    @Nullable
    public StackTraceElement getStackTraceElement() {
        // Returning null means this wrapper contributes no line to reconstructed coroutine stack
        // traces.
        return null;
    }

    @Override
    public void resumeWith(@NotNull Object result) {
        // Only resumption is forwarded; the context seen by callers stays the one given at
        // construction.
        this.delegate.resumeWith(result);
    }
}
