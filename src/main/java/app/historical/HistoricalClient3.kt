package app.historical

import admon.mediation.MediationDatabase
import app.net2.Logger2
import app.net2.TaskScheduler
import com.russhwolf.settings.Settings
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * The ad SDK's history as the features use it: ad events and impressions go in through the
 * actions of this package (on the IO scheduler, so any thread may report them), questions are
 * answered by the repository (HistoricalClient2) over the mediation database and the settings.
 * Nothing is recorded before initialize.
 */
class HistoricalClient3 {
    var repository: HistoricalClient2? = null
        private set
    var prefs: Settings? = null
        private set
    /** The last full-screen impression, kept until its ad closes so its clicks are counted. */
    var pendingImpression: ImpressionData? = null
    /** Impressions this session, by game placement. */
    val impsCountByPlacement: MutableMap<Int, Int> = mutableMapOf()

    fun initialize(database: MediationDatabase, settings: Settings) {
        repository = HistoricalClient2(database, settings)
        prefs = settings
        pendingImpression = settings.getStringOrNull(FULL_SCREEN_IMPRESSION_KEY)?.let {
            try {
                Json.decodeFromString(ImpressionData.serializer().nullable, it)
            } catch (e: Exception) {
                Logger2.e("Feature:", "HistoricalClient: Could not read the pending impression", e)
                null
            }
        }
    }

    fun isInitialized(): Boolean = repository != null

    // ---- events ----

    private fun record(block: suspend () -> Unit) {
        if (!isInitialized()) return
        TaskScheduler.launchIO {
            try {
                block()
            } catch (e: Exception) {
                Logger2.e("Feature:", "HistoricalClient: Could not record", e)
            }
        }
    }

    fun onImpressionReceived(
        adUnitName: String, adType: Int, placement: Int, mediationSource: Int, revenue: Double, multiplier: Double
    ) = record { recordAdImpression(adType, placement, mediationSource, revenue, adUnitName, multiplier, this) }

    fun onAdClick(adType: Int, placement: Int, mediationSource: Int, adUnitName: String) =
        record { updateImpressionAggregates(adType, placement, mediationSource, adUnitName, this) }

    /** The full-screen ad closed: its impression, with the clicks it got, is stored. */
    fun onAdHidden() = record {
        val impression = pendingImpression ?: return@record
        repository?.updateImpressionLevelData(impression)
        pendingImpression = null
        prefs?.remove(FULL_SCREEN_IMPRESSION_KEY)
    }

    // The ad unit's day row counts requests, loads and failed loads; upsertAdUnitData adds to them.
    fun onAdRequest(adUnitName: String) =
        record { repository?.upsertAdUnitData(adUnitName, requests = 1, loadFails = 0, loads = 0) }

    fun onAdLoaded(adUnitName: String) =
        record { repository?.upsertAdUnitData(adUnitName, requests = 0, loadFails = 0, loads = 1) }

    fun onAdLoadFailed(adUnitName: String) =
        record { repository?.upsertAdUnitData(adUnitName, requests = 0, loadFails = 1, loads = 0) }

    /** A fresh clear: its time is kept under its puzzle type. */
    fun onPuzzleClear(data: JsonObject) = record {
        val puzzleType = data["puzzleType"]?.jsonPrimitive?.contentOrNull ?: ""
        val puzzleTime = data["puzzleTime"]?.jsonPrimitive?.intOrNull ?: 0
        savePuzzleClear(puzzleTime, puzzleType, this)
    }

    fun onAppPause() = record { repository?.saveData() }

    fun updateUserPurchase(revenue: Double, isDummyPurchase: Boolean, noAdsPackage: Boolean) {
        repository?.updateUserPurchase(revenue, isDummyPurchase, noAdsPackage)
    }

    fun incRequestCount(adUnitName: String, adType: Int) {
        repository?.incRequestCount(adUnitName, adType)
    }

    fun incGameRequestCountForPlacement(gamePlacement: Int) {
        repository?.incGameRequestCountForPlacement(gamePlacement)
    }

    fun updateCrashesData(timeStamp: Int, crashesCount: Int) {
        repository?.updateCrashesData(timeStamp, crashesCount)
    }

    fun resetCrashesDataForUser() {
        repository?.resetCrashesDataForUser()
    }

    suspend fun clearHistoricalData() {
        repository?.clearHistoricDataForAutomation()
    }

    /** Logs the stored impressions, for the QA build's look at the history. */
    suspend fun trackHistoricData() {
        repository?.showAllImpressionData()
    }

    // ---- questions ----
    // HistoricalClient2's impression-level questions take the filters in the order of the
    // queries behind them (ad type, game placement, mediation source, then the count or time),
    // whatever their parameter names say; -1 matches any value.

    fun getAdUnitDayData(adUnitName: String): AdInfo? = repository?.getAdUnitDayData(adUnitName)

    fun getAdTypeDayData(adType: Int): AdInfo? = repository?.getAdTypeDayData(adType)

    /** Today's game requests for a placement (0 before initialize). */
    fun getGameRequestCountForPlacement(gamePlacement: Int): Int =
        repository?.getGameRequestCountForPlacement(gamePlacement)?.requestCount ?: 0

    fun getUserPayerStatus(): Boolean = repository?.getUserPayerStatus() ?: false

    fun getUserNoAdsStatus(): Boolean = repository?.getUserNoAdsStatus() ?: false

    val userNoAdsStatus: Boolean
        @JvmName("userNoAdsStatusValue") get() = getUserNoAdsStatus()

    fun getTotalCrashesEntries(): Int = repository?.getTotalCrashesEntries() ?: 0

    fun getTotalCrashesForDauDays(totalEntries: Int, logicToRun: String = "default_logic"): Int =
        repository?.getTotalCrashesForDauDays(totalEntries, logicToRun) ?: 0

    /** The days with at least one crash among the same entries getTotalCrashesForDauDays sums. */
    fun getTotalCrashDaysForDauDays(totalEntries: Int, logicToRun: String = "default_logic"): Int {
        var days = 0
        var previous = 0
        for (entries in 1..totalEntries) {
            val sum = getTotalCrashesForDauDays(entries, logicToRun)
            if (sum > previous) days++
            previous = sum
        }
        return days
    }

    fun getDauDaysLastNDays(startTime: Long, endTime: Long): Int =
        repository?.getDauDaysLastNDays(startTime, endTime) ?: 0

    suspend fun getAvgWalletBalanceLastNDays(startTime: Long, endTime: Long): Double =
        repository?.getAvgWalletBalanceLastNDays(startTime, endTime) ?: 0.0

    suspend fun getAvgRevenue(
        startTime: Int, mediationType: Int, placeType: Int, timeEnd: Int, clickThroughType: Int, playEngagementInc: Int
    ): Double = repository?.getAvgRevenue(
        startTime.toLong(), mediationType.toLong(), placeType.toLong(), timeEnd.toLong(),
        clickThroughType.toLong(), playEngagementInc.toLong()
    ) ?: 0.0

    /** The count and revenue sum of the latest impsNo impressions of an ad type. */
    suspend fun getImpsRevenueSumForAdType(adType: Int, impsNo: Int, placement: Int = -1, mediationSource: Int = -1): Pair<Int, Double> =
        repository?.getLastNImpsRevenueSum(adType.toLong(), placement.toLong(), mediationSource.toLong(), impsNo)
            ?: Pair(0, 0.0)

    /** The average revenue of the latest impsNo impressions of an ad type (0.0 without any). */
    suspend fun getAverageRevenueOfLastNImpressions(adType: Int, impsNo: Int): Double {
        val (count, sum) = getImpsRevenueSumForAdType(adType, impsNo)
        return if (count == 0) 0.0 else sum / count
    }

    suspend fun getRecordCountForAdType(adType: Int): Int =
        repository?.getImpressionCount(adType.toLong(), -1, -1) ?: 0

    private suspend fun aggregated(start: Long, end: Long, adType: Int, placement: Int, key: String): Int =
        repository?.getAggregatedDataLastNDays(start, end, adType.toLong(), placement.toLong(), -1)
            ?.get(key)?.toIntOrNull() ?: 0

    /** Impressions of an ad type (-1: any) in a placement (-1: any) between the day stamps start and end. */
    suspend fun getImpsCountLastNDays(adType: Int, start: Long, end: Long, placement: Int = -1): Int =
        aggregated(start, end, adType, placement, "imps")

    suspend fun getClickCountLastNDays(adType: Int, start: Long, end: Long): Int =
        aggregated(start, end, adType, -1, "clicks")

    suspend fun getPlacementImpsCountLastNDays(placement: Int, start: Long, end: Long): Int =
        aggregated(start, end, -1, placement, "imps")

    /**
     * The revenues of the latest impsNo impressions of an ad type, newest first. The history keeps
     * impression rows without a day limit, so days (-1 at every caller) narrows nothing.
     */
    suspend fun getRevenueLatestNImps(adType: Int, impsNo: Int, mediationSource: Int, days: Int): MutableList<Double> =
        repository?.getRevenueLatestNImps(adType.toLong(), -1, mediationSource.toLong(), impsNo.toLong())
            ?: mutableListOf()

    suspend fun getPuzzleClearDetailsLastNDays(startTime: Long, endTime: Long, puzzleType: String): Pair<Long, Long> =
        repository?.getPuzzleClearDetailsLastNDays(startTime, endTime, puzzleType) ?: Pair(0L, 0L)

    /** Impressions in a game placement since a time (seconds). */
    suspend fun getImpsSinceTimeStampForAdType(gamePlacement: Int, timeStamp: Long): Int =
        repository?.getImpsSinceTimeStamp(-1, gamePlacement.toLong(), -1, timeStamp) ?: 0

    private companion object {
        const val FULL_SCREEN_IMPRESSION_KEY = "FULL_SCREEN_IMPRESSION_DATA_STORE"
    }
}
