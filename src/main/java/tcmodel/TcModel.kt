package tcmodel

import consent.bits.BitVector

/**
 * The values of a TC string (IAB TCF v2). Times are in milliseconds; languages and countries are
 * two letters.
 */
class TcModel(
    var cmpId: Int,
    var cmpVersion: Int,
    var vendorListVersion: Int,
    var policyVersion: Int,
    var consentLanguage: String,
    var publisherCountryCode: String,
    var isServiceSpecific: Boolean,
    var created: Long,
    var lastUpdated: Long = created,
) {
    var version: Int = 2
    var consentScreen: Int = 0
    var useNonStandardStacks: Boolean = false
    var purposeOneTreatment: Boolean = false
    var numCustomPurposes: Int = 0
    val specialFeatureOptins = BitVector()
    val purposeConsents = BitVector()
    val purposeLegitimateInterests = BitVector()
    val vendorConsents = BitVector()
    val vendorLegitimateInterests = BitVector()
    val vendorsDisclosed = BitVector()
    val vendorsAllowed = BitVector()
    val publisherConsents = BitVector()
    val publisherLegitimateInterests = BitVector()
    val publisherCustomConsents = BitVector()
    val publisherCustomLegitimateInterests = BitVector()
}
