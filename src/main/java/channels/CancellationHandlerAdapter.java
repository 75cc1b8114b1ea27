/*
 * Wraps a CancellableContinuationImpl as a Waiter, so code that holds a Waiter can register
 * cancellation on the continuation.
 */
package channels;

import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.Waiter;

import kotlinx.coroutines.internal.Segment;

import org.jetbrains.annotations.NotNull;

/** invokeOnCancellation delegation. */
public final class CancellationHandlerAdapter implements Waiter {
    public final CancellableContinuationImpl continuation;

    public CancellationHandlerAdapter(@NotNull CancellableContinuationImpl continuation) {
        this.continuation = continuation;
    }

    /**
     * Passes the segment and slot index to the continuation unchanged.
     */
    @Override public void invokeOnCancellation(@NotNull Segment segment, int index) {
        continuation.invokeOnCancellation(segment, index);
    }
}
