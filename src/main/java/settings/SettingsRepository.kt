/*
 * Builds the CDN URL for a settings document and fetches it with the injected HTTP client. It
 * returns whatever nullable SettingsResponse the client yields.
 */
package settings

import consent.usercentrics.EndpointPaths

import network.client.AsyncHttpClient
import network.client.SettingsResponse
import network.NetworkResolver

class SettingsRepository(
    private val restClient: AsyncHttpClient,
    private val networkResolver: NetworkResolver
) : PriceCeilingBannerRuntime {

    /**
     * Joins the CDN base, settings path, settingsId, locale and queryParameters, and ends with
     * ".json". For example, "abc", "en" and "v1" yield a URL ending in /abc/en/v1.json.
     */
    fun buildSettingsUrl(settingsId: String, locale: String, queryParameters: String): String {
        return "${networkResolver.cdnBaseUrl()}/${EndpointPaths.endpoint_settingsUrlPath}/$settingsId/$locale/${queryParameters}.json"
    }

    override suspend fun getSettings(settingsId: String, locale: String, queryParameters: String, headers: Map<String, String>): SettingsResponse? {
        val baseUrl = buildSettingsUrl(
            settingsId = settingsId,
            locale = locale,
            queryParameters = queryParameters
        )
        // Headers are passed to the client unchanged.
        return restClient.getSync2(baseUrl, headers)
    }
}
