/*
 * Bundles the settings, services, legal-basis localization, active variant and user location that
 * reach the readiness success callback.
 */
package consent.usercentrics

import com.usercentrics.sdk.v2.location.data.UsercentricsLocation
import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization

data class UsercentricsCMPData(
    val settings: UsercentricsSettings,
    val services: List<UsercentricsService>,
    val legalBasis: LegalBasisLocalization,
    val activeVariant: ConsentVariant,
    val userLocation: UsercentricsLocation,
) {
    /**
     * Evaluated once at construction, so a null category list in the settings becomes empty and
     * callers need no null check.
     */
    val categories: List<UsercentricsCategory> = settings.categories.orEmpty()
}
