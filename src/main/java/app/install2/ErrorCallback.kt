package app.install2

/**
 * Told the raw error reply of a failed re-authentication, to report it to the request's callback.
 */
interface ErrorCallback {
    fun onError(value: String)
}
