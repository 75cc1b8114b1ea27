package tech.jalvalor.core_sdk.network

import app.network.apiRequestCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Calls the SDK's servers. A GET sends body (a Map) as the query; a POST sends data, or body, as
 * its text.
 */
object ApiClient {

    val DEFAULT = this

    /**
     * When set, replaces the scheme and host of every server URL (manifest meta-data
     * "crackle_api_base"), so that runs and tests reach a server on this machine.
     */
    @Volatile
    var baseUrl: String? = null

    @Suppress("UNCHECKED_CAST")
    suspend fun requestWithDefaults(
        url: String,
        method: String,
        headers: Map<String, String>,
        body: Any? = null,
        data: Any? = null
    ): DataState<String> = withContext(Dispatchers.IO) {
        val target = baseUrl?.takeIf { it.isNotEmpty() }
            ?.let { url.replaceFirst(Regex("^https?://[^/]+"), it.trimEnd('/')) } ?: url
        apiRequestCoroutine(target, method, if (method == "GET") body as? Map<String, String> else null, headers, data ?: body)
    }
}
