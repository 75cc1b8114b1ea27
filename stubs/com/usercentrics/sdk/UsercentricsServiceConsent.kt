// Stand-in for the Usercentrics Android SDK (com.usercentrics.sdk:usercentrics-ui, an AAR, not served as a jar): one service's consent.
package com.usercentrics.sdk

import kotlinx.serialization.Serializable

@Serializable
data class UsercentricsServiceConsent(
    val templateId: String,
    val status: Boolean,
    val dataType: String = "",
    val version: String = "",
)
