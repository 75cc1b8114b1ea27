/*
 * Builds one UiConfig for the consent screens from Usercentrics settings, UI customization and a
 * label source. map() combines the customization, the labels that labels() assembles, and the CCPA
 * and consent parts that AdConfig and ConsentConfig produce from the same stored values.
 */
package app.consent.config

import com.usercentrics.sdk.v2.settings.data.CCPASettings
import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization
import ui.config.AriaLabels
import ui.config.ButtonLabels
import ui.config.GeneralLabels
import ui.config.ServiceConfig
import ui.config.ServiceLabels
import ui.config.UiConfig
import ui.config.UiCustomization
import ui.config.UiLabels
import ui.labels.LabelsSource

class ConsentUiConfig(
    val settings: UsercentricsSettings,
    val customization: UiCustomization,
    val labels: LabelsSource,
    val controllerId: String,
    val categories: List<UsercentricsCategory>,
    val services: List<ServiceConfig>,
    val ccpaEnabled: Boolean,
    val legalBasisLocalization: LegalBasisLocalization
) {

    /**
     * The button texts mix two sources: accept-all and deny-all come from the general labels,
     * while more options and save come from the CCPA settings.
     */
    fun labels(): UiLabels {
        val general: GeneralLabels = labels.general
        val service: ServiceLabels = labels.service
        // settings.ccpa must be non-null; a null value throws NullPointerException here.
        val ccpa: CCPASettings = settings.ccpa!!
        val buttons = ButtonLabels(
            acceptAll = labels.general.acceptAll,
            denyAll = labels.general.denyAll,
            moreOptions = ccpa.btnMoreInfo,
            save = ccpa.btnSave
        )
        val ariaLabels: AriaLabels = labels.ariaLabels
        return UiLabels(general, service, buttons, null, ariaLabels)
    }

    /**
     * Each call rebuilds the labels and both sub-configs from the stored values; ccpaEnabled goes
     * to both AdConfig and ConsentConfig.
     */
    fun map(): UiConfig {

        return UiConfig(
            customization = customization,
            labels = labels(),
            ccpa = AdConfig(settings, customization, ccpaEnabled).map(),
            consent = ConsentConfig(
                settings,
                customization,
                controllerId,
                categories,
                services,
                ccpaEnabled,
                legalBasisLocalization
            ).map(),
        )
    }
}
