/*
 * Receives either a delivered value of any type or a failure message.
 */
package app.preload;

public interface ResultCallback {
    void deliver(Object value);

    void fail(String message);
}
