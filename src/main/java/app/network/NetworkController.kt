package app.network

import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class RequestOptions(val connectTimeoutMs: Int = 30_000, val readTimeoutMs: Int = 30_000)

sealed class NetworkResponse<out T> {
    class Success<out T>(val value: T, private val code: Int, val headers: Map<String, List<String>>) : NetworkResponse<T>() {
        fun statusCode(): Int = code
    }

    class Failure(val code: Int, val message: String?) : NetworkResponse<Nothing>()
}

/**
 * Runs the SDK's requests. http(s) answers carry their status code; other schemes (file:, content
 * read through URL) count as 200. A thrown error or an unreadable body gives a Failure.
 */
class NetworkController {
    fun <T> execute(
        url: String,
        options: RequestOptions,
        method: String,
        body: String?,
        read: (InputStream) -> T
    ): NetworkResponse<T> {
        return try {
            val connection = URL(url).openConnection()
            connection.connectTimeout = options.connectTimeoutMs
            connection.readTimeout = options.readTimeoutMs
            try {
                if (connection is HttpURLConnection) {
                    connection.requestMethod = method
                    if (body != null) {
                        connection.doOutput = true
                        connection.outputStream.use { it.write(body.toByteArray()) }
                    }
                    val code = connection.responseCode
                    if (code !in 200..299) return NetworkResponse.Failure(code, connection.responseMessage)
                }
                val code = (connection as? HttpURLConnection)?.responseCode ?: 200
                val value = connection.getInputStream().use(read)
                NetworkResponse.Success(value, code, connection.headerFields.filterKeys { it != null })
            } finally {
                (connection as? HttpURLConnection)?.disconnect()
            }
        } catch (e: IOException) {
            NetworkResponse.Failure(0, e.message)
        }
    }
}

fun <T> sendRequest(
    url: String,
    options: RequestOptions,
    method: String,
    controller: NetworkController,
    body: String?,
    read: (InputStream) -> T
): NetworkResponse<T> = controller.execute(url, options, method, body, read)
