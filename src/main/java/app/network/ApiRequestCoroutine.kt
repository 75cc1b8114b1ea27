/*
 * Performs one blocking HTTP request through HttpURLConnection and wraps the result in a
 * DataState. It returns the response text on a 2xx status, the error body otherwise, or the
 * exception message if the call throws. Query parameters are appended before the URL is opened,
 * and headers are copied onto the connection. Non-2xx responses and non-I/O exceptions are
 * reported to ErrorLogger.
 */
package app.network

import app.ads2.ErrorLogger
import java.io.IOException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException
import tech.jalvalor.core_sdk.core.appendQueryParams
import tech.jalvalor.core_sdk.network.DataState

suspend fun apiRequestCoroutine(
    url: String,
    method: String,
    queryParams: Map<String, String>?,
    headers: Map<String, String>?,
    body: Any?
): DataState<String> {
    var connection: HttpURLConnection? = null
    return try {
        DataState.loading<String>()
        val appendedQueryParams = url.appendQueryParams(queryParams)

        val urlObj = URL(appendedQueryParams)
        val openedConnection = (urlObj.openConnection() as HttpURLConnection).apply {
            requestMethod = method
            // Both timeouts are in milliseconds, so connecting and each read may wait up to 10
            // seconds before a SocketTimeoutException.
            connectTimeout = 10000
            readTimeout = 10000

            headers?.forEach { (key, value) ->
                setRequestProperty(key, value)
            }

            // Only POST and PUT send a body, and a null body is written as an empty string.
            if (method == "POST" || method == "PUT") {
                doOutput = true
                outputStream.use { outputStream ->
                    outputStream.bufferedWriter().use { writer ->
                        writer.write(body?.toString() ?: "")
                    }
                }
            }
        }

        openedConnection.connect()
        // Only a connected connection is disconnected on failure
        connection = openedConnection

        // Any status from 200 to 299 counts as success, and a missing body becomes an empty string
        // through orEmpty.
        val response = if (connection.responseCode in 200..299) {
            val responseText = connection.inputStream?.bufferedReader()?.use { it.readText() }.orEmpty()
            DataState.success(responseText)
        } else {
            // errorStream can be null, for example when the server sent no body. The log then
            // receives the text null, while the caller gets Unknown error.
            val errorBody =
                connection.errorStream?.bufferedReader()?.use { it.readText() }
            ErrorLogger.logError(
                errorBody.toString(),
                "GET_API_NON_SUCCESS_CALLBACK",
                connection.responseCode.toString(),
                body.toString(),
                headers.toString(),
                queryParams.toString(),
                url
            )
            DataState.error(errorBody ?: "Unknown error")
        }
        return response
    } catch (e: Throwable) {
        // IOException already covers every other type listed, so all I/O failures, including a
        // MalformedURLException from the URL constructor, return an error without being logged.
        return if (e is SocketTimeoutException ||
            e is ConnectException ||
            e is SocketException ||
            e is UnknownHostException ||
            e is SSLHandshakeException ||
            e is SSLPeerUnverifiedException ||
            e is SSLException ||
            e is IOException
        ) {
            DataState.error("Unexpected error occurred: ${e.message}")
        } else {
            // Other throwables are logged with only the first 10 stack trace lines and an empty
            // status code.
            ErrorLogger.logError(
                e.stackTraceToString().lines().take(10).joinToString("\n"),
                "GET_API_CALLING_EXCEPTION",
                "",
                body.toString(),
                headers.toString(),
                queryParams.toString(),
                url
            )
            DataState.error("Unexpected error occurred: ${e.message}")
        }
    } finally {
        connection?.disconnect()
    }
}
