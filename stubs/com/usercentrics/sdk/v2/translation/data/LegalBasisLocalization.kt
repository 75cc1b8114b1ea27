// Stand-in for the Usercentrics Android SDK (com.usercentrics.sdk:usercentrics-ui, an AAR, not served as a jar): the legal-basis texts of one language.
package com.usercentrics.sdk.v2.translation.data

import kotlinx.serialization.Serializable

@Serializable
data class LegalBasisLocalization(val data: Map<String, String> = emptyMap())
