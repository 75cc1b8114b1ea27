/*
 * Function from Object to Object that may throw the declared exception type.
 */
package util.retry;

public interface ThrowingFunction<TException extends Throwable> {
    Object apply(Object input) throws TException;
}
