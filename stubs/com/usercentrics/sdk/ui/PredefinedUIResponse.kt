// Stand-in for the Usercentrics Android SDK (com.usercentrics.sdk:usercentrics-ui, an AAR, not served as a jar): what the consent screens answer.
package com.usercentrics.sdk.ui

import com.usercentrics.sdk.UsercentricsServiceConsent

enum class UsercentricsUserInteraction { ACCEPT_ALL, DENY_ALL, GRANULAR, NO_INTERACTION }

data class PredefinedUIResponse(
    val userInteraction: UsercentricsUserInteraction,
    val consents: List<UsercentricsServiceConsent>,
    val controllerId: String,
)
