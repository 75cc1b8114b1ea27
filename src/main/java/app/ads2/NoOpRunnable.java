/*
 * A Runnable whose run does nothing, usable wherever a Runnable is required.
 */
package app.ads2;

public final class NoOpRunnable implements Runnable {
    @Override
    public final void run() {
    }
}
