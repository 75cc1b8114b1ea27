/*
 * Cancellation marking that a child of a scoped flow was cancelled. ScopedFlowCoroutine treats it
 * as handled.
 */
package flow.internal;

import java.util.concurrent.CancellationException;

import org.jetbrains.annotations.NotNull;

public final class ChildCancelledException extends CancellationException {
    public ChildCancelledException() {
        super("Child of the scoped flow was cancelled");
    }

    @Override
    @NotNull
    public Throwable fillInStackTrace() {
        // An empty stack trace avoids the capture cost for this routine control-flow exception.
        this.setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
