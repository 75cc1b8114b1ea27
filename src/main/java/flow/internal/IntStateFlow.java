/*
 * An integer state flow built on a shared flow that replays its last value. Reads and increments
 * take the object's lock so that each one sees a consistent latest value.
 */
package flow.internal;

import kotlinx.coroutines.channels.BufferOverflow;

import org.jetbrains.annotations.NotNull;

import kotlinx.coroutines.flow.SharedFlowImpl;
import kotlinx.coroutines.flow.StateFlow;

public final class IntStateFlow extends SharedFlowImpl implements StateFlow {
    public IntStateFlow(int initialValue) {
        // A replay of 1 keeps the latest value; dropping the oldest on overflow means emitters are
        // never suspended.
        super(1, 0x7FFFFFFF, BufferOverflow.DROP_OLDEST);
        // Seeding the initial value gives getValue something to replay from the start.
        this.tryEmit(Integer.valueOf(initialValue));
    }

    public final boolean increment(int delta) {
        synchronized(this) {
            // The read and the emit share one lock, so concurrent increments do not lose updates.
            // For example, 5 with delta 3 emits 8. Int overflow wraps silently.
            return this.tryEmit(Integer.valueOf(((Number) this.getLastReplayedLocked()).intValue() + delta));
        }
    }

    @Override
    @NotNull
    public Integer getValue() {
        synchronized(this) {
            return ((Number) this.getLastReplayedLocked()).intValue();
        }
    }
}
