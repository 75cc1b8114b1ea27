/*
 * Holds decoded ad creative configs together with their ad units.
 */
package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * Neither list has a default, so a missing key fails decoding.
 */
@Serializable
@Keep
data class AdConfigResponse(
    val configs: List<AdCreative>,
    val units: List<AdUnit2>
)
