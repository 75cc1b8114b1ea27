/*
 * Holds one ad-tech provider's id and a non-null consent flag.
 */
package app.consent2

data class AdTechProviderDecision(
    val id: Int,
    val consent: Boolean
)
