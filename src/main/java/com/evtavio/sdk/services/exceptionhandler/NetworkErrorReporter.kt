/*
 * Sends one error report over HTTP inside safeApiCall and returns its Resource result. Each report
 * builds an API client for the session repository's error URL and timeout. It then assembles an
 * ErrorRequestModel from the error's code and message, the package name and bundle id, the session
 * id, and the optional ad ids. It posts that model with the API key from the settings. It reads
 * the repository and settings at call time, so values that change between reports are picked up.
 */
package com.evtavio.sdk.services.exceptionhandler

import com.evtavio.sdk.data.network.RemoteDataSource
import com.evtavio.sdk.data.network.Resource
import com.evtavio.sdk.data.requests.ErrorRequestModel
import com.evtavio.sdk.data.responses.ErrorReportSuccessResponse
import com.evtavio.sdk.interfaces.utility.ISafeCall
import com.evtavio.sdk.managers.EvtavioSettings
import com.evtavio.sdk.managers.NetworkModule
import com.evtavio.sdk.repositories.SessionRepository
import retrofit2.Response

internal class NetworkErrorReporter(
    private val evtavioSettings: EvtavioSettings,
    private val networkModule: NetworkModule,
    private val sessionRepository: SessionRepository,
    private val packageName: String
) : ErrorReporter, ISafeCall {

    override suspend fun reportError(
        error: EvtavioError,
        adId: String?,
        adRequestId: String?
    ): Resource<Response<ErrorReportSuccessResponse>> {
        return safeApiCall {
            // A new client is built on every report, so a changed error URL or timeout takes
            // effect on the next call.
            val adsApi = networkModule.provideAdsApi(
                RemoteDataSource(sessionRepository.errorURL),
                sessionRepository.requestTimeout
            )

            val sessionId = sessionRepository.sessionId

            // The ad and ad-request parts are present only when their ids are non-null, for
            // example adId "x" with a null adRequestId sends only the ad part.
            val requestModel = ErrorRequestModel(
                error = ErrorRequestModel.Error(
                    error.code,
                    error.message
                ),
                app = ErrorRequestModel.ErrorApp(
                    packageName = packageName,
                    bundleId = evtavioSettings.bundleId
                ),
                session = if (sessionId != "SESSION_ID_NOT_AVAILABLE") {
                    // Built only when the repository holds a real id. The marker
                    // "SESSION_ID_NOT_AVAILABLE" leaves session null.
                    ErrorRequestModel.ErrorSession(
                        id = sessionId
                    )
                } else null,
                ad = adId?.let { ErrorRequestModel.ErrorAd(it) },
                adRequest = adRequestId?.let { ErrorRequestModel.ErrorAdRequest(it) }
            )

            val url = sessionRepository.errorURL
            // A null API key is sent as an empty string, so the request is still made.
            val evtavioApiKey = evtavioSettings.apiKey

            adsApi.sendErrorEvent(
                url = url,
                body = requestModel,
                apiKey = evtavioApiKey ?: ""
            )
        }
    }
}
