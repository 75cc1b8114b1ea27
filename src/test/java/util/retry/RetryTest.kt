package util.retry

import org.junit.Assert.assertEquals
import org.junit.Test

class RetryTest {
    @Test
    fun feedsPredicateResultBackUntilNullOrTriesRunOut() {
        val seen = mutableListOf<Any?>()
        val fn = ThrowingFunction<RuntimeException> { input -> seen += input; "r$input" }
        // A redirect-like predicate: the next input while under 3, else stop.
        val next = RetryPredicate { input, _ -> (input as Int).takeIf { it < 3 }?.plus(1) }

        assertEquals("r3", Retry.retry<Int, String, RuntimeException>(5, 1, fn, next))
        assertEquals(listOf<Any?>(1, 2, 3), seen)

        seen.clear()
        assertEquals("r2", Retry.retry<Int, String, RuntimeException>(2, 1, fn, next))
        assertEquals(listOf<Any?>(1, 2), seen)
    }
}
