package consent.language

import app.location2.LanguageAwareResponse

interface AdConfig2 {
    suspend fun resolveLanguage(
        appLanguage: String,
        defaultLanguage: String,
        overrideLanguage: String,
        overridesEnabled: Boolean
    ): Result<LanguageAwareResponse>
}
