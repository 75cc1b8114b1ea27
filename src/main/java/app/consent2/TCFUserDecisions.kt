/*
 * Groups nullable purpose, special-feature and vendor lists; ad-tech provider decisions default to
 * empty.
 */
package app.consent2

data class TCFUserDecisions(

    val purposes:List<TCFUserDecisionOnPurpose>?,
    val specialFeatures: List<TCFUserDecisionOnSpecialFeature>?,
    val vendors: List<TCFUserDecisionOnVendor>?,
    val adTechProviders: List<AdTechProviderDecision> = emptyList(),
)
