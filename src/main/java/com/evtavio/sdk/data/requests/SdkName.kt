package com.evtavio.sdk.data.requests

internal enum class SdkName {
    ANDROID
}
