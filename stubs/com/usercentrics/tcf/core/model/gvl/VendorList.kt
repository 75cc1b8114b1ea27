// Stand-in for the Usercentrics Android SDK (com.usercentrics.sdk:usercentrics-ui, an AAR, not served as a jar): the IAB global vendor list.
package com.usercentrics.tcf.core.model.gvl

import kotlinx.serialization.Serializable

@Serializable
data class VendorList(
    val vendorListVersion: Int? = null,
    val tcfPolicyVersion: Int? = null,
    val vendors: Map<String, Vendor> = emptyMap(),
)

@Serializable
data class Vendor(val id: Int, val name: String = "")
