package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * All fields are required non-null strings, so a missing key or null fails decoding. Only packageName
 * and userId can change afterwards.
 */
@Serializable
@Keep
data class AdCreative(
    var packageName: String,
    val version: String,
    val deviceId: String,
    var userId: String,
    val ssp: String,
    val deviceHash: String,
    val date: String,
    val hour: String,
    val adUnitIdAdmob: String,
    val requestAdmob: String,
    val impressionAdmob: String,
    val errorAdmob: String,
    val adUnitIdGoogleAdManager: String,
    val requestGoogleAdManager: String,
    val impressionGoogleAdManager: String,
    val adUnitIdApplovin: String,
    val requestApplovin: String,
    val impressionApplovin: String,
    val errorApplovin: String,
    val requestBidResponse: String
)
