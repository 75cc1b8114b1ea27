package tech.jalvalor.cracklertbsdk.bidmanager.data.impressions

import androidx.annotation.Keep
import kotlinx.serialization.Serializable
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.Banner

/**
 * The banner slot offered for bidding: placement, floor price and sizes.
 */
@Keep
@Serializable
data class BannerImpression(
    val placementId: String,
    val bidFloor: Double,
    val banner: Banner
)
