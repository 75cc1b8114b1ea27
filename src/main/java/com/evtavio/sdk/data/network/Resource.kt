package com.evtavio.sdk.data.network

/**
 * The outcome of a network call.
 */
sealed class Resource<out T> {
    data class Success<out T>(val value: T) : Resource<T>()
    data class Failed(val errorType: Int, val message: String?) : Resource<Nothing>()
}
