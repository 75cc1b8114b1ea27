package app.valderia

import admon.mediation.MediationDatabase
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The puzzle statistics in the mediation database: a day's row is inserted, then incremented, and
 * read back by day, by range and newest first; older days are deleted.
 */
@RunWith(RobolectricTestRunner::class)
class AggregatedGameDataQueriesTest {
    private val queries = MediationDatabase(
        AndroidSqliteDriver(MediationDatabase.Schema, RuntimeEnvironment.getApplication(), null)
    ).aggregatedGameDataQueries

    @Test
    fun puzzleStatisticsAreInsertedIncrementedAndRead() {
        queries.insert(100, "main", 1, 30, 5)
        queries.incrementData(1, 20, -2, 100, "main")
        assertEquals(AggregatedGameData(100, "main", 2, 50, 3), queries.getData(100, "main").executeAsOne())
        assertNull(queries.getData(100, "daily").executeAsOneOrNull())

        queries.insert(200, "main", 1, 10, 0)
        assertEquals(100L, queries.getLastDauDayTimeStamp(200).executeAsOne().MAX)
        assertEquals(listOf(200L, 100L), queries.getRecentData(0).executeAsList().map { it.midNightTimeStamp })
        assertEquals(listOf(100L), queries.getLatestNDaysData(50, 150).executeAsList().map { it.midNightTimeStamp })

        queries.deletePreviousData(200)
        assertEquals(listOf(200L), queries.get(-1).executeAsList().map { it.midNightTimeStamp })
        assertEquals(200L, queries.getMaxTimeStamp().executeAsOne().MAX)
    }
}
