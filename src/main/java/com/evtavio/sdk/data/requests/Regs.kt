package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

internal data class Regs(
    @SerializedName("gdpr_applies") val gdprApplies: Boolean?,
    @SerializedName("coppa_applies") val coppaApplies: Boolean?,
    @SerializedName("gpp_string") val gppString: String?,
    @SerializedName("tc_string") val tcString: String?,
    @SerializedName("us_privacy") val usPrivacy: String?,
    @SerializedName("gpp_sid") val gppSid: String?
)
