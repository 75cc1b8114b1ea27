package tech.jalvalor.cracklertbsdk.data

/**
 * A loaded interstitial ad: its price (CPM) and currency.
 */
data class AdDataInterstitial(
    val cpm: Double,
    val currency: String
)
