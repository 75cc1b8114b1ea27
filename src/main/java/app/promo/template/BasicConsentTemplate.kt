/*
 * Immutable pair of template id and version, compared by value.
 */
package app.promo.template

data class BasicConsentTemplate (val templateId:String, val version:String)
