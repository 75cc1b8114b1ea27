package app.consent.config

import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization
import ui.config.CardUISection
import ui.config.ConsentContent
import ui.config.ServiceConfig
import ui.config.ServiceItem
import ui.config.SwitchSettings
import ui.config.UiCustomization

/**
 * The second layer's content: a section per category that has services, a switch per service,
 * fixed on for essential services.
 */
class ConsentConfig(
    private val settings: UsercentricsSettings,
    private val customization: UiCustomization,
    private val controllerId: String,
    private val categories: List<UsercentricsCategory>,
    private val services: List<ServiceConfig>,
    private val ccpaEnabled: Boolean,
    private val legalBasisLocalization: LegalBasisLocalization
) {
    fun map(): ConsentContent = ConsentContent(
        categories.mapNotNull { category ->
            val items = services.filter { it.service.categorySlug == category.categorySlug }.map {
                val essential = it.service.isEssential || category.isEssential
                ServiceItem(
                    id = it.service.templateId,
                    title = it.service.name,
                    switchSettings = SwitchSettings(it.service.templateId, it.service.name, essential || it.consent, essential)
                )
            }
            if (items.isEmpty()) null else CardUISection(category.label, items)
        }
    )
}
