package flow.internal;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract slot bookkeeping: allocateLocked claims a slot and reports success as a boolean.
 * freeLocked releases a slot and returns continuations for the caller.
 */
public abstract class SlotAllocator {
    public abstract boolean allocateLocked(Object slot);

    @NotNull
    public abstract Continuation<Unit>[] freeLocked(Object slot);
}
