/*
 * Supplies a fixed MapScope, through the overridden two property, that maps four TCF scopes to the
 * labels of the TcfField entries each one covers. CORE carries nineteen labels. VENDORS_DISCLOSED
 * and VENDORS_ALLOWED each map to one field, and PUBLISHER_TC maps to five publisher fields.
 */
package app.consent.tcf

import tcffields.TcfField
import tcffields.TcfScope

class ConsentScopeConfig : ConsentScopeProvider() {
    /**
     * mapOf keeps insertion order, so iteration runs CORE, VENDORS_DISCLOSED, PUBLISHER_TC,
     * VENDORS_ALLOWED, and each label list keeps its literal order.
     */
    override var two: ConsentScope = ConsentScope.MapScope(
        map = mapOf(
            TcfScope.CORE to listOf(
                TcfField.version.label,
                TcfField.created.label,
                TcfField.lastUpdated.label,
                TcfField.cmpId.label,
                TcfField.cmpVersion.label,
                TcfField.consentScreen.label,
                TcfField.consentLanguage.label,
                TcfField.vendorListVersion.label,
                TcfField.policyVersion.label,
                TcfField.isServiceSpecific.label,
                TcfField.useNonStandardStacks.label,
                TcfField.specialFeatureOptins.label,
                TcfField.purposeConsents.label,
                TcfField.purposeLegitimateInterests.label,
                TcfField.purposeOneTreatment.label,
                TcfField.publisherCountryCode.label,
                TcfField.vendorConsents.label,
                TcfField.vendorLegitimateInterests.label,
                TcfField.publisherRestrictions.label
            ),
            TcfScope.VENDORS_DISCLOSED to listOf(
                TcfField.vendorsDisclosed.label
            ),
            TcfScope.PUBLISHER_TC to listOf(
                TcfField.publisherConsents.label,
                TcfField.publisherLegitimateInterests.label,
                TcfField.numCustomPurposes.label,
                TcfField.publisherCustomConsents.label,
                TcfField.publisherCustomLegitimateInterests.label
            ),
            TcfScope.VENDORS_ALLOWED to listOf(
                TcfField.vendorsAllowed.label
            )
        )
    )
}
