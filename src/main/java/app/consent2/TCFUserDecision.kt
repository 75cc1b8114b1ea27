package app.consent2

/**
 * The user's decision on one TCF purpose, special feature or vendor.
 */
interface TCFUserDecision {
    var id: Int
    var consent: Boolean?
}
