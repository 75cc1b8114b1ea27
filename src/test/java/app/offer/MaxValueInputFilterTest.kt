package app.offer

import android.text.SpannedString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MaxValueInputFilterTest {
    private val filter = MaxValueInputFilter(120)

    @Test
    fun keepsNumbersUpToTheMaximumAndRejectsTheRest() {
        // Typing "0" after "12" gives 120: kept. Typing "1" after "12" gives 121: rejected.
        assertNull(filter.filter("0", 0, 1, SpannedString("12"), 2, 2))
        assertEquals("", filter.filter("1", 0, 1, SpannedString("12"), 2, 2))
        // Replacing the middle digit: "1|2|0" with "9" gives 190.
        assertEquals("", filter.filter("9", 0, 1, SpannedString("120"), 1, 2))
        // Anything that is not a number is rejected.
        assertEquals("", filter.filter("a", 0, 1, SpannedString("1"), 1, 1))
    }
}
