package imagecache

import android.graphics.Color

/** Colours from the offer JSON ("#RRGGBB", "#AARRGGBB" or a colour name); a missing or unknown one is transparent. */
object ColorParser {
    fun parse(color: String): Int = try {
        Color.parseColor(color)
    } catch (e: IllegalArgumentException) {
        Color.TRANSPARENT
    } catch (e: StringIndexOutOfBoundsException) {
        Color.TRANSPARENT
    }
}
