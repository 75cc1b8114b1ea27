/*
 * Gson reads the duration and initial value as TimeValue objects, and the public getters expose
 * both in milliseconds.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

internal data class ProgressBar(

    @SerializedName("duration")
    private val _duration: TimeValue,
    @SerializedName("initial_value")
    private val _initialValue: TimeValue,
) {
    /**
     * Each access runs the conversion again, and the result is not cached.
     */
    val duration: Long
        get() = _duration.toMilliseconds()
    val initialValue: Long
        get() = _initialValue.toMilliseconds()
}
