/*
 * Holds a user's purchase, revenue and session figures as one mutable record for
 * kotlinx.serialization.
 */
package app.historical

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Encoded under the fixed serial name rather than this package; fields with defaults may be
 * missing from input and then decode to their defaults.
 */
@Serializable
@SerialName("in.mellavo.admon.feature.historicalClient.UserData")
data class UserData(
    var lastPurchaseTimeStamp: Long,
    var isUserPayer: Boolean,
    var isUserSubscriber: Boolean,
    var lifetimeIapRevenueSum: Double,
    var dayLevelIapSum: MutableMap<Long, Double>,
    var isNoAdsPackageBuyer: Boolean = false,
    var puzzleNumber: Int = 0,
    var currentDaySessionCount: Int = 0,
    var walletBalance: Long = -1,
    var gameInstallTimeStamp: Long = -1

)
