/*
 * Reads and writes the AggregatedGameData table through a SqlDriver. Each read comes in two
 * overloads: a generic one that hands the selected columns to a caller-supplied mapper, and one
 * that builds AggregatedGameData or a single-MAX wrapper from them. Most reads are backed by a
 * private inner Query subclass that keeps its bind arguments and runs its SELECT again whenever
 * execute is called. Every query listens on the "AggregatedGameData" key, and every write emits
 * that key through notifyQueries after it runs, so active queries re-run after any change.
 */
package app.valderia

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Extending TransacterImpl supplies notifyQueries, which every write here uses, and lets callers
 * wrap several of these writes in one transaction.
 */
public class AggregatedGameDataQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Columns are read by position 0 to 4, so they must follow the table's column order as returned
   * by SELECT *. Each !! throws if that column holds NULL. LIMIT caps the number of rows and is
   * bound as a parameter.
   */
  public fun <T : Any> get(LIMIT: Long, mapper: (
    midNightTimeStamp: Long,
    puzzleType: String,
    puzzleCount: Long,
    puzzleClearTime: Long,
    walletBalance: Long,
  ) -> T): Query<T> = GetQuery(LIMIT) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  /**
   * Same query as the generic overload, with each row mapped straight into AggregatedGameData in
   * column order.
   */
  public fun get(LIMIT: Long): Query<AggregatedGameData> = get(LIMIT) { midNightTimeStamp,
      puzzleType, puzzleCount, puzzleClearTime, walletBalance ->
    AggregatedGameData(
      midNightTimeStamp,
      puzzleType,
      puzzleCount,
      puzzleClearTime,
      walletBalance
    )
  }

  /**
   * Returns every row whose timestamp and puzzleType both match exactly, or no rows if none do.
   */
  public fun <T : Any> getData(
    midNightTimeStamp: Long,
    puzzleType: String,
    mapper: (
      midNightTimeStamp: Long,
      puzzleType: String,
      puzzleCount: Long,
      puzzleClearTime: Long,
      walletBalance: Long,
    ) -> T,
  ): Query<T> = GetDataQuery(midNightTimeStamp, puzzleType) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  public fun getData(midNightTimeStamp: Long, puzzleType: String): Query<AggregatedGameData> =
      getData(midNightTimeStamp, puzzleType) { midNightTimeStamp_, puzzleType_, puzzleCount,
      puzzleClearTime, walletBalance ->
    AggregatedGameData(
      midNightTimeStamp_,
      puzzleType_,
      puzzleCount,
      puzzleClearTime,
      walletBalance
    )
  }

  /**
   * MAX ignores the row or rows equal to the argument, so it yields the latest other day. With
   * stored days 100, 200 and 300, an argument of 300 gives 200, while 250 gives 300. The mapper
   * takes Long? and has no !! because MAX over no rows is NULL.
   */
  public fun <T : Any> getLastDauDayTimeStamp(midNightTimeStamp: Long, mapper: (MAX: Long?) -> T):
      Query<T> = GetLastDauDayTimeStampQuery(midNightTimeStamp) { cursor ->
    mapper(
      cursor.getLong(0)
    )
  }

  public fun getLastDauDayTimeStamp(midNightTimeStamp: Long): Query<MaxDayTimeStamp> =
      getLastDauDayTimeStamp(midNightTimeStamp) { MAX ->
    MaxDayTimeStamp(
      MAX
    )
  }

  /**
   * The first timestamp is the lower bound and the second is the upper bound, and both are
   * inclusive. If the lower bound is greater than the upper bound, no rows match.
   */
  public fun <T : Any> getLatestNDaysData(
    midNightTimeStamp: Long,
    midNightTimeStamp_: Long,
    mapper: (
      midNightTimeStamp: Long,
      puzzleType: String,
      puzzleCount: Long,
      puzzleClearTime: Long,
      walletBalance: Long,
    ) -> T,
  ): Query<T> = GetLatestNDaysDataQuery(midNightTimeStamp, midNightTimeStamp_) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  /**
   * The lambda's first parameter is named midNightTimeStamp_Data so that it does not shadow the
   * function's own midNightTimeStamp_ argument.
   */
  public fun getLatestNDaysData(midNightTimeStamp: Long, midNightTimeStamp_: Long):
      Query<AggregatedGameData> = getLatestNDaysData(midNightTimeStamp, midNightTimeStamp_) {
      midNightTimeStamp_Data, puzzleType, puzzleCount, puzzleClearTime, walletBalance ->
    AggregatedGameData(
      midNightTimeStamp_Data,
      puzzleType,
      puzzleCount,
      puzzleClearTime,
      walletBalance
    )
  }

  /**
   * With no bind arguments, this uses the library's Query factory instead of a custom inner class.
   * The result is NULL when the table is empty, so MAX stays nullable.
   */
  public fun <T : Any> getMaxTimeStamp(mapper: (MAX: Long?) -> T): Query<T> = Query(767667277,
      arrayOf("AggregatedGameData"), driver, "AggregatedGameData.sq", "getMaxTimeStamp",
      "SELECT MAX(midNightTimeStamp) FROM AggregatedGameData") { cursor ->
    mapper(
      cursor.getLong(0)
    )
  }

  public fun getMaxTimeStamp(): Query<GetMaxTimeStamp> = getMaxTimeStamp { MAX ->
    GetMaxTimeStamp(
      MAX
    )
  }

  /**
   * Returns rows on or after the given timestamp, newest first. An argument of 200 over days 100,
   * 200 and 300 yields 300, then 200.
   */
  public fun <T : Any> getRecentData(midNightTimeStamp: Long, mapper: (
    midNightTimeStamp: Long,
    puzzleType: String,
    puzzleCount: Long,
    puzzleClearTime: Long,
    walletBalance: Long,
  ) -> T): Query<T> = GetRecentDataQuery(midNightTimeStamp) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  public fun getRecentData(midNightTimeStamp: Long): Query<AggregatedGameData> =
      getRecentData(midNightTimeStamp) { midNightTimeStamp_, puzzleType, puzzleCount,
      puzzleClearTime, walletBalance ->
    AggregatedGameData(
      midNightTimeStamp_,
      puzzleType,
      puzzleCount,
      puzzleClearTime,
      walletBalance
    )
  }

  /**
   * Bind indexes are zero-based and follow the placeholder order in the INSERT.
   */
  public fun insert(
    midNightTimeStamp: Long,
    puzzleType: String,
    puzzleCount: Long,
    puzzleClearTime: Long,
    walletBalance: Long,
  ) {
    driver.execute(76023604, """
        |INSERT INTO AggregatedGameData (midNightTimeStamp, puzzleType, puzzleCount, puzzleClearTime, walletBalance)
        |VALUES (?, ?, ?, ?, ?)
        """.trimMargin(), 5) {
          bindLong(0, midNightTimeStamp)
          bindString(1, puzzleType)
          bindLong(2, puzzleCount)
          bindLong(3, puzzleClearTime)
          bindLong(4, walletBalance)
        }
    // Notifying after the execute makes listeners re-query data that already contains the new row.
    notifyQueries(76023604) { emit ->
      emit("AggregatedGameData")
    }
  }

  /**
   * The three amounts are added to the stored values, not written over them. A row with
   * puzzleCount 3 becomes 5 after a call with puzzleCount 2. If no row matches the timestamp and
   * type, nothing changes and no row is created, but the notification still fires.
   */
  public fun incrementData(
    puzzleCount: Long,
    puzzleClearTime: Long,
    walletBalance: Long,
    midNightTimeStamp: Long,
    puzzleType: String,
  ) {
    // The deltas come first and the key second, because the SET placeholders come before the WHERE
    // placeholders.
    driver.execute(-263558434, """
        |UPDATE AggregatedGameData
        |SET puzzleCount = puzzleCount + ?, puzzleClearTime = puzzleClearTime + ?, walletBalance = walletBalance + ?
        |WHERE midNightTimeStamp = ? AND puzzleType = ?
        """.trimMargin(), 5) {
          bindLong(0, puzzleCount)
          bindLong(1, puzzleClearTime)
          bindLong(2, walletBalance)
          bindLong(3, midNightTimeStamp)
          bindString(4, puzzleType)
        }
    notifyQueries(-263558434) { emit ->
      emit("AggregatedGameData")
    }
  }

  /**
   * The comparison is strict: a cutoff of 200 removes day 100 and keeps day 200.
   */
  public fun deletePreviousData(midNightTimeStamp: Long) {
    driver.execute(968679559, """
        |DELETE FROM AggregatedGameData
        |WHERE midNightTimeStamp < ?
        """.trimMargin(), 1) {
          bindLong(0, midNightTimeStamp)
        }
    notifyQueries(968679559) { emit ->
      emit("AggregatedGameData")
    }
  }

  /**
   * value holds the LIMIT, and it is bound again each time execute runs.
   */
  private inner class GetQuery<out T : Any>(
    public val `value`: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registering under the table name means any write that emits "AggregatedGameData" marks this
     * query as changed.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AggregatedGameData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AggregatedGameData", listener = listener)
    }

    /**
     * trimMargin removes the leading "|" margin from each SQL line. The trailing 1 is the number
     * of bound parameters.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1509026629, """SELECT * FROM AggregatedGameData
    |LIMIT ?""".trimMargin(), mapper, 1) {
      bindLong(0, value)
    }

    override fun toString(): String = "AggregatedGameData.sq:get"
  }

  /**
   * Holds the exact day and type to match, and binds them in WHERE order.
   */
  private inner class GetDataQuery<out T : Any>(
    public val midNightTimeStamp: Long,
    public val puzzleType: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AggregatedGameData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AggregatedGameData", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(323986181, """SELECT * FROM AggregatedGameData
    |WHERE midNightTimeStamp = ? AND puzzleType = ?""".trimMargin(), mapper, 2) {
      bindLong(0, midNightTimeStamp)
      bindString(1, puzzleType)
    }

    override fun toString(): String = "AggregatedGameData.sq:getData"
  }

  /**
   * The argument here is the day to leave out of the MAX.
   */
  private inner class GetLastDauDayTimeStampQuery<out T : Any>(
    public val midNightTimeStamp: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AggregatedGameData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AggregatedGameData", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(36047425, """
    |SELECT MAX(midNightTimeStamp) FROM AggregatedGameData
    |WHERE midNightTimeStamp != ?""".trimMargin(), mapper, 1) {
      bindLong(0, midNightTimeStamp)
    }

    override fun toString(): String = "AggregatedGameData.sq:getLastDauDayTimeStamp"
  }

  /**
   * The two fields map in order to the >= and <= placeholders, so swapping them returns no rows
   * unless they are equal.
   */
  private inner class GetLatestNDaysDataQuery<out T : Any>(
    public val midNightTimeStamp: Long,
    public val midNightTimeStamp_: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AggregatedGameData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AggregatedGameData", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(2123347245, """SELECT * FROM AggregatedGameData
    |WHERE midNightTimeStamp >= ?
    |      AND midNightTimeStamp <= ?""".trimMargin(), mapper, 2) {
      bindLong(0, midNightTimeStamp)
      bindLong(1, midNightTimeStamp_)
    }

    override fun toString(): String = "AggregatedGameData.sq:getLatestNDaysData"
  }

  /**
   * The ORDER BY makes the cursor give rows newest first, so the first row mapped has the largest
   * midNightTimeStamp.
   */
  private inner class GetRecentDataQuery<out T : Any>(
    public val midNightTimeStamp: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AggregatedGameData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AggregatedGameData", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(423331776, """SELECT * FROM AggregatedGameData
    |WHERE midNightTimeStamp >= ?
    |ORDER BY midNightTimeStamp DESC""".trimMargin(), mapper, 1) {
      bindLong(0, midNightTimeStamp)
    }

    /**
     * toString names the file and query label, for example AggregatedGameData.sq:getRecentData.
     */
    override fun toString(): String = "AggregatedGameData.sq:getRecentData"
  }
}
