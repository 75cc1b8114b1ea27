/*
 * Builds an error handler whose reports go out over the network. The settings, network module,
 * session repository and package name it holds feed a NetworkErrorReporter, which is then wrapped
 * with the debug logger in ErrorHandlerImpl.
 */
package com.evtavio.sdk.services.exceptionhandler

import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.managers.EvtavioSettings
import com.evtavio.sdk.managers.NetworkModule
import com.evtavio.sdk.repositories.SessionRepository

internal class ErrorHandlerFactory(
    private val debug: IAMDebug,
    private val evtavioSettings: EvtavioSettings,
    private val networkModule: NetworkModule,
    private val sessionRepository: SessionRepository,
    private val packageName: String
) {
    /**
     * Each call builds a new reporter and handler, so handlers from separate calls keep separate
     * sets of already-seen errors.
     */
    fun create(): ErrorHandler {
        val errorReporter = NetworkErrorReporter(
            evtavioSettings = evtavioSettings,
            networkModule = networkModule,
            sessionRepository = sessionRepository,
            packageName = packageName
        )

        return ErrorHandlerImpl(
            debug = debug,
            errorReporter = errorReporter
        )
    }
}
