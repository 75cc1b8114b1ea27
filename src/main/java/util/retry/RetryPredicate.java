/*
 * Maps an input and its result to the next input to try, or to null to stop.
 */
package util.retry;

import androidx.annotation.Nullable;

public interface RetryPredicate {
    @Nullable
    Object shouldRetry(Object input, Object result);
}
