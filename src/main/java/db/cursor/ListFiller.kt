package db.cursor

import android.database.AbstractWindowedCursor
import android.database.CursorWindow

/**
 * Gives a cursor a window of the given size in bytes (API 28 and above).
 */
internal object ListFiller {
    fun setWindowSize(cursor: AbstractWindowedCursor, windowSize: Long) {
        cursor.window = CursorWindow(null, windowSize)
    }
}
