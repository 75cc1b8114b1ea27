/*
 * Calls a function and lets a predicate turn each input and result into the next input. A null
 * from the predicate stops the loop early.
 */
package util.retry;

public abstract class Retry {
    public static <TInput, TResult, TException extends Throwable> TResult retry(int tries, TInput input, ThrowingFunction<TException> callable, RetryPredicate condition) throws TException {
        // When tries is below 1, the function runs once and the predicate is never consulted.
        if (tries < 1) {
            return (TResult) callable.apply(input);
        }
        TResult result;
        TInput nextInput;
        // With tries 3 the function runs at most three times. Any exception it throws propagates
        // at once.
        do {
            result = (TResult) callable.apply(input);
            nextInput = (TInput) condition.shouldRetry(input, result);
            input = nextInput;
        } while (nextInput != null && --tries >= 1);

        return result;
    }
}
