/*
 * Holds a countdown's starting time, read from JSON key initial_value.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

internal data class Countdown(

    @SerializedName("initial_value")
    private val _initialValue: TimeValue
) {

    /**
     * Converted from the raw TimeValue to milliseconds on every read, never cached.
     */
    val initialValue: Long
        get() = _initialValue.toMilliseconds()

}
