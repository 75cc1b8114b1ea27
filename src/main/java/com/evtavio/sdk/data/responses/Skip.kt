/*
 * Skip delay is parsed as a TimeValue and exposed in milliseconds, converted on each read.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

internal data class Skip(
    @SerializedName("delay")
    private val _delay: TimeValue
) {
    val delay: Long
        get() = _delay.toMilliseconds()
}
