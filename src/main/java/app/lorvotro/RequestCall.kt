/*
 * Performs one HTTP call on the IO dispatcher, against the base URL plus path and query params. It
 * can encrypt the JSON body and decrypt the reply. For POST and PUT, the body is written either as
 * Encryptor output marked as gzip, or as plain UTF-8 JSON. Any exception becomes a 406 Network
 * Error response, and the connection is disconnected on both paths.
 */
package app.lorvotro

import java.io.BufferedOutputStream
import java.io.BufferedWriter
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class RequestCall(
    private val path: String,
    private val params: Map<String, String>,
    private val decryptor: Decryptor?,
    private val method: String,
    private val headers: Map<String, String>?,
    private val encryptor: Encryptor?,
    private val body: JSONObject
) {
    suspend fun execute(): ApiResponse = withContext(Dispatchers.IO) {
        var connection: HttpURLConnection? = null
        return@withContext runCatching {
            val url = URL(ApiClient2.buildUrl(BASE_URL + path, params))
            connection = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = method
                // Timeouts are in milliseconds: 5 s to connect and 10 s for each read.
                connectTimeout = 5000
                readTimeout = 10000
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Accept", "application/json")
                setRequestProperty("Accept-Encoding", "gzip")
                if (encryptor != null) setRequestProperty("Content-Encoding", "gzip")
                // Caller headers are set last, so setRequestProperty lets them replace any default
                // above that has the same name.
                headers?.forEach {
                    setRequestProperty(it.key, it.value)
                }
                if (method == "POST" || method == "PUT") {
                    doOutput = true
                    // A failed body write is rethrown, so the request does not go on
                    runCatching {
                        outputStream.use { os ->
                            if (encryptor != null) {
                                val writer = if (os is BufferedOutputStream) os else os.buffered()
                                writer.use {
                                    val encryptedData = Encryptor.encrypt(body.toString(), encryptor.getKey())
                                    it.write(encryptedData)
                                }
                            } else {
                                outputStream.use { output ->
                                    BufferedWriter(OutputStreamWriter(output, Charsets.UTF_8)).use { writer ->
                                        writer.write(body.toString())
                                    }
                                }
                            }
                        }
                    }.getOrThrow()
                    outputStream.close()
                }
                connect()
            }

            // Reading responseCode sends the request if needed and waits for the status line.
            val responseCode: Int = connection?.responseCode?:0
            val responseMessage: String = connection!!.responseMessage
            val apiResponse = ApiResponse(code = responseCode, statusMsg = responseMessage, body = null)

            if (connection?.responseCode in 200..299) {
                val reader = connection?.inputStream?.use { it.readBytes() }
                // Any 2xx body is read, but only a non-empty 200 body is decrypted; without a
                // decryptor the body stays null.
                if (reader != null && connection?.responseCode==200 && reader.isNotEmpty()) {
                    decryptor?.let {
                        apiResponse.body = Decryptor.decryptToString(reader, it.getKey())
                    }
                }
            }
            apiResponse
        }.getOrElse {
            // Every exception, from building the URL to a rethrown body-write failure, ends here
            // as this fixed 406 response.
            ApiResponse(code = 406, statusMsg = "Network Error", body = null)
        }.also {
            // Runs after both the success path and the error path, so the connection is released
            // either way.
            connection?.disconnect()
        }
    }

    companion object {
        /**
         * Ends in a slash, and path is appended to it as is.
         */
        private const val BASE_URL = "https://api.adserver.example/"
    }
}
