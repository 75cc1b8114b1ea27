package language

import com.usercentrics.sdk.v2.location.data.UsercentricsLocation

/**
 * Picks the consent screens' language; the getters give what the last load found.
 */
interface LanguageService {
    suspend fun loadSelectedLanguage(appLanguage: String, defaultLanguage: String, overrideLanguage: String, overridesEnabled: Boolean)

    fun getSelectedLanguage(): String?

    fun getUserLocation(): UsercentricsLocation?

    fun getLanguagesEtagChanged(): Boolean
}
