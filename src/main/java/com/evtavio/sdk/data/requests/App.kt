package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

internal data class App(
    @SerializedName("bundle_id") val bundleId: String,
    @SerializedName("package_id") val packageId: String,
    @SerializedName("app_version") val appVersion: String
)
