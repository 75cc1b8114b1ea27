/*
 * Carries the user's interaction, per-service consents and controller id built from a predefined
 * UI response.
 */
package consent.usercentrics

import com.usercentrics.sdk.UsercentricsServiceConsent

data class UsercentricsConsentUserResponse(
    val userInteraction: UserInteraction,
    val consents: List<UsercentricsServiceConsent>,
    val controllerId: String,
)
