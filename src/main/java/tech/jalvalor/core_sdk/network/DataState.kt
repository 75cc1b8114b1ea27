package tech.jalvalor.core_sdk.network

/**
 * The outcome of a server call: the response text, or an error message.
 */
class DataState<T> private constructor(val data: T?, val error: String?, val isLoading: Boolean) {
    companion object {
        fun <T> loading(): DataState<T> = DataState(null, null, true)
        fun <T> success(data: T): DataState<T> = DataState(data, null, false)
        fun <T> error(message: String): DataState<T> = DataState(null, message, false)
    }
}
