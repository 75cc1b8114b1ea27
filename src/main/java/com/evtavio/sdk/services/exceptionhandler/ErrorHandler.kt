package com.evtavio.sdk.services.exceptionhandler

/**
 * Records errors, each distinct one once, and reports them to the error endpoint.
 */
interface ErrorHandler {
    val uniqueErrors: Set<EvtavioError>

    fun recordError(error: Exception, adId: String? = null, adRequestId: String? = null)
}
