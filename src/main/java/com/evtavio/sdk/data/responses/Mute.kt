/*
 * Holds the mute delay read from JSON key delay.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

internal data class Mute(

    @SerializedName("delay")
    private val _delay: TimeValue
) {
    /**
     * Milliseconds computed from the raw TimeValue on each access.
     */
    val delay: Long
        get() = _delay.toMilliseconds()
}
