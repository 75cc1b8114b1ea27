/*
 * Cancellation used to stop a flow early once no more elements are needed. It records which
 * collector raised it so that only that owner handles it.
 */
package flow.internal;

import java.util.concurrent.CancellationException;

import org.jetbrains.annotations.NotNull;

public final class AbortFlowException extends CancellationException {
    /**
     * Compared by identity in FlowUtils.checkOwnership.
     */
    public final transient Object owner;

    public AbortFlowException(@NotNull Object owner) {
        super("Flow was aborted, no more elements needed");
        this.owner = owner;
    }

    @Override
    @NotNull
    public Throwable fillInStackTrace() {
        // Skips stack capture, since this exception is expected control flow and is thrown often.
        this.setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
