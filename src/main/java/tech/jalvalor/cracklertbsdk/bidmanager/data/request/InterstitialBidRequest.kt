package tech.jalvalor.cracklertbsdk.bidmanager.data.request

import androidx.annotation.Keep
import kotlinx.serialization.Serializable
import tech.jalvalor.cracklertbsdk.bidmanager.data.impressions.InterstitialImpression
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.App
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.Device
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.Regulation
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.User

/**
 * One interstitial bid request. omidFlag tells the bidder that the SDK measures with OMID.
 */
@Keep
@Serializable
data class InterstitialBidRequest(
    val device: Device,
    val user: User,
    val imp: InterstitialImpression,
    val app: App,
    val tmax: Int,
    val cur: String,
    val regs: Regulation,
    val omidFlag: Boolean = true
)
