/*
 * Caps numeric EditText input at maxValue by building the text an edit would produce and parsing
 * it as an Int.
 */
package app.offer

import android.text.InputFilter
import android.text.Spanned
import com.hyprmx.android.sdk.utility.HyprMXLog

class MaxValueInputFilter(private val maxValue: Int) : InputFilter {
    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? =
        try {
            // For example, dest "12" with "3" inserted at 1..1 gives "132": with maxValue 150 it
            // returns null and the edit stays, with 100 it returns "" and the edit is dropped.
            // Empty, non-numeric or out-of-Int-range results throw and are dropped.
            val input =
                "${dest.toString().substring(0, dstart)}${source.subSequence(start, end)}${
                    dest.toString().substring(dend, dest.toString().length)
                }".toInt()
            if (input <= maxValue) {
                null
            } else {
                ""
            }
        } catch (e: NumberFormatException) {
            HyprMXLog.d("NumberFormatException for EditText field input: ${e.localizedMessage}")
            ""
        }
}
