package com.evtavio.sdk.data.network

import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit API for one server. Only the server's origin serves as the base: calls that
 * carry a whole URL (@Url) reach it as given.
 */
internal class RemoteDataSource(private val url: String) {
    fun <Api> buildApi(api: Class<Api>, timeoutMillis: Int): Api {
        val client = OkHttpClient.Builder()
            .connectTimeout(timeoutMillis.toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(timeoutMillis.toLong(), TimeUnit.MILLISECONDS)
            .writeTimeout(timeoutMillis.toLong(), TimeUnit.MILLISECONDS)
            .build()
        return Retrofit.Builder()
            .baseUrl(url.toHttpUrl().resolve("/")!!)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(api)
    }
}
