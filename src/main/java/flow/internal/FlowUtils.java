/*
 * Static guards for flow operators: one detects int index wrap-around, the other rethrows abort
 * exceptions that belong to a different owner.
 */
package flow.internal;

import org.jetbrains.annotations.NotNull;

public abstract class FlowUtils {
    public static final int checkIndexOverflow(int index) {
        // An int counter that passes Integer.MAX_VALUE wraps to a negative value. For example,
        // 2147483647 + 1 becomes -2147483648, which this check catches.
        if(index < 0) {
            throw new ArithmeticException("Index overflow has happened");
        }

        return index;
    }

    public static final void checkOwnership(@NotNull AbortFlowException exception, @NotNull Object owner) {
        // Ownership is checked by reference. An abort raised by another collector is propagated,
        // and the owner's own abort returns normally.
        if(exception.owner != owner) {
            throw exception;
        }
    }
}
