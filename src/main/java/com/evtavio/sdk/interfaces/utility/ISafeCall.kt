package com.evtavio.sdk.interfaces.utility

import com.evtavio.sdk.data.network.Resource
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Runs a network call and turns its outcome into a Resource: the value, or Failed with the HTTP
 * status (-1 when the call never got an answer) and the message.
 */
interface ISafeCall {
    suspend fun <T> safeApiCall(apiCall: suspend () -> T): Resource<T> = try {
        Resource.Success(apiCall())
    } catch (e: HttpException) {
        Resource.Failed(e.code(), e.message())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Resource.Failed(-1, e.message)
    }
}
