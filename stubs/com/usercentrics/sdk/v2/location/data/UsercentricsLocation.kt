// Stand-in for the Usercentrics Android SDK (com.usercentrics.sdk:usercentrics-ui, an AAR, not served as a jar): the user's country and region.
package com.usercentrics.sdk.v2.location.data

import kotlinx.serialization.Serializable

@Serializable
data class UsercentricsLocation(
    val countryCode: String = "",
    val regionCode: String = "",
) {
    fun isEmpty(): Boolean = countryCode.isBlank() && regionCode.isBlank()
}

@Serializable
data class LocationData(val clientLocation: UsercentricsLocation)
