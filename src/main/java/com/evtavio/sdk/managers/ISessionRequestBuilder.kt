package com.evtavio.sdk.managers

import android.content.Context
import com.evtavio.sdk.data.requests.EvtavioSessionRequest

internal interface ISessionRequestBuilder {
    suspend fun createSessionRequest(context: Context): EvtavioSessionRequest
}
