package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

internal data class EvtavioSessionRequest(
    @SerializedName("app") val app: App,
    @SerializedName("device") val device: Device,
    @SerializedName("sdk") val sdk: Sdk,
    @SerializedName("regs") val regulatory: Regs
)
