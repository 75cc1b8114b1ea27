/*
 * Abstract source of nanosecond timestamps, so callers can substitute another clock.
 */
package app.scheduler;

public abstract class NanoClock {
	public abstract long nanoTime();
}
