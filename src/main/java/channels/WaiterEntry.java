package channels;

import me.CancellationHandler;

import org.jetbrains.annotations.NotNull;

public final class WaiterEntry {
    public final CancellationHandler waiter;

    public WaiterEntry(@NotNull CancellationHandler waiter) {
        this.waiter = waiter;
    }

    @NotNull
    @Override public String toString() {
        // The label WaiterEB differs from the class name. Only toString uses it.
        return "WaiterEB(" + waiter + ')';
    }
}
