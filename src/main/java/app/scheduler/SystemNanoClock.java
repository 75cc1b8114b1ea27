/*
 * NanoClock singleton backed directly by System.nanoTime, a monotonic clock.
 */
package app.scheduler;

public final class SystemNanoClock extends NanoClock {
	public static final SystemNanoClock instance = new SystemNanoClock();

	@Override
	public long nanoTime() {
		return System.nanoTime();
	}
}
