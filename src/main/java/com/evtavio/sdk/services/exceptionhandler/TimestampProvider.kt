package com.evtavio.sdk.services.exceptionhandler

internal interface TimestampProvider {
    val isoFormattedTimestamp: String
}
