/*
 * Records exceptions and sends each one not seen before to an ErrorReporter in the background.
 * recordError turns the exception into an EvtavioError and adds it to a private set. If an equal
 * error is already there, it returns early. Otherwise it logs the error and launches a coroutine
 * on the main dispatcher. That coroutine runs the report on the IO dispatcher and logs the
 * outcome. The set is the only shared state and is exposed as a copy.
 */
package com.evtavio.sdk.services.exceptionhandler

import com.evtavio.sdk.data.network.Resource
import com.evtavio.sdk.interfaces.utility.IAMDebug
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ErrorHandlerImpl(
    private val debug: IAMDebug,
    internal val errorReporter: ErrorReporter,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main
) : ErrorHandler {
    /**
     * Duplicates are judged by EvtavioError equals and hashCode.
     */
    private val _uniqueErrors = mutableSetOf<EvtavioError>()
    override val uniqueErrors: Set<EvtavioError>
        get() = _uniqueErrors.toSet()

    override fun recordError(
        error: Exception,
        adId: String?,
        adRequestId: String?
    ) {
        // Exceptions that are not EvtavioError become UnknownError with code 600. A null message
        // becomes a fixed fallback text.
        val evtavioError = when (error) {
            is EvtavioError -> error
            else -> {
                UnknownError(
                    message = error.message ?: "Unknown error occurred"
                )
            }
        }

        // add returns false for an equal error, so a repeat is neither logged nor reported again
        // while this handler lives.
        val wasAdded = _uniqueErrors.add(evtavioError)
        if (!wasAdded) return

        debug.log("New error recorded: ${evtavioError.code} - ${evtavioError.message}")

        // A fresh scope is made per call and its Job is not kept, so this class never cancels
        // launched reports.
        val scope = CoroutineScope(mainDispatcher)
        scope.launch {
            try {
                val result = withContext(ioDispatcher) {
                    errorReporter.reportError(evtavioError, adId = adId, adRequestId)
                }
                when (result) {
                    is Resource.Failed -> {
                        debug.log("Failed to report Error: ${result.message}")
                    }
                    is Resource.Success -> {
                        debug.log("Error successfully reported: ${result.value}")
                    }
                    else -> {
                        debug.log("Error reporting failed")
                    }
                }
            } catch (e: Exception) {
                // Exceptions from reporting are only logged here and never reach the caller of
                // recordError.
                debug.log("Exception while reporting error: ${e.message}")
            }
        }
    }
}
