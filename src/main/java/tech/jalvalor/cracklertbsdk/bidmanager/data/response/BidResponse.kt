package tech.jalvalor.cracklertbsdk.bidmanager.data.response

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The winning bid: price and currency, the ad markup (MRAID HTML or VAST XML), the creative size,
 * the trackers and the expiry in seconds.
 */
@Keep
@Serializable
data class BidResponse(
    @SerialName("winner_price") val price: Double,
    @SerialName("winner_ad_markup") val adm: String,
    @SerialName("winner_curr") val cur: String,
    @SerialName("winner_demand_partner") val demandPartner: String,
    @SerialName("creative_width") val creativeWidth: Int,
    @SerialName("creative_height") val creativeHeight: Int,
    @SerialName("click_url") val clickTracker: String,
    @SerialName("imp_url") val impressionTracker: String,
    @SerialName("q1_url") val q1Url: String,
    @SerialName("q2_url") val q2Url: String,
    @SerialName("q3_url") val q3Url: String,
    @SerialName("q4_url") val q4Url: String,
    @SerialName("exp_time") val expTime: Int,
    @SerialName("log_flag") val logFlag: Int,
    @SerialName("rwd_url") val rewardUrl: String
)
