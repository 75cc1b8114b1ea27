package app.cookie

import network.client.SettingsResponse

/**
 * Fetches a service's cookie disclosure document.
 */
interface CookieInformationApi {
    fun getCookiesInfo(url: String): SettingsResponse
}
