package repository

import app.net2.Logger2
import etag.EtagCacheStorage
import network.NetworkStrategy
import network.client.SettingsResponse

/**
 * A source fetched with ETags: an unchanged answer (304), or no network, gives the body stored
 * the last time.
 */
abstract class BaseRepository(
    private val logger: Logger2,
    private val etagCacheStorage: EtagCacheStorage,
    private val networkStrategy: NetworkStrategy,
) {
    abstract fun getSourceName(): String

    protected val apiHeaders: Map<String, String>
        get() = etagCacheStorage.getStoredEtag(getSourceName())?.let { mapOf("If-None-Match" to it) } ?: emptyMap()

    protected suspend fun resolveHttpBody2(request: suspend () -> SettingsResponse): String {
        if (networkStrategy.isOffline()) {
            return cachedBody()
        }
        val response = request()
        if (response.statusCode == 304) {
            logger.d(getSourceName(), "not modified, using the stored body")
            return cachedBody()
        }
        response.headers["etag"]?.let { etagCacheStorage.store(getSourceName(), it, response.body) }
        return response.body
    }

    private fun cachedBody(): String =
        etagCacheStorage.getStoredBody(getSourceName()) ?: throw IllegalStateException("no stored ${getSourceName()}")
}
