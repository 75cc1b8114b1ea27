package translations

import network.client.SettingsResponse

interface TranslationsSource {
    suspend fun getTranslations(language: String, headers: Map<String, String>): SettingsResponse?
}
