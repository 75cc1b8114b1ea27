/*
 * One key and value pair, both declared as non-null strings.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

data class Header(

    @SerializedName("key")
    val key: String,

    @SerializedName("value")
    val value: String
)
