/*
 * Serializable, immutable record of one bid: auction, bidder, currency, price and timestamp.
 */
package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class BidRecord(
    val auctionId: String,
    val bidderName: String,
    val currency: String,
    val bidPrice: Double,
    val timestamp: Long
)
