/*
 * Holds a special-feature decision by id, with only a nullable consent flag.
 */
package app.consent2

data class TCFUserDecisionOnSpecialFeature(
    override var id: Int,
    override var consent: Boolean?,

):TCFUserDecision
