// Stand-in for the Usercentrics Android SDK (com.usercentrics.sdk:usercentrics-ui, an AAR, not served as a jar): the consent settings of one settings id, as the settings JSON holds them.
package com.usercentrics.sdk.v2.settings.data

import kotlinx.serialization.Serializable

@Serializable
data class UsercentricsSettings(
    val settingsId: String = "",
    val version: String = "",
    val language: String = "en",
    val languagesAvailable: List<String> = emptyList(),
    val labels: UsercentricsLabels = UsercentricsLabels(),
    val categories: List<UsercentricsCategory>? = null,
    val services: List<UsercentricsService> = emptyList(),
    val ccpa: CCPASettings? = null,
    val tcf2: TCF2Settings? = null,
)

@Serializable
data class UsercentricsLabels(
    val firstLayerTitle: String = "",
    val firstLayerDescription: String = "",
    val secondLayerTitle: String = "",
    val btnAcceptAll: String = "",
    val btnDeny: String = "",
)

@Serializable
data class UsercentricsCategory(
    val categorySlug: String,
    val label: String = "",
    val isEssential: Boolean = false,
)

@Serializable
data class UsercentricsService(
    val templateId: String,
    val version: String = "",
    val name: String = "",
    val categorySlug: String = "",
    val defaultConsentStatus: Boolean = false,
    val isEssential: Boolean = false,
    val vendorId: Int? = null,
)

@Serializable
data class CCPASettings(
    val btnMoreInfo: String = "",
    val btnSave: String = "",
)

@Serializable
data class TCF2Settings(
    val cmpId: Int = 0,
    val cmpVersion: Int = 0,
    val vendorListVersion: Int = 0,
    val policyVersion: Int = 0,
    val publisherCountryCode: String = "",
    val purposes: List<Int> = emptyList(),
    val specialFeatures: List<Int> = emptyList(),
    val isServiceSpecific: Boolean = true,
)

@Serializable
data class ConsentDisclosureObject(val disclosures: List<ConsentDisclosure> = emptyList())

@Serializable
data class ConsentDisclosure(val identifier: String? = null, val type: String? = null, val maxAgeSeconds: Long? = null)
