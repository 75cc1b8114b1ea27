/*
 * Reads and writes rows of the ImpressionLevelData table through a SQLDelight driver: it inserts
 * impressions, fetches recent or exact rows, counts them, averages revenue and deletes the oldest
 * matching rows. Public methods return private inner Query subclasses that hold their arguments
 * and bind them only when the query is executed, so the same Query object runs fresh SQL on each
 * execute. Every query listens on the "ImpressionLevelData" key. The two write methods, insert and
 * checkImpressionLimit, emit that same key through notifyQueries after writing, so live queries
 * get notified to re-run. In most filtered reads, passing -1 for adType, gamePlacement or
 * mediationSource drops that filter.
 */
package app.valderia

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Extending TransacterImpl provides the driver reference used by every inner query, the
 * notifyQueries call used by the writes, and transaction support for callers who group several
 * writes.
 */
class ImpressionQueries(driver: SqlDriver) : TransacterImpl(driver) {
    /**
     * Returns the `value` newest rows of the whole table, with no filter by type, placement or
     * source. Columns are read by position 0 to 5 from SELECT *, so the table's column order must
     * match the mapper's parameter order. Each `!!` throws if that column is NULL.
     */
    fun <T: Any>  get(
        value: Long,
        mapper: (
            adType: Long,
            gamePlacement: Long,
            mediationSource: Long,
            revenue: Double,
            timeStamp: Long,
            multiplier: Double,
        ) -> T,
    ): Query<T> = LatestImpressionQuery(value) { resultSet ->
        mapper(
            resultSet.getLong(0)!!,
            resultSet.getLong(1)!!,
            resultSet.getLong(2)!!,
            resultSet.getDouble(3)!!,
            resultSet.getLong(4)!!,
            resultSet.getDouble(5)!!,
        )
    }

    /**
     * Exact match on all four keys with no -1 wildcard. The query yields at most one row, and none
     * if no row has exactly that timeStamp.
     */
    fun <T: Any> getImpression(
        adType: Long,
        gamePlacement: Long,
        mediationSource: Long,
        timeStamp: Long,
        mapper: (
            adType: Long,
            gamePlacement: Long,
            mediationSource: Long,
            revenue: Double,
            timeStamp: Long,
            multiplier: Double,
        ) -> T,
    ): Query<T> = ImpressionQuery(adType, gamePlacement, mediationSource, timeStamp) { resultSet ->
        mapper(
            resultSet.getLong(0)!!,
            resultSet.getLong(1)!!,
            resultSet.getLong(2)!!,
            resultSet.getDouble(3)!!,
            resultSet.getLong(4)!!,
            resultSet.getDouble(5)!!,
        )
    }

    /**
     * Returns up to `value` newest rows matching the filters. For example, adType=2,
     * gamePlacement=-1, mediationSource=-1 and value=5 gives the five most recent adType 2 rows
     * across all placements and sources.
     */
    fun <T: Any> getNImpressionsOfType(
        adType: Long,
        gamePlacement: Long,
        mediationSource: Long,
        value: Long,
        mapper: (
            adType: Long,
            gamePlacement: Long,
            mediationSource: Long,
            revenue: Double,
            timeStamp: Long,
            multiplier: Double,
        ) -> T,
    ): Query<T> = NImpressionsOfTypeQuery(adType, gamePlacement, mediationSource, value) { resultSet ->
        mapper(
            resultSet.getLong(0)!!,
            resultSet.getLong(1)!!,
            resultSet.getLong(2)!!,
            resultSet.getDouble(3)!!,
            resultSet.getLong(4)!!,
            resultSet.getDouble(5)!!,
        )
    }

    /**
     * The mapper takes a nullable Double and there is no `!!`, because AVG over zero matching rows
     * gives NULL instead of 0.
     */
    fun <T: Any> getNImpressionRevenueAverage(
        adType: Long,
        gamePlacement: Long,
        mediationSource: Long,
        value: Long,
        mapper: (average_revenue: Double?) -> T,
    ): Query<T> = NImpressionRevenueAverageQuery(adType, gamePlacement, mediationSource, value) { resultSet ->
        mapper(
            resultSet.getDouble(0)
        )
    } 

    /**
     * Uses the ImpressionLevelData constructor as the mapper, so its parameters must line up with
     * the six columns in the same order.
     */
    fun get(value: Long): Query<ImpressionLevelData> = get(value, ::ImpressionLevelData)

    /**
     * COUNT(*) always yields exactly one non-NULL row, so the `!!` cannot fail here. Passing -1
     * for all three filters counts the whole table.
     */
    fun getRecordCount(
        adType: Long,
        gamePlacement: Long,
        mediationSource: Long,
    ): Query<Long> = RecordCountQuery(adType, gamePlacement, mediationSource) { resultSet ->
        resultSet.getLong(0)!!
    }

    /**
     * Convenience overload that maps the single exact-match row to ImpressionLevelData.
     */
    fun getImpression(
        adType: Long,
        gamePlacement: Long,
        mediationSource: Long,
        timeStamp: Long,
    ): Query<ImpressionLevelData> =
        getImpression(adType, gamePlacement, mediationSource, timeStamp, ::ImpressionLevelData)

    /**
     * Convenience overload of the filtered newest-first read, mapping rows to ImpressionLevelData.
     */
    fun getNImpressionsOfType(
        adType: Long,
        gamePlacement: Long,
        mediationSource: Long,
        value: Long,
    ): Query<ImpressionLevelData> =
        getNImpressionsOfType(adType, gamePlacement, mediationSource, value, ::ImpressionLevelData)

    /**
     * Wraps the nullable average in GetNImpressionRevenueAverage. The average stays NULL when no
     * rows match.
     */
    fun getNImpressionRevenueAverage(
        adType: Long,
        gamePlacement: Long,
        mediationSource: Long,
        value: Long,
    ): Query<GetNImpressionRevenueAverage> =
        getNImpressionRevenueAverage(adType, gamePlacement, mediationSource, value, ::GetNImpressionRevenueAverage)

    /**
     * The timeStamp bound is inclusive, so a row stamped exactly `timeStamp` is counted.
     */
    fun getImpsCountSinceTimeStamp(
        adType: Long,
        gamePlacement: Long,
        mediationSource: Long,
        timeStamp: Long,
    ): Query<Long> = ImpsCountSinceTimeStampQuery(adType, gamePlacement, mediationSource, timeStamp) { resultSet ->
        resultSet.getLong(0)!!
    }

    /**
     * useMultiplier is a Long flag: only 1 multiplies revenue by multiplier, and any other value
     * averages raw revenue. The SQL wraps its result in COALESCE, so the value is never NULL and
     * the `!!` holds. Fewer than minImps rows among the newest `limit` gives 0.0.
     */
    fun getParameterizedAverageRevenue(
        adType: Long,
        gamePlacement: Long,
        mediationSource: Long,
        limit: Long,
        minImps: Long,
        useMultiplier: Long,
    ): Query<Double> =
        ParameterizedAverageRevenueQuery(adType, gamePlacement, mediationSource, limit, minImps, useMultiplier){ resultSet ->
            resultSet.getDouble(0)!!
        }

    // Deletes the rows at the oldest timestamp among the matching impressions.
    fun checkImpressionLimit(
        adType: Long,
        gamePlacement: Long,
        mediationSource: Long,
    ) {
        // Both the inner SELECT and the outer DELETE match on adType, gamePlacement and
        // mediationSource. Only rows of that type whose timeStamp equals that minimum are
        // removed. -1 is not a wildcard here. If nothing matches, MIN
        // yields NULL and no row is deleted.
        driver.execute(1098713169, """
        |DELETE FROM ImpressionLevelData
        |WHERE adType = ? AND gamePlacement = ? AND mediationSource = ?
        |AND timeStamp = (
        |    SELECT MIN(timeStamp) FROM ImpressionLevelData
        |    WHERE adType = ? AND gamePlacement = ? AND mediationSource = ?
        |    LIMIT 1
        |)""".trimMargin(), 6) {
            // Indices 0 to 2 feed the DELETE's WHERE and indices 3 to 5 feed the MIN subquery. The
            // same three values are bound twice so that both filters select the same group.
            bindLong(0, adType)
            bindLong(1, gamePlacement)
            bindLong(2, mediationSource)
            bindLong(3, adType)
            bindLong(4, gamePlacement)
            bindLong(5, mediationSource)
        }
        // Emitting the table key after the DELETE makes every query registered on
        // "ImpressionLevelData" get notified that its results may have changed.
        notifyQueries(1098713169, { emit ->
            emit("ImpressionLevelData")
        })
    }

    /**
     * Adds one impression row. After the write, it notifies listeners, so live reads of this table
     * are told to refresh.
     */
    fun insert(
        adType: Long,
        gamePlacement: Long,
        mediationSource: Long,
        revenue: Double,
        timeStamp: Long,
        multiplier: Double,
    ) {
        // The numeric identifier is shared by execute and notifyQueries. SQLDelight drivers use it
        // as the cache key for the prepared statement.
        driver.execute(363280960, """INSERT INTO ImpressionLevelData (adType, gamePlacement, mediationSource, revenue, timeStamp, multiplier)
        |VALUES (?, ?, ?, ?, ?, ?)""".trimMargin(), 6) {
            bindLong(0, adType)
            bindLong(1, gamePlacement)
            bindLong(2, mediationSource)
            // revenue and multiplier use bindDouble, and the other columns use bindLong, matching
            // the getDouble and getLong reads at the same positions in the mappers.
            bindDouble(3, revenue)
            bindLong(4, timeStamp)
            bindDouble(5, multiplier)
        }
        notifyQueries(363280960, { emit ->
            emit("ImpressionLevelData")
        })
    }

    /**
     * Holds the row limit for the unfiltered newest-first read. The limit is bound each time the
     * query executes, not when it is built.
     */
    private inner class LatestImpressionQuery<out T: Any>(
        val value: Long,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        /**
         * Registration uses the table key that insert and checkImpressionLimit emit, which is what
         * makes this query's listeners react to those writes.
         */
        override fun addListener(listener: Listener) {
            driver.addListener("ImpressionLevelData", listener = listener)
        }
        override fun removeListener(listener: Listener) {
            driver.removeListener("ImpressionLevelData", listener = listener)
        }
        /**
         * SQLite treats a negative LIMIT as no limit, so a negative `value` returns every row,
         * newest first.
         */
        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
            driver.executeQuery(1777769775, """SELECT * FROM ImpressionLevelData
            |ORDER BY timeStamp DESC
            |LIMIT ?""".trimMargin(), mapper, 1) {
                bindLong(0, value)
            }
        /**
         * The label names the originating .sq statement and only serves to identify the query when
         * it is printed.
         */
        override fun toString(): String = "ImpressionLevelData.sq:get"
    }

    /**
     * Holds the three filter values for the count. A value of -1 disables that filter.
     */
    private inner class RecordCountQuery<out T: Any> (
        val adType: Long,
        val gamePlacement: Long,
        val mediationSource: Long,
        mapper: (SqlCursor) -> T
    ) : Query<T>(mapper) {
        override fun addListener(listener: Listener) {
            driver.addListener("ImpressionLevelData", listener = listener)
        }
        override fun removeListener(listener: Listener) {
            driver.removeListener("ImpressionLevelData", listener = listener)
        }
        /**
         * Each filter `(col = ? OR ? = -1)` uses two placeholders, which is why there are six
         * bindings for three arguments.
         */
        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
            driver.executeQuery(-323598705, """
            |SELECT COUNT(*) AS record_count
            |FROM ImpressionLevelData
            |    WHERE (adType = ? OR ? = -1)
            |    AND (gamePlacement = ? OR ? = -1)
            |    AND (mediationSource = ? OR ? = -1)
        """.trimMargin(), mapper, 6) {
            // Each value is bound to both placeholders of its filter. With adType=-1, the second
            // test `-1 = -1` is true, so every adType passes. With adType=3, only rows with adType
            // 3 pass, since `3 = -1` is false.
            bindLong(0, adType)
            bindLong(1, adType)
            bindLong(2, gamePlacement)
            bindLong(3, gamePlacement)
            bindLong(4, mediationSource)
            bindLong(5, mediationSource)
        }
        override fun toString(): String = "ImpressionLevelData.sq:getRecordCount"
    }


    /**
     * Counts matching rows at or after a timeStamp. The three filters accept -1 as a wildcard, but
     * the timeStamp bound is always applied.
     */
    private inner class ImpsCountSinceTimeStampQuery<out T: Any> (
        val adType: Long,
        val gamePlacement: Long,
        val mediationSource: Long,
        val timeStamp: Long,
        mapper: (SqlCursor) -> T
    ) : Query<T>(mapper) {
        override fun addListener(listener: Listener) {
            driver.addListener("ImpressionLevelData", listener = listener)
        }
        override fun removeListener(listener: Listener) {
            driver.removeListener("ImpressionLevelData", listener = listener)
        }
        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
            driver.executeQuery(1440260597, """
            |SELECT COUNT(*) FROM ImpressionLevelData
            |WHERE (adType = ? OR ? = -1)
            |      AND (gamePlacement = ? OR ? = -1)
            |      AND (mediationSource = ? OR ? = -1)
            |      AND timeStamp >= ?""".trimMargin(), mapper, 7) {
            bindLong(0, adType)
            bindLong(1, adType)
            bindLong(2, gamePlacement)
            bindLong(3, gamePlacement)
            bindLong(4, mediationSource)
            bindLong(5, mediationSource)
            // The timeStamp goes last, at index 6, because its placeholder follows the six filter
            // placeholders. That makes seven bindings in all.
            bindLong(6, timeStamp)
        }
        override fun toString(): String = "ImpressionLevelData.sq:getImpsCountSinceTimeStamp"
    }


    /**
     * Unlike the other filtered reads, this query compares all four columns directly, so -1 only
     * matches rows that actually store -1.
     */
    private inner class ImpressionQuery<out T: Any>(
        val adType: Long,
        val gamePlacement: Long,
        val mediationSource: Long,
        val timeStamp: Long,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        override fun addListener(listener: Listener) {
            driver.addListener("ImpressionLevelData", listener = listener)
        }
        override fun removeListener(listener: Listener) {
            driver.removeListener("ImpressionLevelData", listener = listener)
        }
        /**
         * LIMIT 1 keeps the result to one row even when several rows share the same keys and
         * timeStamp. Which one is returned is not fixed by any ORDER BY.
         */
        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
            driver.executeQuery(68525208, """SELECT * FROM ImpressionLevelData
            |WHERE adType = ? AND gamePlacement = ? AND mediationSource = ? AND timeStamp = ? LIMIT 1""".trimMargin(), mapper, 4) {
            bindLong(0, adType)
            bindLong(1, gamePlacement)
            bindLong(2, mediationSource)
            bindLong(3, timeStamp)
        }
        override fun toString(): String = "ImpressionLevelData.sq:getImpression"
    }

    /**
     * Holds six arguments that are bound to nine placeholders: three doubled filters, then limit,
     * minImps and useMultiplier.
     */
    private inner class ParameterizedAverageRevenueQuery<out T: Any>(
        val adType: Long,
        val gamePlacement: Long,
        val mediationSource: Long,
        val limit: Long,
        val minImps: Long,
        val useMultiplier: Long,
        mapper: (SqlCursor) -> T
    ) : Query<T>(mapper) {
        override fun addListener(listener: Listener) {
            driver.addListener("ImpressionLevelData", listener = listener)
        }

        override fun removeListener(listener: Listener) {
            driver.removeListener("ImpressionLevelData", listener = listener)
        }

        /**
         * filtered_data keeps the newest `limit` matching rows. If that set has fewer than minImps
         * rows, the result is 0.0. Otherwise the result is the AVG of revenue, or of revenue times
         * multiplier when the flag is 1. COALESCE turns a NULL AVG into 0.0. For example,
         * minImps=0 with no matching rows passes the count check because 0 is not less than 0, AVG
         * then gives NULL, and the result is 0.0. The `* 1.0` factors make each branch produce a
         * floating value.
         */
        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
            driver.executeQuery(
                1686681001,
                """WITH filtered_data AS (
                |    SELECT revenue, multiplier
                |    FROM ImpressionLevelData
                |    WHERE (adType = ? OR ? = -1)
                |      AND (gamePlacement = ? OR ? = -1)
                |      AND (mediationSource = ? OR ? = -1)
                |    ORDER BY timeStamp DESC
                |    LIMIT ?
                |)
                |SELECT
                |    COALESCE(
                |        (
                |            CASE
                |                WHEN (SELECT COUNT(*) FROM filtered_data) < ? THEN 0.0 * 1.0
                |                ELSE (
                |                    SELECT AVG(
                |                        CASE WHEN ? = 1
                |                             THEN revenue * multiplier
                |                             ELSE revenue
                |                        END
                |                    ) * 1.0
                |                    FROM filtered_data
                |                )
                |            END
                |        ), 0.0 * 1.0
                |    ) AS average_revenue""".trimMargin(),
                mapper,
                9
            ) {
                bindLong(0, adType)
                bindLong(1, adType)
                bindLong(2, gamePlacement)
                bindLong(3, gamePlacement)
                bindLong(4, mediationSource)
                bindLong(5, mediationSource)
                bindLong(6, limit)
                // minImps and useMultiplier are bound in the order their placeholders appear: the
                // COUNT comparison comes before the CASE flag.
                bindLong(7, minImps)
                bindLong(8, useMultiplier)
            }

        override fun toString(): String = "ImpressionLevelData.sq:getParameterizedAverageRevenue"
    }



    /**
     * Holds the filters and the row limit for the newest-first filtered read that backs
     * getNImpressionsOfType.
     */
    private inner class NImpressionsOfTypeQuery<out T: Any>(
        val adType: Long,
        val gamePlacement: Long,
        val mediationSource: Long,
        val value: Long,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        override fun addListener(listener: Listener) {
            driver.addListener("ImpressionLevelData", listener = listener)
        }
        override fun removeListener(listener: Listener) {
            driver.removeListener("ImpressionLevelData", listener = listener)
        }
        /**
         * The rows are sorted by timeStamp descending before LIMIT applies, so the result is the
         * most recent rows, not an arbitrary subset.
         */
        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
            driver.executeQuery(221974172, """SELECT * FROM ImpressionLevelData
            |    WHERE (adType = ? OR ? = -1)
            |    AND (gamePlacement = ? OR ? = -1)
            |    AND (mediationSource = ? OR ? = -1)
            |ORDER BY timeStamp DESC
            |LIMIT ?""".trimMargin(), mapper, 7) {
            bindLong(0, adType)
            bindLong(1, adType)
            bindLong(2, gamePlacement)
            bindLong(3, gamePlacement)
            bindLong(4, mediationSource)
            bindLong(5, mediationSource)
            // `value` fills the LIMIT placeholder, which comes after the six filter bindings.
            bindLong(6, value)
        }
        override fun toString(): String = "ImpressionLevelData.sq:getNImpressionsOfType"
    }

    /**
     * Holds the filters and row count for the plain revenue average. Unlike the parameterized
     * query, it never applies multiplier and has no minimum row count.
     */
    private inner class NImpressionRevenueAverageQuery<out T: Any>(
        val adType: Long,
        val gamePlacement: Long,
        val mediationSource: Long,
        val value: Long,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        override fun addListener(listener: Listener) {
            driver.addListener("ImpressionLevelData", listener = listener)
        }
        override fun removeListener(listener: Listener) {
            driver.removeListener("ImpressionLevelData", listener = listener)
        }
        /**
         * The inner SELECT picks the newest `value` matching rows and the outer AVG averages their
         * revenue. For example, revenues 2.0, 4.0 and 6.0 among the newest three give 4.0. With no
         * matching rows, the result is NULL.
         */
        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
            driver.executeQuery(-1412819735, """SELECT AVG(revenue) AS average_revenue
            |FROM (
            |    SELECT revenue
            |    FROM ImpressionLevelData
            |    WHERE (adType = ? OR ? = -1)
            |      AND (gamePlacement = ? OR ? = -1)
            |      AND (mediationSource = ? OR ? = -1)
            |    ORDER BY timeStamp DESC
            |    LIMIT ?
            |)""".trimMargin(), mapper, 7) {
            bindLong(0, adType)
            bindLong(1, adType)
            bindLong(2, gamePlacement)
            bindLong(3, gamePlacement)
            bindLong(4, mediationSource)
            bindLong(5, mediationSource)
            // The limit is bound last, at index 6, after the doubled filter values.
            bindLong(6, value)
        }
        override fun toString(): String = "ImpressionLevelData.sq:getNImpressionRevenueAverage"
    }
}
