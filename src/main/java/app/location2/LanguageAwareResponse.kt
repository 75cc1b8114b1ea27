package app.location2

import com.usercentrics.sdk.v2.location.data.UsercentricsLocation

data class LanguageAwareResponse(
    val selectedLanguage: String,
    val userLocation: UsercentricsLocation,
    val languagesEtagChanged: Boolean,
)
