/*
 * Fetches translations for one language by building a CDN URL from the resolver's base and handing
 * it, with the caller's headers, to the HTTP client.
 */
package translations

import network.NetworkResolver
import network.client.AsyncHttpClient
import network.client.SettingsResponse

/**
 * Implementation of TranslationsSource.
 * Uses REST client to fetch translations from CDN endpoint.
 */
class TranslationsRepository(
    private val restClient: AsyncHttpClient,
    private val networkResolver: NetworkResolver,
) : TranslationsSource {
    /**
     * For language "de" this yields <cdnBaseUrl>/translations/translations-de.json; the language
     * is inserted without encoding.
     */
    private fun translationsUrl(language: String): String =
        "${networkResolver.cdnBaseUrl()}" +
            "/translations" +
            "/translations-$language.json"

    override suspend fun getTranslations(
        language: String,
        headers: Map<String, String>,
    ): SettingsResponse? {
        val url = translationsUrl(language)
        return restClient.getSync2(url, headers)
    }
}
