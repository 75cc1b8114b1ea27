/*
 * Keeps a local history of ad and gameplay activity in two stores: impression rows and day-level
 * and lifetime aggregates in a SQL-backed MediationDatabase, and smaller lists, counters and user
 * flags held in memory and saved as JSON strings in Settings. The constructor loads every JSON
 * value, falls back to empty data, and drops the day-level request maps when the stored local
 * midnight is not today's. Most database methods run on Dispatchers.IO and catch and log
 * exceptions, so callers get fallback values such as an empty map, 0, -1 or -1.0 instead of an
 * exception. In-memory changes reach Settings only when saveData runs. Three mutexes serialize
 * ad-unit upserts, day-level impression upserts, and the puzzle-clear list together with saveData.
 */
package app.historical

import admon.mediation.AdmonMediation
import admon.mediation.MediationDatabase
import com.russhwolf.settings.Settings
import com.russhwolf.settings.set
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import app.admon.identity.AdmonStore
import app.net2.AdUtils
import app.net2.Logger2 as Logger
import app.net2.TaskScheduler

/**
 * The database is internal, so the action classes in this file's methods, which receive this
 * instance, can run queries on it directly.
 */
class HistoricalClient2(
    internal val database: MediationDatabase,
    private val settings: Settings
) {
    /**
     * Newest entry first; upsertPuzzleClearData prepends to it and trims it, and saveData writes
     * it under PUZZLE_CLEARS_DATA_STORE.
     */
    private var puzzleClears: MutableList<PuzzleClearData>
    /**
     * Holds the payer, subscriber and no-ads flags, the lifetime IAP revenue, the wallet balance
     * and per-day IAP sums keyed by local midnight. It lives only in memory until saveData.
     */
    private var userData: UserData
    /**
     * Held by upsertAdUnitData so the read and the write for one ad unit happen as one step.
     */
    private val adUnitMutex = Mutex()
    /**
     * Held by upsertDayLevelData around the day-level aggregate upsert.
     */
    private val impressionMutex = Mutex()
    /**
     * Guards puzzleClears edits and the whole saveData pass, so a list is never encoded in the
     * middle of a change.
     */
    private val storeMutex = Mutex()
    //using to refresh, day level data for few info since every 24 hours
    private var adUnitDayData: AdUnitDayData
    /**
     * Request counts per ad type for the current day, reset together with the other two day maps
     * when the day changes.
     */
    private var adTypeDayData: AdTypeDayRequest
    /**
     * Request counts per game placement for the current day.
     */
    private var gameRequestDayData: GameRequestDayData
    /**
     * One entry per midnight, newest first, added by createNewDauData and read by index in
     * getTotalCrashesForDauDays.
     */
    private var crashesEntries: MutableList<CrashesData>

    init {
        // There is no try block in this constructor, so stored JSON that cannot be decoded makes
        // construction throw.
        val json = settings.getStringOrNull("PUZZLE_CLEARS_DATA_STORE")
        puzzleClears = if (json != null) {
            Json.decodeFromString<MutableList<PuzzleClearData>>(
                json
            )
        } else {
            mutableListOf()
        }
        val crashesJson = settings.getStringOrNull("CRASHES_DATA_STORE")
        crashesEntries = if (crashesJson != null) {
            Json.decodeFromString<MutableList<CrashesData>>(
                crashesJson
            )
        } else {
            mutableListOf()
        }

        val userDataJson = settings.getStringOrNull("USER_DATA_STORE")
        userData = if (userDataJson != null) {
            Json.decodeFromString<UserData>(
                userDataJson
            )
        } else {
            // First-run user data, used only when USER_DATA_STORE has never been written.
            UserData(
                -1, false, false, 0.0, mutableMapOf(), false, -1,
                0, -1, -1
            )
        }

        val adUnitDayDataJson = settings.getStringOrNull("AD_UNIT_DAY_DATA")
        adUnitDayData = if (adUnitDayDataJson != null) {
            Json.decodeFromString<AdUnitDayData>(
                adUnitDayDataJson
            )
        } else {
            AdUnitDayData(mutableMapOf())
        }
        val adTypeDayDataDataJson = settings.getStringOrNull("AD_TYPE_DAY_DATA")
        adTypeDayData = if (adTypeDayDataDataJson != null) {
            Json.decodeFromString<AdTypeDayRequest>(
                adTypeDayDataDataJson
            )
        } else {
            AdTypeDayRequest(mutableMapOf())
        }

        val gameRequestDayDataJson = settings.getStringOrNull("GAME_REQUEST_DAY_DATA")
        gameRequestDayData = if (gameRequestDayDataJson != null) {
            Json.decodeFromString<GameRequestDayData>(
                gameRequestDayDataJson
            )
        } else {
            GameRequestDayData(mutableMapOf())
        }

        // day level data is dropped once the stored local midnight is no longer today's
        val serverTimeStamp =
            settings.getStringOrNull("LAST_DAU_MIDNIGHT_TIME_STORE")?.toLong()
        // If the stored midnight is yesterday's and today's differs, all three day maps start
        // empty. On a first run the stored value is null, so the decoded maps are kept.
        if (serverTimeStamp != null && serverTimeStamp != AdUtils.getLocalMidnightTimestamp()) {
            adUnitDayData = AdUnitDayData(mutableMapOf())
            adTypeDayData = AdTypeDayRequest(mutableMapOf())
            gameRequestDayData = GameRequestDayData(mutableMapOf())
        }

        // Always records today's midnight so the next launch compares against this day. The
        // emptied maps reach Settings only at the next saveData.
        settings["LAST_DAU_MIDNIGHT_TIME_STORE"] =
            AdUtils.getLocalMidnightTimestamp().toString()
    }

    /**
     * Debug dump: passes 100 to each table's get query and logs the results together with the
     * in-memory user data and puzzle clears. Errors are logged, not thrown.
     */
    suspend fun showAllImpressionData() {
        try {
            withContext(Dispatchers.IO) {
                val impData = database.impressionLevelDataQueries.get(100).executeAsList()
                Logger.d("Feature:", "HistoricalClient: impression Historical data: $impData")

                val aggregatedImpData =
                    database.aggregatedImpressionDataQueries.get(100).executeAsList()
                Logger.d(
                    "Feature:",
                    "HistoricalClient: aggregate Historical data: $aggregatedImpData"
                )

                val aggregatedPuzzleData =
                    database.aggregatedGameDataQueries.get(100).executeAsList()
                Logger.d(
                    "Feature:",
                    "HistoricalClient: aggregate puzzle data: $aggregatedPuzzleData"
                )

                val aggregatedAdUnitData =
                    database.aggregatedAdUnitDataQueries.get(100).executeAsList()
                Logger.d(
                    "Feature:",
                    "HistoricalClient: aggregate adUnit data: $aggregatedAdUnitData"
                )

                Logger.d("Feature:", "HistoricalClient: user data: $userData")
                Logger.d(
                    "Feature:",
                    "HistoricalClient: aggregate puzzleClearData: $puzzleClears"
                )
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: showAllImpressionData", e)
        }
    }

    /**
     * Ad type 2 keeps up to 500 impression rows per key and every other type keeps 100. For
     * example, type 2 gives 500 and type 3 gives 100.
     */
    private fun maxEntriesForAdType(type: Int): Int {
        val maxEntries = if (type == 2) 500 else 100
        return maxEntries
    }

    suspend fun updateImpressionLevelData(
        impressionData2: ImpressionData
    ) {
        try {
            withContext(Dispatchers.IO) {
                // The cap depends only on the ad type; the count below is taken per ad type,
                // placement and mediation source.
                val maxEntries = maxEntriesForAdType(impressionData2.adType.toInt())
                val count = database.impressionLevelDataQueries.getRecordCount(
                    impressionData2.adType,
                    impressionData2.gamePlacement,
                    impressionData2.mediationSource
                )
                    .executeAsOneOrNull()
                // Pruning starts only when the count is above the cap. With a cap of 100, a count
                // of 101 calls checkImpressionLimit, while a count of 100 or a null count skips
                // it.
                if (count != null && count > maxEntries)
                    database.impressionLevelDataQueries.checkImpressionLimit(
                        adType = impressionData2.adType,
                        gamePlacement = impressionData2.gamePlacement,
                        mediationSource = impressionData2.mediationSource
                    )
                // A row with the same key and the same timestamp counts as a duplicate. It is not
                // inserted a second time and is reported through trackDebug.
                val impressionDataPresent =
                    database.impressionLevelDataQueries.getImpression(
                        adType = impressionData2.adType,
                        gamePlacement = impressionData2.gamePlacement,
                        mediationSource = impressionData2.mediationSource,
                        timeStamp = impressionData2.timeStamp,
                    )
                        .executeAsOneOrNull()
                if (impressionDataPresent == null) {
                    //insert
                    database.impressionLevelDataQueries.insert(
                        adType = impressionData2.adType,
                        gamePlacement = impressionData2.gamePlacement,
                        mediationSource = impressionData2.mediationSource,
                        revenue = impressionData2.revenue,
                        timeStamp = impressionData2.timeStamp,
                        multiplier = impressionData2.multiplier
                    )
                } else {
                    AdmonMediation.getInstance().mediation.trackDebug(
                        "historic_debug", "impression_already_present", impressionData2.toString(),
                        "", "", ""
                    )
                }
            }
        } catch (e: Exception) {
            Logger.e(
                "Feature:",
                "HistoricalClient: updateImpressionLevelData: Data: $impressionData2",
                e
            )
        }
    }

    /**
     * Called from updateForAdImpression after the impression row is written. The mutex is held
     * across the IO switch, so one upsert finishes before the next starts.
     */
    private suspend fun upsertDayLevelData(data: ImpressionData) {
        impressionMutex.withLock {
            try {
                withContext(Dispatchers.IO) {
                    // impressionMutex keeps two impressions for the same key from both seeing no
                    // row and both inserting.
                    AggregatedImpressionUpsertAction(data, this@HistoricalClient2)(this)
                }
            } catch (e: Exception) {
                Logger.e(
                    "Feature:",
                    "HistoricalClient: upsertDayLevelData: Data: $data",
                    e
                )
            }
        }
    }

    /**
     * Adds one impression to the lifetime row for this ad type, placement and source. A missing
     * row, or a row whose revenueSum is null, gets a fresh insert with a count of 1; otherwise
     * updateLifetime receives this impression's revenue and clicks with a count of 1.
     */
    private suspend fun upsertLifetimeData(data: ImpressionData) {
        try {
            withContext(Dispatchers.IO) {
                val aggregatedData =
                    database.aggregatedImpressionDataQueries.getLifetime(
                        adType = data.adType,
                        gamePlacement = data.gamePlacement,
                        mediationSource = data.mediationSource
                    )
                        .executeAsOneOrNull()
                if (aggregatedData?.revenueSum == null) {
                    // INSERT
                    database.aggregatedImpressionDataQueries.insertLifetime(
                        revenueSum = data.revenue,
                        countOfImpressions = 1,
                        clicks = data.clicks,
                        adType = data.adType,
                        gamePlacement = data.gamePlacement,
                        mediationSource = data.mediationSource
                    )
                } else {
                    // INCREMENT
                    database.aggregatedImpressionDataQueries.updateLifetime(
                        revenueSum = data.revenue,
                        countOfImpressions = 1,
                        clicks = data.clicks,
                        adType = data.adType,
                        gamePlacement = data.gamePlacement,
                        mediationSource = data.mediationSource
                    )
                }
            }
        } catch (e: Exception) {
            Logger.e(
                "Feature:",
                "HistoricalClient: upsertLifetimeData: Data: $data",
                e
            )
        }
    }

    /**
     * Sums the day-level rows in the given range for one key and returns the totals as strings
     * under revenue_sum, clicks and imps. For example, rows with revenue 0.5 and 0.25 and imps 3
     * and 2 give "0.75" and "5". On an error the map is empty, so callers must handle missing
     * keys.
     */
    suspend fun getAggregatedDataLastNDays(
        startTime: Long,
        endTime: Long,
        requiredAdType: Long,
        requiredPlacements: Long,
        requiredMediationSource: Long
    ): MutableMap<String, String> {
        try {
            return withContext(Dispatchers.IO) {
                var clicksCount = 0
                var impCount = 0
                var revenueSum = 0.0
                val latestData = database.aggregatedImpressionDataQueries
                    .getLatestNDaysData(
                        startMidNightTimeStamp = startTime,
                        endMidNightTimeStamp = endTime,
                        adType = requiredAdType,
                        gamePlacement = requiredPlacements,
                        mediationSource = requiredMediationSource
                    ).executeAsList()
                latestData.forEach {
                    revenueSum += it.revenueSum
                    impCount += it.countOfImpressions.toInt()
                    clicksCount += it.clicks.toInt()
                }
                return@withContext mutableMapOf(
                    "revenue_sum" to revenueSum.toString(),
                    "clicks" to clicksCount.toString(),
                    "imps" to impCount.toString()
                )
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: getAdRevenueSumLastNDays", e)
            return mutableMapOf()
        }
    }

    /**
     * Returns null when no lifetime row exists, and a column that is null reads as "0". On an
     * exception the method returns the map built before the query, which still holds its "0"
     * defaults unless a value was already set.
     */
    suspend fun getLifetimeData(
        adType: Long, gamePlacement: Long,
        mediationSource: Long
    ): MutableMap<String, String>? {
        // Built outside withContext so the catch block can still return it.
        val data = mutableMapOf(
            "revenue_sum" to "0",
            "clicks" to "0",
            "imps" to "0"
        )
        try {
            return withContext(Dispatchers.IO) {
                val aggregatedData =
                    database.aggregatedImpressionDataQueries.getLifetime(
                        adType = adType,
                        gamePlacement = gamePlacement,
                        mediationSource = mediationSource
                    )
                        .executeAsOneOrNull()
                        ?: return@withContext null
                data["revenue_sum"] = aggregatedData.revenueSum?.toString() ?: "0"
                data["clicks"] = aggregatedData.clicks?.toString() ?: "0"
                data["imps"] = aggregatedData.countOfImpressions?.toString() ?: "0"
                return@withContext data
            }
        } catch (e: Exception) {
            Logger.e(
                "Feature:",
                "HistoricalClient: getLifetimeData",
                e
            )
            return data
        }
    }

    /**
     * Counts requests, loads and failed loads for one ad unit. The argument order differs between
     * this signature and the action's constructor, which takes loads before loadFails.
     */
    suspend fun upsertAdUnitData(
        adUnit: String, requests: Long, loadFails: Long,
        loads: Long
    ) {
        // adUnitMutex keeps the read and the insert-or-increment together, so concurrent calls for
        // one ad unit add up rather than race.
        adUnitMutex.withLock {
            try {
                withContext(Dispatchers.IO) {
                    // The table counts requests, loads and failed loads.
                    AdUnitUpsertAction(this@HistoricalClient2, adUnit, requests, loads, loadFails)(this)
                }
            } catch (e: Exception) {
                Logger.e(
                    "Feature:",
                    "HistoricalClient: upsertAdUnitData: $adUnit:$requests:$loadFails:$loads",
                    e
                )
            }
        }
    }

    /**
     * Prepends the clear and then drops the oldest entry once the size reaches 100, so the list
     * holds at most 99 entries after each call. For example, 99 entries plus one gives 100, and
     * one is removed. The day aggregate is then written outside the lock, keyed by today's local
     * midnight.
     */
    suspend fun upsertPuzzleClearData(data: PuzzleClearData) {
        storeMutex.withLock {
            puzzleClears.add(0, data)
            if (puzzleClears.size >= 100) {
                puzzleClears.removeLastOrNull()
            }
        }
        // Taken after the in-memory update and before the IO switch, so the row's day is the local
        // day at call time.
        val timeFrameStart: Long = AdUtils.getLocalMidnightTimestamp()
        try {
            withContext(Dispatchers.IO) {
                PuzzleClearUpsertAction(this@HistoricalClient2, timeFrameStart, data)(this)
            }
        } catch (e: Exception) {
            Logger.e(
                "Feature:",
                "HistoricalClient: upsertPuzzleClearData: $data",
                e
            )
        }
    }

    /**
     * Stores the day's wallet balance in the "main" row for that day. A new day inserts the
     * balance itself; an existing row is incremented by the difference so it ends at the new
     * value. For example, stored 120 and new 150 give an increment of 30. The in-memory userData
     * copy is also updated.
     */
    suspend fun upsertUserWalletBalance(walletBalance: Long, dayTimeStamp: Long) {
        try {
            withContext(Dispatchers.IO) {
                val puzzleDbData =
                    database.aggregatedGameDataQueries.getData(dayTimeStamp, "main")
                        .executeAsOneOrNull()
                if (puzzleDbData == null) {
                    database.aggregatedGameDataQueries.insert(
                        dayTimeStamp, "main", 0,
                        0, walletBalance
                    )
                } else {
                    database.aggregatedGameDataQueries.incrementData(
                        0, 0, walletBalance - puzzleDbData.walletBalance,
                        dayTimeStamp, "main"
                    )
                }
                userData.walletBalance = walletBalance
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: upsertUserWalletBalance: $walletBalance", e)
        }
    }

    /**
     * Averages only "main" rows with a positive balance. For example, balances 100, 0 and 200 give
     * count 2 and sum 300, so the result is 150.0. count is a Double, so the Long sum is divided
     * as a Double; no match or an error gives 0.0.
     */
    suspend fun getAvgWalletBalanceLastNDays(startTime: Long, endTime: Long): Double {
        try {
            return withContext(Dispatchers.IO) {
                var count = 0.0
                var walletBalanceSum = 0L
                val latestData = database.aggregatedGameDataQueries.getLatestNDaysData(
                    midNightTimeStamp = startTime,
                    midNightTimeStamp_ = endTime
                ).executeAsList()
                latestData.forEach {
                    if (it.puzzleType == "main" && it.walletBalance > 0) {
                        count += 1
                        walletBalanceSum += it.walletBalance
                    }
                }
                if (count > 0)
                    return@withContext walletBalanceSum / count
                else
                    return@withContext 0.0
            }
        } catch (exception: Exception) {
            Logger.e("Feature:", "HistoricalClient: getAvgWalletBalanceLastNDays", exception)
            return 0.0
        }
    }

    /**
     * Returns the pair as (clear count, clear time). The type "-1" matches every row; any other
     * value matches by substring, so "main" also matches a type such as "main_2". An error gives
     * (0, 0).
     */
    suspend fun getPuzzleClearDetailsLastNDays(
        startTime: Long,
        endTime: Long,
        puzzleType: String
    ): Pair<Long, Long> {
        try {
            return withContext(Dispatchers.IO) {
                var puzzleClearTimeSum = 0L
                var puzzleClearCountSum = 0L
                val latestData = database.aggregatedGameDataQueries.getLatestNDaysData(
                    midNightTimeStamp = startTime,
                    midNightTimeStamp_ = endTime
                ).executeAsList()
                latestData.forEach {
                    if (puzzleType == "-1" || it.puzzleType.contains(puzzleType)) {
                        puzzleClearTimeSum += it.puzzleClearTime
                        puzzleClearCountSum += it.puzzleCount
                    }
                }
                return@withContext Pair(puzzleClearCountSum, puzzleClearTimeSum)
            }
        } catch (exception: Exception) {
            Logger.e("Feature:", "HistoricalClient: getPuzzleClearDetailsLastNDays", exception)
            return Pair(0, 0)
        }
    }

    /**
     * Collects the revenue of each returned row in the query's order; an error gives an empty
     * list.
     */
    suspend fun getRevenueLatestNImps(
        startTime: Long, endTime: Long, adType: Long,
        mediationSource: Long
    ): MutableList<Double> {
        try {
            return withContext(Dispatchers.IO) {
                val data = database.impressionLevelDataQueries.getNImpressionsOfType(
                    startTime,
                    endTime,
                    adType,
                    mediationSource
                ).executeAsList()
                val list = mutableListOf<Double>()
                data.forEach {
                    list.add(it.revenue)
                }
                return@withContext list
            }
        } catch (exception: Exception) {
            Logger.e("Feature:", "HistoricalClient: getRevenueLatestNImps", exception)
            return mutableListOf()
        }
    }

    /**
     * Returns -1 when the query yields no row or throws, which callers can tell apart from a real
     * count of 0.
     */
    suspend fun getImpressionCount(
        start: Long, end: Long,
        adType: Long
    ): Int {
        try {
            return withContext(Dispatchers.IO) {
                val iData = database.impressionLevelDataQueries.getRecordCount(
                    start,
                    end,
                    adType
                ).executeAsOneOrNull()
                if (iData == null) return@withContext -1
                return@withContext iData.toInt()
            }
        } catch (exception: Exception) {
            Logger.e("Feature:", "HistoricalClient: getImpressionCount", exception)
            return -1
        }
    }

    /**
     * Flags only the newest puzzle clear; this does nothing when the list is empty.
     */
    suspend fun updateInterstitialSeenOnPuzzleClear() {
        storeMutex.withLock {
            if (puzzleClears.size >= 1)
                puzzleClears[0].isInterstitialShown = true
        }
    }

    /**
     * Reads the MAX column for the local midnight. A missing row, a null MAX or an error each give
     * 0.
     */
    suspend fun getLastDauMidNightTimeStamp():Long{
        try {
            val lastDayTimeStamp = withContext(Dispatchers.IO) {
                val lastMidnightTime = database.aggregatedGameDataQueries.getLastDauDayTimeStamp(
                    AdUtils.getLocalMidnightTimestamp()
                ).executeAsOneOrNull()
                val max = lastMidnightTime?.MAX ?:0
                return@withContext max
            }
            return lastDayTimeStamp
        } catch (exception: Exception) {
            Logger.e("Feature:", "HistoricalClient: getLastDauMidNightTimeStamp", exception)
            return 0
        }
    }
    /**
     * Returns -1 when there is no result or on an error, unlike a real count of 0.
     */
    suspend fun getImpsSinceTimeStamp(
        start: Long,
        mediationSource: Long,
        placement: Long,
        timeStamp: Long
    ): Int {
        try {
            return withContext(Dispatchers.IO) {
                val iData = database.impressionLevelDataQueries.getImpsCountSinceTimeStamp(
                    start,
                    mediationSource,
                    placement,
                    timeStamp
                ).executeAsOneOrNull()
                if (iData == null) return@withContext -1
                return@withContext iData.toInt()
            }
        } catch (exception: Exception) {
            Logger.e("BelvaVo:", "Exception occurred", exception)
            return -1
        }
    }

    /**
     * Returns (number of rows, revenue sum) over whatever the query returns; an error gives (0,
     * 0.0).
     */
    suspend fun getLastNImpsRevenueSum(start: Long, end: Long, adType: Long, impsNo: Int):
            Pair<Int, Double> {
        try {
            return withContext(Dispatchers.IO) {
                var numberOfImpressions = 0
                var revenueSum = 0.0
                val listOfData =
                    database.impressionLevelDataQueries.getNImpressionsOfType(
                        start,
                        end,
                        adType,
                        impsNo.toLong()
                    ).executeAsList()
                listOfData.forEach {
                    numberOfImpressions++
                    revenueSum += it.revenue
                }
                return@withContext Pair(numberOfImpressions, revenueSum)
            }
        } catch (exception: Exception) {
            Logger.e("BelvaVo:", "Exception occurred", exception)
            return Pair(0, 0.0)
        }
    }

    /**
     * Written as an expression body: a missing row or a null average both give -1.0, as does an
     * exception.
     */
    suspend fun getAverageRevenueNImps(
        startTime: Long, endTime: Long, mediationType: Long,
        placeType: Long,
    ): Double = try {
        withContext(Dispatchers.IO) {
            database.impressionLevelDataQueries.getNImpressionRevenueAverage(
                startTime,
                endTime,
                mediationType,
                placeType
            ).executeAsOneOrNull()?.average_revenue ?: -1.0
        }
    } catch (exception: Exception) {
        Logger.e("Feature:", "HistoricalClient: getAverageRevenueNImps", exception)
        -1.0
    }

    /**
     * Errors here go to admonConfig.logException rather than Logger; both a null result and an
     * error return -1.0.
     */
    suspend fun getAvgRevenue(
        startTime: Long,
        mediationType: Long,
        placeType: Long,
        timeEnd: Long,
        clickThroughType: Long,
        playEngagementInc: Long
    ): Double {
        try {
            val averageRevenue = withContext(Dispatchers.IO) {
                database.impressionLevelDataQueries.getParameterizedAverageRevenue(
                    startTime,
                    mediationType,
                    placeType,
                    clickThroughType,
                    timeEnd,
                    playEngagementInc
                ).executeAsOneOrNull()
            }
            return averageRevenue ?: -1.0
        } catch (exception: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(exception)
            return -1.0
        }
    }

    /**
     * Takes the revenue from each map value, using 0.0 when a value is missing, then inserts one
     * type 2 row per revenue. A revenue exactly equal (Double ==) to the revenue of a row the
     * lookup returns is skipped.
     */
    suspend fun migrateAggregatedImpressionData(
        impData:
        Map<Long, Pair<Int, Double>>,
        timeStamp: Long
    ) {
        try {
            withContext(Dispatchers.IO) {
                val list = mutableListOf<Double>()
                val keys = impData.keys
                keys.forEach { key ->
                    val pair = impData[key]
                    val revenue = pair?.second ?: 0.0
                    list.add(revenue)
                }
                // All inserts share one transaction, so an exception rolls back the whole batch
                // before the catch logs it.
                database.transaction {
                    list.forEach revenueLoop@{ revenue ->
                        database.impressionLevelDataQueries.getNImpressionsOfType(
                            adType = 2,
                            gamePlacement = -1,
                            mediationSource = 4,
                            value = -1
                        )
                            .executeAsList().forEach {
                                //check if revenue present or not
                                if (it.revenue == revenue) return@revenueLoop
                            }
                        database.impressionLevelDataQueries.insert(
                            adType = 2,
                            gamePlacement = 21,
                            mediationSource = 4,
                            revenue = revenue,
                            timeStamp = timeStamp,
                            multiplier = 0.0
                        )
                    }
                }
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: migrateAggregatedImpressionData", e)
        }
    }

    /**
     * Runs the action on the IO dispatcher with the migration source and this client; failures are
     * logged.
     */
    suspend fun migrateAggregatedPuzzleData(migrationData: HistoricalClient) {
        try {
            withContext(Dispatchers.IO) {
                PuzzleClearTimeSyncAction(migrationData, this@HistoricalClient2)(this)
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: migrateAggregatedPuzzleData", e)
        }
    }

    /**
     * Same duplicate-check-then-insert loop as migrateAggregatedImpressionData, but the revenues
     * come straight from the list.
     */
    suspend fun migrateImpsData(impData: MutableList<Double>, timeStamp: Long) {
        try {
            withContext(Dispatchers.IO) {
                database.transaction {
                    impData.forEach revenueLoop@{ revenue ->
                        //check if revenue present or not
                        database.impressionLevelDataQueries.getNImpressionsOfType(
                            adType = 2,
                            gamePlacement = -1,
                            mediationSource = 4,
                            value = -1
                        )
                            .executeAsList().forEach { data ->
                                if (data.revenue == revenue) {
                                    // Leaves only this revenue's iteration, so the loop moves on
                                    // to the next revenue without inserting.
                                    return@revenueLoop
                                }
                            }
                        database.impressionLevelDataQueries.insert(
                            adType = 2,
                            gamePlacement = 21,
                            mediationSource = 4,
                            revenue = revenue,
                            timeStamp = timeStamp,
                            multiplier = 0.0
                        )

                    }
                }
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: migrateImpsData", e)
        }
    }

    /**
     * These four getters read the in-memory userData, which setUserData and updateUserPurchase
     * maintain; they do no IO.
     */
    fun getUserPayerStatus(): Boolean {
        return userData.isUserPayer
    }

    fun getUserSubscriptionStatus(): Boolean {
        return userData.isUserSubscriber
    }

    fun getUserNoAdsStatus(): Boolean {
        return userData.isNoAdsPackageBuyer
    }

    fun getTotalIapRev(): Double {
        return userData.lifetimeIapRevenueSum
    }

    /**
     * Writes all six JSON values under storeMutex. If an encode or write throws, values already
     * written stay updated and the rest keep their old contents.
     */
    suspend fun saveData() {
        try {
            storeMutex.withLock {
                settings.putString(
                    "PUZZLE_CLEARS_DATA_STORE", Json.encodeToString(puzzleClears)
                )
                settings.putString(
                    "USER_DATA_STORE", Json.encodeToString(userData)
                )
                settings.putString(
                    "CRASHES_DATA_STORE", Json.encodeToString(crashesEntries)
                )
                settings.putString(
                    "AD_UNIT_DAY_DATA",
                    Json.encodeToString(adUnitDayData)
                )
                settings.putString(
                    "AD_TYPE_DAY_DATA",
                    Json.encodeToString(adTypeDayData)
                )
                settings.putString(
                    "GAME_REQUEST_DAY_DATA",
                    Json.encodeToString(gameRequestDayData)
                )
            }
        } catch (e: Exception) {
            Logger.e(
                "Feature:",
                "HistoricalClient: saveData getting null in crashes: $crashesEntries",
                e
            )
        }
    }

    /**
     * Deletes aggregate rows older than the midnight from getMidnightTimestamp, which is not the
     * local midnight used elsewhere in this class. Impression-level rows are not touched, and
     * exceptions reach the caller.
     */
    suspend fun clearHistoricDataForAutomation() {
        withContext(Dispatchers.IO) {
            val midNightTimeStamp = AdUtils.getMidnightTimestamp()
            database.aggregatedImpressionDataQueries.deletePreviousData(midNightTimeStamp)
            database.aggregatedGameDataQueries.deletePreviousData(midNightTimeStamp)
            database.aggregatedAdUnitDataQueries.deletePreviousData(midNightTimeStamp)
        }
    }

    /**
     * Keeps 28 days of aggregate data by deleting rows older than the midnight 28 days back;
     * impression-level rows are kept.
     */
    suspend fun clearPreviousData() {
        withContext(Dispatchers.IO) {
            val last28MidNightTimeStamp = AdUtils.getDMinusNthDayMidnightTimestamp(28L)
            database.aggregatedImpressionDataQueries.deletePreviousData(last28MidNightTimeStamp)
            database.aggregatedGameDataQueries.deletePreviousData(last28MidNightTimeStamp)
            database.aggregatedAdUnitDataQueries.deletePreviousData(last28MidNightTimeStamp)
        }
    }

    /**
     * After truncation only the puzzle and crash lists are cleared. userData and the day maps stay
     * as they are, so saveData writes them back unchanged.
     */
    suspend fun resetHistoricData() {
        AdmonStore.truncateDatabase()

        puzzleClears.clear()
        crashesEntries.clear()
        saveData()
    }

    /**
     * Starts a crash entry for the current day when the list is empty or the newest entry belongs
     * to another midnight. The new entry is prepended and the list is trimmed once it reaches 100,
     * so calling twice on the same day adds only one entry.
     */
    fun createNewDauData() {
        if (crashesEntries.size == 0 ||
            crashesEntries[0].midNightTimeStamp != AdUtils.getMidnightTimestamp()
        ) {
            val data = CrashesData(AdUtils.getMidnightTimestamp(), 0)
            crashesEntries.add(0, data)
            if (crashesEntries.size >= 100) {
                crashesEntries.removeLastOrNull()
            }
        }
    }

    fun getTotalCrashesEntries(): Int {
        return crashesEntries.size
    }

    /**
     * Sums crash counts over up to totalEntries entries. revert_logic and phase_logic start at
     * index 1, skipping the newest day. For example, entries [5, 2, 3, 1] with totalEntries 2 give
     * 5+2=7 by default and 2+3=5 for revert_logic. endIndex is capped at the list size.
     */
    fun getTotalCrashesForDauDays(totalEntries: Int, logicToRun: String = "default_logic"): Int {
        val startIndex = if (logicToRun == "revert_logic" || logicToRun == "phase_logic") 1 else 0
        val endIndex = minOf(startIndex + totalEntries, crashesEntries.size)
        var count = 0
        for (index in startIndex until endIndex) {
            count += crashesEntries[index].crashesCount
        }
        return count
    }

    /**
     * Not a suspend function and not moved to IO, so the query runs on the caller's thread. The
     * result is the number of rows returned, and exceptions propagate.
     */
    fun getDauDaysLastNDays(
        startTime: Long,
        endTime: Long,
    ): Int {
        val latestData = database.aggregatedGameDataQueries.getLatestNDaysData(
            midNightTimeStamp = startTime,
            midNightTimeStamp_ = endTime
        ).executeAsList()
        return latestData.size
    }

    /**
     * Overwrites the count of the entry whose midnight matches timeStamp. If the list is empty,
     * nothing happens. If no entry matches, nothing is stored and a tracking event is sent
     * instead.
     */
    fun updateCrashesData(timeStamp: Int, crashesCount: Int) {
        if (crashesEntries.isEmpty()) return
        for (index in 0 until crashesEntries.size) {
            if (crashesEntries[index].midNightTimeStamp == timeStamp.toLong()) {
                crashesEntries[index].crashesCount = crashesCount
                return
            }
        }
        // For example, count 3 at timestamp 1000 gives "3@1000"; dauInfo joins all stored counts
        // with "@", newest first.
        val summary = "$crashesCount@$timeStamp"
        val dauInfo = crashesEntries.joinToString("@") { it.crashesCount.toString() }
        // Built as current phase, then "@@", then the previous phase only when phaseLogicToRun is
        // 2.
        val phaseInfo = buildString {
            append(AdmonMediation.getInstance().applicationData.currentPhase.toString())
            append("@@")
            if (AdmonMediation.getInstance().applicationData.phaseLogicToRun == 2)
                append(AdmonMediation.getInstance().applicationData.previousPhase.toString())
        }
        AdmonMediation.getInstance().mediation.track(
            "ad_crashes_bounce", "firebase_validation",
            "selective_de_init", summary, dauInfo, "", phaseInfo
        )
    }

    /**
     * Writes the impression row first, then the day aggregate, then the lifetime aggregate. Each
     * step catches its own errors, so a failure in one does not stop the others.
     */
    suspend fun updateForAdImpression(data: ImpressionData) {
        updateImpressionLevelData(data)
        upsertDayLevelData(data)
        upsertLifetimeData(data)

        if (AdmonMediation.getInstance().isAutomationRunning()) {
            // Only while automation runs: logs, in the background, the number of rows returned for
            // this ad type up to now, without blocking the caller.
            TaskScheduler.launchDefault {
                val impHistory = getLastNImpsRevenueSum(
                    start = 0, end = AdUtils.getCurrentTimestamp(),
                    adType = data.adType, impsNo = 0
                ).first
                Logger.d(
                    "Feature:",
                    "HistoricalClient: updateForAdImpression: logging Data: " +
                            "${data.adType}:$impHistory"
                )
            }
        }
    }

    /**
     * Hands the given revenue, impression and click values to the aggregate action on IO; errors
     * are logged with the impression data.
     */
    suspend fun updateAggregatedValuesForImpression(
        data: ImpressionData,
        adRevenue: Double,
        adImpressions: Long,
        adClicks: Long
    ) {
        try {
            withContext(Dispatchers.IO) {
                AggregatedImpressionUpdateAction(data, this@HistoricalClient2, adRevenue, adImpressions, adClicks)(this)
            }
        } catch (e: Exception) {
            Logger.e(
                "Feature:", "HistoricalClient: " +
                        "updateAggregatedValuesForImpression: Data: $data", e
            )
        }
    }

    /**
     * Reads three parallel lists by index and appends each entry, unlike the prepend in
     * upsertPuzzleClearData. A relation value of 1 becomes true. Once the size reaches 100, one
     * entry is removed and migration stops. Indexes beyond the shorter lists are skipped.
     */
    fun migratePuzzleData(migrationData: HistoricalClient) {
        try {
            migrationData.last100PuzzleType.forEachIndexed { index, puzzleType ->
                if (
                    index < migrationData.last100PuzzleType.size &&
                    index < migrationData.last100PuzzleClearTime.size &&
                    index < migrationData.last100PuzzleClearInterstitialRelation.size
                ) {
                    val puzzMigrationData = PuzzleClearData(
                        puzzleType,
                        migrationData.last100PuzzleClearTime[index].toLong(),
                        migrationData.last100PuzzleClearInterstitialRelation[index] == 1
                    )
                    puzzleClears.add(puzzMigrationData)
                    if (puzzleClears.size >= 100) {
                        puzzleClears.removeLastOrNull()
                        return
                    }
                }
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: migratePuzzleData", e)
        }
    }

    /**
     * Converts each pair's first value with convertToMilliSeconds and appends the entry. Migration
     * stops after trimming at 100 entries, so the list ends at 99 entries or fewer.
     */
    fun migrateCrashesData(historicCrashesData: List<Pair<Int, Int>>) {
        try {
            historicCrashesData.forEach {
                val data = CrashesData(
                    AdUtils.convertToMilliSeconds(it.first.toLong()), it.second
                )
                crashesEntries.add(data)
                if (crashesEntries.size >= 100) {
                    crashesEntries.removeLastOrNull()
                    return
                }
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: migrateCrashesData", e)
        }
    }

    fun resetCrashesDataForUser() {
        crashesEntries.clear()
    }

    /**
     * The three flags are overwritten, while the purchase timestamp and lifetime revenue only ever
     * grow. For example, stored revenue 10.0 and incoming 8.0 leave 10.0.
     */
    fun setUserData(
        isPayingUser: Boolean, lifetimeIapRevenue: Double, lastPurchaseTimeStamp: Long,
        isSubscriber: Boolean, isNoAdsBuyer: Boolean
    ) {
        userData.isUserPayer = isPayingUser
        userData.isUserSubscriber = isSubscriber
        userData.isNoAdsPackageBuyer = isNoAdsBuyer
        if (lastPurchaseTimeStamp > userData.lastPurchaseTimeStamp)
            userData.lastPurchaseTimeStamp = lastPurchaseTimeStamp
        if (lifetimeIapRevenue > userData.lifetimeIapRevenueSum)
            userData.lifetimeIapRevenueSum = lifetimeIapRevenue
    }

    /**
     * Counts the request under both the ad unit and the ad type for the current day; the first
     * request for a key creates AdInfo(1). The maps reset at startup when the day changes.
     */
    fun incRequestCount(adUnitName: String, adType: Int) {
        //handle AdUnit
        if (adUnitDayData.dayDataMap.containsKey(adUnitName))
            adUnitDayData.dayDataMap[adUnitName]!!.requestCount++
        else
            adUnitDayData.dayDataMap[adUnitName] = AdInfo(1)

        //handle AdType
        if (adTypeDayData.dayDataMap.containsKey(adType))
            adTypeDayData.dayDataMap[adType]!!.requestCount++
        else
            adTypeDayData.dayDataMap[adType] = AdInfo(1)
    }

    /**
     * The first request for a placement creates AdInfo(1), and later ones increment it.
     */
    fun incGameRequestCountForPlacement(gamePlacement: Int) {
        if (gameRequestDayData.dayDataMap.containsKey(gamePlacement))
            gameRequestDayData.dayDataMap[gamePlacement]!!.requestCount++
        else
            gameRequestDayData.dayDataMap[gamePlacement] = AdInfo(1)
    }

    /**
     * The three getters return null for keys with no requests today.
     */
    fun getAdUnitDayData(adUnitName: String): AdInfo? {
        return adUnitDayData.dayDataMap[adUnitName]
    }

    fun getAdTypeDayData(adType: Int): AdInfo? {
        return adTypeDayData.dayDataMap[adType]
    }

    fun getGameRequestCountForPlacement(gamePlacement: Int): AdInfo? {
        return gameRequestDayData.dayDataMap[gamePlacement]
    }


    /**
     * Each call adds to both the lifetime sum and today's day-level sum. When isDummyPurchase is
     * true, the subscriber flag is set; otherwise it keeps its current value.
     */
    fun updateUserPurchase(
        revenue: Double, isDummyPurchase: Boolean,
        noAdsPackage: Boolean
    ) {
        // Set the last purchase timestamp to the current timestamp
        userData.lastPurchaseTimeStamp = AdUtils.getCurrentTimestamp()

        // Mark the user as a paying user
        userData.isUserPayer = true

        // Increment the lifetime IAP revenue sum
        userData.lifetimeIapRevenueSum += revenue

        userData.isNoAdsPackageBuyer = noAdsPackage

        // For example, purchases of 1.99 and 4.99 on the same local day leave 6.98 under that
        // day's midnight key.
        val currentMidNightTimeStamp = AdUtils.getLocalMidnightTimestamp()
        userData.dayLevelIapSum[currentMidNightTimeStamp] =
            (userData.dayLevelIapSum[currentMidNightTimeStamp] ?: 0.0) + revenue

        if (isDummyPurchase) {
            userData.isUserSubscriber = true
        }
    }

    /**
     * The range includes both ends, so a day keyed exactly at endTime counts. An error gives 0.0.
     */
    fun getIapSumLastNDays(startTime: Long, endTime: Long): Double {
        return try {
            val dayTimeList = userData.dayLevelIapSum.keys
            var dateIapSum = 0.0
            dayTimeList.forEach {
                if (it in startTime..endTime) {
                    dateIapSum += userData.dayLevelIapSum[it]!!
                }
            }
            dateIapSum
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: getIapSumLastNDays", e)
            0.0
        }
    }

}
