package com.evtavio.sdk.data.requests

internal enum class Orientation {
    PORTRAIT, LANDSCAPE
}
