/*
 * Converts a time amount and unit label read from JSON into milliseconds. Negative amounts and
 * unrecognized units log a warning and yield 0.
 */
package com.evtavio.sdk.data.responses

import android.util.Log
import com.google.gson.annotations.SerializedName

internal data class TimeValue(
    @SerializedName("time") val time: Long,
    @SerializedName("unit") val unit: String
) {

    fun toMilliseconds(): Long {
        if (time < 0) {
            Log.w("AdSdk", "Invalid time: must be non-negative.")
            return 0
        }
        // Unit matching ignores case, so time 2 with unit "H" becomes "h" and returns 2 * 60 * 60
        // * 1000 = 7200000.
        return when (unit.lowercase()) {
            UNIT_MILLISECOND -> time
            UNIT_SECOND -> time * 1000
            UNIT_MINUTE -> time * 60 * 1000
            UNIT_HOUR -> time * 60 * 60 * 1000
            else -> {
                Log.w("AdSdk", "Unsupported time unit: $unit")
                0
            }
        }
    }

    companion object {
        const val UNIT_MILLISECOND = "ms"
        const val UNIT_SECOND = "s"
        const val UNIT_MINUTE = "m"
        const val UNIT_HOUR = "h"
    }
}
