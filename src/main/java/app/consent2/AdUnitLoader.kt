package app.consent2

/**
 * A TCF decision that carries a legitimate-interest flag beside its consent.
 */
interface AdUnitLoader {
    var id: Int
    var consent: Boolean?
    var legitimateInterestConsent: Boolean?
}
