/*
 * Serializable per-ad-unit counters; every field has a default, so decoding tolerates absent keys,
 * and all fields but adUnitId stay mutable.
 */
package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class UserAdUnitData(
    val adUnitId: String = "",
    var impressionCount: Long = 0,
    var revenue: Double = 0.0,
    var lastShownTime: Long = 0,
    var averagePrice: Double = 0.0,
    var requestCount: Long = 0,
    var fillRate: Double = 0.0,
    var lastRequestTime: Long = 0
)
