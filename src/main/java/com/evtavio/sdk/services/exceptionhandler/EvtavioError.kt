package com.evtavio.sdk.services.exceptionhandler

/**
 * An error the SDK records and reports: a code (HTTP status, or 600 for the SDK's own) and the
 * message.
 */
abstract class EvtavioError : Exception() {
    abstract val code: Int
}
