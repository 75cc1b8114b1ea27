package ui.config

import com.usercentrics.sdk.UsercentricsServiceConsent
import com.usercentrics.sdk.v2.settings.data.CCPASettings
import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import languages.Language
import logo.LogoPosition

/** Colours of the consent screens; null keeps the theme's colour. */
data class UiCustomization(val accentColor: Int? = null, val backgroundColor: Int? = null)

/** A service with the consent it has now. */
data class ServiceConfig(val service: UsercentricsService, val consent: Boolean)

data class UiConfig(
    val customization: UiCustomization,
    val labels: UiLabels,
    val ccpa: CCPASettings?,
    val consent: ConsentContent,
)

data class SwitchSettings(val id: String, val label: String?, val currentValue: Boolean, val disabled: Boolean)

data class ServiceItem(val id: String, val title: String, val switchSettings: SwitchSettings)

data class CardUISection(val title: String?, val items: List<ServiceItem>)

/** The second layer's content: one card section per category. */
data class ConsentContent(val sections: List<CardUISection>)

data class ConsentState(val consents: List<UsercentricsServiceConsent>)

data class LinkConfig(val label: String, val url: String)

data class LanguageConfig(val available: List<Language>, val selected: Language)
