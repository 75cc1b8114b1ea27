package settings

import network.client.SettingsResponse

/**
 * The source of a settings id's consent settings.
 */
interface PriceCeilingBannerRuntime {
    suspend fun getSettings(settingsId: String, locale: String, queryParameters: String, headers: Map<String, String>): SettingsResponse?
}
