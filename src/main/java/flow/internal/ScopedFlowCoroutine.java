/*
 * Scope coroutine for scoped flows that ignores cancellations raised as ChildCancelledException.
 * Any other child failure cancels the scope itself.
 */
package flow.internal;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import org.jetbrains.annotations.NotNull;

import kotlinx.coroutines.internal.ScopeCoroutine;

public final class ScopedFlowCoroutine extends ScopeCoroutine {
    public ScopedFlowCoroutine(@NotNull CoroutineContext context, @NotNull Continuation<Object> continuation) {
        super(context, continuation);
    }

    @Override
    public boolean childCancelled(@NotNull Throwable cause) {
        // True tells the child that its cancellation was handled. Any other cause cancels this
        // scope, and cancelImpl's result is returned.
        return cause instanceof ChildCancelledException ? true : this.cancelImpl$kotlinx_coroutines_core(cause);
    }
}
