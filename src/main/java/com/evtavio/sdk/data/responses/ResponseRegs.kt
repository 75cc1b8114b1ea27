package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

internal data class ResponseRegs(
    @SerializedName("gdpr_applies") val gdprApplies: Boolean?,
    @SerializedName("coppa_applies") val coppaApplies: Boolean?
)
