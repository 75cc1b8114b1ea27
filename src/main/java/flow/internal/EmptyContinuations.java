/*
 * Holds one shared zero-length Continuation array, so callers can return "no continuations"
 * without allocating.
 */
package flow.internal;

import kotlin.coroutines.Continuation;

public abstract class EmptyContinuations {
    public static final Continuation[] emptyArray;

    static  {
        emptyArray = new Continuation[0];
    }
}
