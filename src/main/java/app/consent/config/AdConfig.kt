package app.consent.config

import com.usercentrics.sdk.v2.settings.data.CCPASettings
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import ui.config.UiCustomization

/**
 * The CCPA part of the consent UI: the settings' CCPA section while CCPA applies, else none.
 */
class AdConfig(
    private val settings: UsercentricsSettings,
    private val customization: UiCustomization,
    private val ccpaEnabled: Boolean
) {
    fun map(): CCPASettings? = if (ccpaEnabled) settings.ccpa else null
}
