/*
 * Holds a consent decision for an id, with nullable consent and legitimate-interest flags.
 */
package app.consent2

data class TCFConsentDecision(
    override var consent:Boolean?,
    override var id: Int,
    override var legitimateInterestConsent: Boolean?,
):AdUnitLoader
