package tech.jalvalor.cracklertbsdk.data

/**
 * A loaded banner: its price (CPM), currency and creative size in dp.
 */
data class AdData(
    val cpm: Double,
    val currency: String,
    val width: Int,
    val height: Int
)
