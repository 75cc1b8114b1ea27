/*
 * Holds one mediated ad's details as a serializable record; only revenue can change after
 * creation, and width and height default to zero.
 */
package admon.mediation.max

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A fixed serial name keeps serialized data readable if the class moves.
 */
@Serializable
@SerialName("in.mellavo.admon.mediation.max.MaxAdInfo")
data class MaxAdInfo(
    val formatLabel: String?,
    val adUnitId: String,
    val networkName: String,
    val networkPlacement: String,
    val placement: String,
    val waterfallName: String?,
    val encryptedCpm: String?,
    val adReviewCreativeId: String?,
    var revenue: Double,
    val adWidth: Double = 0.0,
    val adHeight: Double = 0.0
)
