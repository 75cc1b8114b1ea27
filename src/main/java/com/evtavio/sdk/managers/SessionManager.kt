/*
 * Requests a session from a remote endpoint on a background coroutine and applies the result to
 * SessionRepository. requestSession builds the API with the repository's timeout, sends the built
 * request through safeApiCall and passes the resulting Resource to handleSessionResponse. On
 * success the session id and configuration are stored and the registered callbacks run. Every
 * failure path, including thrown exceptions, ends in handleSessionError, which reverts critical
 * configuration to defaults.
 */
package com.evtavio.sdk.managers

import android.content.Context
import com.evtavio.sdk.data.network.RemoteDataSource
import com.evtavio.sdk.data.network.Resource
import com.evtavio.sdk.data.responses.EvtaVioSession
import com.evtavio.sdk.interfaces.managers.ISessionManager
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.ISafeCall
import com.evtavio.sdk.repositories.SessionRepository
import com.evtavio.sdk.services.exceptionhandler.BaseEvtavioError
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.UnknownError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response

internal class SessionManager(
    private val amDebug: IAMDebug,
    private val networkModule: NetworkModule,
    private val sessionRequestBuilder: ISessionRequestBuilder,
    private val apiKey: String?,
    private val sessionRepository: SessionRepository,
    private val errorHandler: ErrorHandler,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)
) : ISessionManager, ISafeCall {

    /**
     * Callbacks run in list order after each successful session, on the coroutine scope's thread,
     * which is Dispatchers.IO by default.
     */
    var onSessionUpdateSuccess: List<() -> Unit> = ArrayList()

    override fun requestSession(context: Context) {
        coroutineScope.launch {
            try {
                val api = networkModule.provideAdsApi(
                    remoteDataSource = RemoteDataSource(networkModule.sessionBaseUrl),
                    timeout = sessionRepository.requestTimeout
                )

                val request = sessionRequestBuilder.createSessionRequest(context)
                // A null apiKey is replaced with a placeholder string, so the request is still
                // sent.
                val response = safeApiCall { api.getSession(request = request, apiKey = apiKey ?: "invalid_api_key") }

                handleSessionResponse(response)
            } catch (error: Exception) {
                // This UnknownError gets no explicit code, so whether it is recorded depends on
                // UnknownError's default code.
                handleSessionError(UnknownError(message = "Session request failed: ${error.message}"))
            }
        }
    }

    private fun handleSessionError(error: BaseEvtavioError) {
        // Defaults are restored on every failure before logging, so the SDK keeps working when no
        // session is obtained.
        sessionRepository.revertToDefaultConfigurationForCriticalValues()
        amDebug.log("Session request failed: ${error.message ?: "Unknown error."}")
        // Only HTTP client and server errors are reported
        if (error.code in 400..599) errorHandler.recordError(error)
    }

    private fun handleSessionResponse(response: Resource<Response<EvtaVioSession>>) {
        when (response) {
            is Resource.Success -> processSuccessfulResponse(response.value)
            is Resource.Failed -> processFailedResponse(response)
            else -> handleSessionError(UnknownError(message = "Session request failed"))
        }
    }

    private fun processFailedResponse(response: Resource.Failed) {
        // errorType is used as the code, so a failure is reported only when it falls in 400..599.
        handleSessionError(UnknownError(code = response.errorType, message = "Session request failed: ${response.message}"))
    }

    private fun processSuccessfulResponse(response: Response<EvtaVioSession>) {
        if (response.isSuccessful && response.body() != null) {
            response.body()?.let { session ->
                amDebug.log("Initialisation succeeded.")
                saveSessionID(sessionID = session.id)
                // The id and configuration are stored before the callbacks run, so the callbacks
                // see the new state.
                sessionRepository.updateConfiguration(configuration = session.configuration)
                onSessionUpdateSuccess.forEach { it() }
            }
        } else {
            // A non-2xx status such as 503 is passed as the code and gets recorded.
            handleSessionError(UnknownError(code = response.code(), message = "Session request failed: ${response.message()}"))
        }
    }

    private fun saveSessionID(sessionID: String) { sessionRepository.sessionId = sessionID }
}
