/*
 * Distinct marker objects for null, uninitialized and done states. They are compared by reference,
 * so they never clash with real values.
 */
package flow.internal;

import kotlinx.coroutines.internal.Symbol;

public abstract class SentinelValues {
    public static final Symbol nullSymbol;
    public static final Symbol uninitializedSymbol;
    public static final Symbol doneSymbol;

    static  {
        // The names only label each symbol when it is printed.
        nullSymbol = new Symbol("NULL");
        uninitializedSymbol = new Symbol("UNINITIALIZED");
        doneSymbol = new Symbol("DONE");
    }
}
