package app.ads2

/**
 * The per-day, per-hour request, impression and error counts of each network that
 * AdUnitDataUploader sends, and when they were last sent.
 */
internal object BidManager {
    val stats = AdUnitStats()
}

internal class AdUnitStats(
    var lastUploadTime: Long = 0L,
    val deviceId: String = "",
    val dailyStats: MutableList<DailyStats> = java.util.Collections.synchronizedList(ArrayList())
)

internal class DailyStats(
    val date: String,
    var uploaded: Boolean = false,
    val hourlyStats: MutableList<HourlyStats> = ArrayList()
)

internal class HourlyStats(
    val hour: String,
    val admob: NetworkStats = NetworkStats(),
    val googleAdManager: NetworkStats = NetworkStats(),
    val applovin: NetworkStats = NetworkStats(),
    var applovinError: Int = 0,
    var bidResponseRequest: Int = 0,
    val placements: MutableList<PlacementStats> = ArrayList()
)

internal class PlacementStats(
    val level: String,
    val admob: NetworkStats = NetworkStats(),
    val googleAdManager: NetworkStats = NetworkStats(),
    val applovin: NetworkStats = NetworkStats(),
    val crackle: NetworkStats = NetworkStats(),
    var crackleImpression: Int = 0,
    var crackleError: Int = 0
)

internal class NetworkStats(
    var adUnitId: String = "",
    var request: Int = 0,
    var impression: Int = 0,
    var error: Int = 0
)
