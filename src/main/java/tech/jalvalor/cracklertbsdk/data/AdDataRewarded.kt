package tech.jalvalor.cracklertbsdk.data

/**
 * A loaded rewarded ad: its price (CPM) and currency.
 */
data class AdDataRewarded(
    val cpm: Double,
    val currency: String
)
