/*
 * Holds one Waiter in a final field and formats it as WaiterEB(waiter) in toString.
 */
package channels;

import kotlinx.coroutines.Waiter;

import org.jetbrains.annotations.NotNull;

public final class WaiterEntry {
    public final Waiter waiter;

    public WaiterEntry(@NotNull Waiter waiter) {
        this.waiter = waiter;
    }

    @NotNull
    @Override public String toString() {
        return "WaiterEB(" + waiter + ')';
    }
}
