/*
 * Holds a purpose decision by id, with nullable consent and legitimate-interest flags.
 */
package app.consent2

data class TCFUserDecisionOnPurpose(
    override var id: Int,
    override var consent: Boolean?,
    override var legitimateInterestConsent: Boolean?,

    ):AdUnitLoader,TCFUserDecision
