/*
 * Asks the language service to load a selection, then reads back its selected language, user
 * location and etag-changed flag into one response wrapped in a Result.
 */
package consent.language

import app.location2.LanguageAwareResponse
import language.LanguageService

class LanguageResolver(
    private val languageService: LanguageService
) : AdConfig2 {

    override suspend fun resolveLanguage(
        appLanguage: String,
        defaultLanguage: String,
        overrideLanguage: String,
        overridesEnabled: Boolean
    ): Result<LanguageAwareResponse> {
        return try {
            // The getters below are read only after this load call returns, so the response
            // reflects the values it set.
            languageService.loadSelectedLanguage(
                appLanguage,
                defaultLanguage,
                overrideLanguage,
                overridesEnabled
            )

            // Return the result
            Result.success(
                LanguageAwareResponse(
                    selectedLanguage = languageService.getSelectedLanguage()!!,
                    userLocation = languageService.getUserLocation()!!,
                    languagesEtagChanged = languageService.getLanguagesEtagChanged()
                )
            )
        } catch (e: Exception) {
            // Any Exception, including one from a null selected language or user location hitting
            // !!, is returned as a failure rather than thrown.
            Result.failure(e)
        }
    }

}
