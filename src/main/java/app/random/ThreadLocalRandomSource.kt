/*
 * Supplies random values by sending every call to the calling thread's own ThreadLocalRandom, so
 * threads never share one generator.
 */
package app.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import random.AbstractPlatformRandom

internal class ThreadLocalRandomSource : AbstractPlatformRandom() {
    /**
     * Fetched on each access rather than cached, so impl always belongs to the current thread.
     */
    override val impl: Random get() = ThreadLocalRandom.current()

    /**
     * from is inclusive and until exclusive, and from must be less than until.
     */
    override fun nextInt(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)

    // Long 版本的 nextLong，只接受上限
    override fun nextLong(until: Long): Long = ThreadLocalRandom.current().nextLong(until)

    // 两参数版本的 nextLong
    override fun nextLong(from: Long, until: Long): Long = ThreadLocalRandom.current().nextLong(from, until)

    override fun nextDouble(until: Double): Double = ThreadLocalRandom.current().nextDouble(until)
}
