package com.evtavio.sdk.data.network

import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.data.requests.AdRequest
import com.evtavio.sdk.data.requests.ErrorRequestModel
import com.evtavio.sdk.data.requests.EvtavioSessionRequest
import com.evtavio.sdk.data.responses.ErrorReportSuccessResponse
import com.evtavio.sdk.data.responses.EvtaVioSession
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * The SDK's server calls: the session, ad requests (to the endpoint the session names) and error
 * reports. The API key goes in the x-api-key header.
 */
internal interface AdsApi {
    @POST("v1/session")
    suspend fun getSession(
        @Body request: EvtavioSessionRequest,
        @Header("x-api-key") apiKey: String
    ): Response<EvtaVioSession>

    @POST
    suspend fun requestAd(
        @Url url: String,
        @Body body: AdRequest,
        @Header("x-api-key") apiKey: String
    ): Response<InternalAudioAd>

    @POST
    suspend fun sendErrorEvent(
        @Url url: String,
        @Body body: ErrorRequestModel,
        @Header("x-api-key") apiKey: String
    ): Response<ErrorReportSuccessResponse>
}
