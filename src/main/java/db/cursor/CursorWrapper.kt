package db.cursor

import android.database.AbstractWindowedCursor
import android.database.Cursor
import android.os.Build
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor

class CursorWrapper(
    private val cursor: Cursor,
    windowSize: Long?,
) : SqlCursor {
    init {
        // A custom cursor window size can only be applied on API 28 and above
        if (
            Build.VERSION.SDK_INT >= 28 && // SDK version is 28 or higher
            windowSize != null && // Window size is not null
            cursor is AbstractWindowedCursor // Cursor is an instance of AbstractWindowedCursor
        ) {
            ListFiller.setWindowSize(cursor, windowSize)
        }
    }

    /**
     * Checked first so a NULL column reads as null, not a default like 0.
     */
    override fun getString(index: Int): String? {
        return if (cursor.isNull(index)) null else cursor.getString(index)
    }

    override fun getBytes(index: Int): ByteArray? {
        return if (cursor.isNull(index)) null else cursor.getBlob(index)
    }

    override fun getLong(index: Int): Long? {
        return if (cursor.isNull(index)) null else cursor.getLong(index)
    }

    override fun getDouble(index: Int): Double? {
        return if (cursor.isNull(index)) null else cursor.getDouble(index)
    }

    override fun getBoolean(index: Int): Boolean? {
        // Any stored value other than 1, such as 2 or -1, reads as false.
        return if (cursor.isNull(index)) null else cursor.getLong(index) == 1L
    }

    /**
     * Advances one row; false means it has moved past the last row.
     */
    override fun next(): QueryResult.Value<Boolean> {
        return QueryResult.Value(cursor.moveToNext())
    }
}
