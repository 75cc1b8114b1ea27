package tech.jalvalor.cracklertbsdk.bidmanager.data.impressions

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * The rewarded slot offered for bidding: placement and floor price.
 */
@Keep
@Serializable
data class RewardedImpression(
    val placementId: String,
    val bidFloor: Double
)
