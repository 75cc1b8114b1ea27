package com.evtavio.sdk.managers

import com.evtavio.sdk.data.network.AdsApi
import com.evtavio.sdk.data.network.RemoteDataSource

/**
 * Where the session comes from, and the API for a server. The system property "evtavio.server"
 * (for example "http://localhost:8080/") replaces the session server, so runs and tests reach a
 * server on this machine; the session then names the other endpoints.
 */
internal class NetworkModule {
    val sessionBaseUrl: String
        get() = System.getProperty("evtavio.server") ?: "https://session.evtavio.example/"

    fun provideAdsApi(remoteDataSource: RemoteDataSource, timeout: Int): AdsApi =
        remoteDataSource.buildApi(AdsApi::class.java, timeout)
}
