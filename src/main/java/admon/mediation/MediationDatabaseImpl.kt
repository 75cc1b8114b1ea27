package admon.mediation

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import app.valderia.AggregatedGameDataQueries
import app.valderia.AggregatedImpressionQueries
import app.valderia.BackgroundLauncher
import app.valderia.ImpressionQueries
import kotlin.reflect.KClass

// What SQLDelight generates beside the MediationDatabase interface: its implementation and schema.

internal val KClass<MediationDatabase>.schema: SqlSchema<QueryResult.Value<Unit>>
    get() = MediationDatabaseImpl.Schema

internal fun KClass<MediationDatabase>.newInstance(driver: SqlDriver): MediationDatabase =
    MediationDatabaseImpl(driver)

private class MediationDatabaseImpl(driver: SqlDriver) : TransacterImpl(driver), MediationDatabase {
    override val impressionLevelDataQueries: ImpressionQueries = ImpressionQueries(driver)
    override val aggregatedImpressionDataQueries: AggregatedImpressionQueries = AggregatedImpressionQueries(driver)
    override val aggregatedAdUnitDataQueries: BackgroundLauncher = BackgroundLauncher(driver)
    override val aggregatedGameDataQueries: AggregatedGameDataQueries = AggregatedGameDataQueries(driver)

    /**
     * The tables in the column order that the queries' SELECT * readers expect.
     */
    object Schema : SqlSchema<QueryResult.Value<Unit>> {
        override val version: Long
            get() = 1

        override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
            driver.execute(null, """
                |CREATE TABLE ImpressionLevelData (
                |  adType INTEGER NOT NULL,
                |  gamePlacement INTEGER NOT NULL,
                |  mediationSource INTEGER NOT NULL,
                |  revenue REAL NOT NULL,
                |  timeStamp INTEGER NOT NULL,
                |  multiplier REAL NOT NULL DEFAULT 1.0
                |)
                """.trimMargin(), 0)
            driver.execute(null, """
                |CREATE TABLE AggregatedImpressionData (
                |  midNightTimeStamp INTEGER NOT NULL,
                |  adType INTEGER NOT NULL,
                |  gamePlacement INTEGER NOT NULL,
                |  mediationSource INTEGER NOT NULL,
                |  adUnitName TEXT NOT NULL,
                |  revenueSum REAL NOT NULL,
                |  countOfImpressions INTEGER NOT NULL,
                |  clicks INTEGER NOT NULL
                |)
                """.trimMargin(), 0)
            driver.execute(null, """
                |CREATE TABLE AdUnitData (
                |  adUnitName TEXT NOT NULL,
                |  requestCount INTEGER NOT NULL,
                |  loadCount INTEGER NOT NULL,
                |  loadFailCount INTEGER NOT NULL,
                |  midNightTimeStamp INTEGER NOT NULL
                |)
                """.trimMargin(), 0)
            driver.execute(null, """
                |CREATE TABLE AggregatedGameData (
                |  midNightTimeStamp INTEGER NOT NULL,
                |  puzzleType TEXT NOT NULL,
                |  puzzleCount INTEGER NOT NULL,
                |  puzzleClearTime INTEGER NOT NULL,
                |  walletBalance INTEGER NOT NULL
                |)
                """.trimMargin(), 0)
            return QueryResult.Unit
        }

        override fun migrate(
            driver: SqlDriver,
            oldVersion: Long,
            newVersion: Long,
            vararg callbacks: AfterVersion,
        ): QueryResult.Value<Unit> = QueryResult.Unit
    }
}
