package app.lorvotro

import java.net.URLEncoder
import org.json.JSONObject

/**
 * Sends the RTB SDK's requests through RequestCall. The system property "cracklertb.server" (for
 * example "http://localhost:8080") replaces the bid server's scheme and host, so runs and tests
 * reach a server on this machine.
 */
object ApiClient2 {
    private const val BID_PATH = "bid"
    private const val DEFAULT_SERVER = "https://api.adserver.example"

    /**
     * POSTs the JSON body, encrypted, with the given headers; the body of a 200 comes back
     * decrypted.
     */
    suspend fun sendRequest(
        headers: Map<String, String>,
        body: JSONObject,
        encryptor: Encryptor?,
        decryptor: Decryptor?
    ): ApiResponse =
        RequestCall(BID_PATH, emptyMap(), decryptor, "POST", headers, encryptor, body).execute()

    /**
     * Appends the URL-encoded params as a query string.
     */
    fun buildUrl(url: String, params: Map<String, String>): String {
        val server = System.getProperty("cracklertb.server")
        val target = if (!server.isNullOrEmpty() && url.startsWith(DEFAULT_SERVER)) {
            server.trimEnd('/') + url.substring(DEFAULT_SERVER.length)
        } else {
            url
        }
        if (params.isEmpty()) return target
        val query = params.entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
        }
        return target + (if (target.contains('?')) "&" else "?") + query
    }
}
