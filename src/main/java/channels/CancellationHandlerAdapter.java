package channels;

import me.CancellableContinuationImpl;
import me.CancellationHandler;

import list.node.ListNode;

import org.jetbrains.annotations.NotNull;

/** invokeOnCancellation delegation. */
public final class CancellationHandlerAdapter implements CancellationHandler {
    public final CancellableContinuationImpl continuation;

    public CancellationHandlerAdapter(@NotNull CancellableContinuationImpl continuation) {
        this.continuation = continuation;
    }

    /**
     * Forwards the segment and slot index unchanged, so the wrapped continuation performs the
     * cancellation itself.
     */
    @Override public void invokeOnCancellation(@NotNull ListNode segment, int index) {
        continuation.invokeOnCancellation(segment, index);
    }
}
