package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * All fields are required non-null strings, so a missing key or null fails decoding. Only adId and
 * bundleId can change afterwards.
 */
@Serializable
@Keep
data class AdCreative(
    var adId: String,
    val campaign: String,
    val appId: String,
    var bundleId: String,
    val network: String,
    val format: String,
    val headline: String,
    val description: String,
    val imageUrl: String,
    val creativeUrl: String,
    val platform: String,
    val osVersion: String,
    val deviceModel: String,
    val region: String,
    val language: String,
    val clickUrl: String,
    val impressionUrl: String,
    val trackingUrl: String,
    val sessionId: String,
    val timestamp: String
)
