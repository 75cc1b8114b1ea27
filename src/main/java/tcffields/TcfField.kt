package tcffields

/**
 * The fields of a TC string with their bit length; a length of 0 marks a vendor vector, whose
 * length depends on its content, and -1 the custom-purpose fields, as long as numCustomPurposes.
 */
@Suppress("EnumEntryName")
enum class TcfField(val label: String, val bits: Int) {
    version("version", 6),
    created("created", 36),
    lastUpdated("lastUpdated", 36),
    cmpId("cmpId", 12),
    cmpVersion("cmpVersion", 12),
    consentScreen("consentScreen", 6),
    consentLanguage("consentLanguage", 12),
    vendorListVersion("vendorListVersion", 12),
    policyVersion("policyVersion", 6),
    isServiceSpecific("isServiceSpecific", 1),
    useNonStandardStacks("useNonStandardStacks", 1),
    specialFeatureOptins("specialFeatureOptins", 12),
    purposeConsents("purposeConsents", 24),
    purposeLegitimateInterests("purposeLegitimateInterests", 24),
    purposeOneTreatment("purposeOneTreatment", 1),
    publisherCountryCode("publisherCountryCode", 12),
    vendorConsents("vendorConsents", 0),
    vendorLegitimateInterests("vendorLegitimateInterests", 0),
    publisherRestrictions("publisherRestrictions", 12),
    vendorsDisclosed("vendorsDisclosed", 0),
    vendorsAllowed("vendorsAllowed", 0),
    publisherConsents("publisherConsents", 24),
    publisherLegitimateInterests("publisherLegitimateInterests", 24),
    numCustomPurposes("numCustomPurposes", 6),
    publisherCustomConsents("publisherCustomConsents", -1),
    publisherCustomLegitimateInterests("publisherCustomLegitimateInterests", -1);

    companion object {
        fun byLabel(label: String): TcfField = entries.first { it.label == label }
    }
}
