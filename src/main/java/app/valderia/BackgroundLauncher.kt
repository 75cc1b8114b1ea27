/*
 * Reads and writes per-day ad unit counters in the AdUnitData table through a SQLDelight driver.
 * Each row holds an ad unit name, request, load and load-fail counts, and a midnight timestamp.
 * Each select method returns a lazy Query whose inner class runs its SQL on every execute and maps
 * cursor columns 0 to 4 through a mapper. The mapper-free overloads build AdConfig2. Each write
 * runs its statement and then calls notifyQueries with the same identifier, emitting "AdUnitData"
 * so that every listener the query classes registered on that table is told to re-run.
 */
package app.valderia

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class BackgroundLauncher(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Columns are read by position in SELECT * order, so the mapper's argument order must match the
   * table's column order; each `!!` throws if that column is NULL. With no ORDER BY, which rows
   * fall inside the limit is up to the database.
   */
  public fun <T : Any> get(limit: Long, mapper: (
    adUnitName: String,
    requestCount: Long,
    loadCount: Long,
    loadFailCount: Long,
    midNightTimeStamp: Long,
  ) -> T): Query<T> = AdConfigProvider(
    value = limit,
  ) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  /**
   * Runs the same filter as selectByAdUnitAndDay, so it returns the row or rows for one ad unit on
   * one day.
   */
  public fun <T : Any> getData(
    adUnitName: String,
    midNightTimeStamp: Long,
    mapper: (
      adUnitName: String,
      requestCount: Long,
      loadCount: Long,
      loadFailCount: Long,
      midNightTimeStamp: Long,
    ) -> T
  ): Query<T> = GetDataQuery(adUnitName, midNightTimeStamp) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  /**
   * Returns every stored day for the named ad unit, in no guaranteed order.
   */
  public fun <T : Any> selectByAdUnit(adUnitName: String, mapper: (
    adUnitName: String,
    requestCount: Long,
    loadCount: Long,
    loadFailCount: Long,
    midNightTimeStamp: Long,
  ) -> T): Query<T> = SelectByAdUnitQuery(adUnitName) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  /**
   * Both arguments must match exactly, so a timestamp that is not the one stored for that day
   * returns no rows.
   */
  public fun <T : Any> selectByAdUnitAndDay(
    adUnitName: String,
    midNightTimeStamp: Long,
    mapper: (
      adUnitName: String,
      requestCount: Long,
      loadCount: Long,
      loadFailCount: Long,
      midNightTimeStamp: Long,
    ) -> T
  ): Query<T> = SelectByAdUnitAndDayQuery(adUnitName, midNightTimeStamp) { cursor
    ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  /**
   * Both bounds are inclusive: start equal to end returns that single day, and start greater than
   * end returns nothing.
   */
  public fun <T : Any> selectByDateRange(
    startMidNightTimeStamp: Long,
    endMidNightTimeStamp: Long,
    mapper: (
      adUnitName: String,
      requestCount: Long,
      loadCount: Long,
      loadFailCount: Long,
      midNightTimeStamp: Long,
    ) -> T
  ): Query<T> =
      SelectByDateRangeQuery(startMidNightTimeStamp, endMidNightTimeStamp) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  /**
   * Passes the five columns to AdConfig2 in the same order the mapper receives them.
   */
  public fun get(limit: Long): Query<AdConfig2> = get(limit) {
      adUnitName,
      requestCount,
      loadCount,
      loadFailCount,
      midNightTimeStamp ->
    AdConfig2(
      adUnitName,
      requestCount,
      loadCount,
      loadFailCount,
      midNightTimeStamp
    )
  }

  public fun getData(adUnitName: String, midNightTimeStamp: Long): Query<AdConfig2> =
      getData(adUnitName, midNightTimeStamp) {
      adUnitName,
      requestCount,
      loadCount,
      loadFailCount,
      midNightTimeStamp ->
    AdConfig2(
      adUnitName,
      requestCount,
      loadCount,
      loadFailCount,
      midNightTimeStamp
    )
  }

  public fun selectByAdUnit(adUnitName: String): Query<AdConfig2> =
      selectByAdUnit(adUnitName) {
      adUnitName,
      requestCount,
      loadCount,
      loadFailCount,
      midNightTimeStamp ->
    AdConfig2(
      adUnitName,
      requestCount,
      loadCount,
      loadFailCount,
      midNightTimeStamp
    )
  }

  public fun selectByAdUnitAndDay(adUnitName: String, midNightTimeStamp: Long):
      Query<AdConfig2> = selectByAdUnitAndDay(adUnitName, midNightTimeStamp) {
      adUnitName,
      requestCount,
      loadCount,
      loadFailCount,
      midNightTimeStamp ->
    AdConfig2(
      adUnitName,
      requestCount,
      loadCount,
      loadFailCount,
      midNightTimeStamp
    )
  }

  public fun selectByDateRange(startMidNightTimeStamp: Long, endMidNightTimeStamp: Long):
      Query<AdConfig2> = selectByDateRange(startMidNightTimeStamp, endMidNightTimeStamp) {
      adUnitName,
      requestCount,
      loadCount,
      loadFailCount,
      midNightTimeStamp ->
    AdConfig2(
      adUnitName,
      requestCount,
      loadCount,
      loadFailCount,
      midNightTimeStamp
    )
  }

  /**
   * The comparison is strict, so rows stamped exactly midNightTimeStamp survive. Passing today's
   * midnight keeps today and drops every earlier day.
   */
  public fun deletePreviousData(midNightTimeStamp: Long) {
    driver.execute(-961596324, """
        |DELETE FROM AdUnitData
        |WHERE midNightTimeStamp < ?
        """.trimMargin(), 1) {
          bindLong(0, midNightTimeStamp)
        }
    // Fires only after the delete has run, so listening queries re-read the table without the
    // removed rows.
    notifyQueries(-961596324) { emit ->
      emit("AdUnitData")
    }
  }

  /**
   * Adds the three deltas to the existing counters of one unit-day row. If no row matches, the
   * UPDATE changes nothing and the deltas are lost, so insert must create the row first. For
   * example, a row with counts 5, 3 and 1 plus deltas 1, 1 and 0 becomes 6, 4 and 1.
   */
  public fun incrementData(
    requestCount: Long,
    loadCount: Long,
    loadFailCount: Long,
    adUnitName: String,
    midNightTimeStamp: Long,
  ) {
    driver.execute(-716290583, """
        |UPDATE AdUnitData
        |SET 
        |    requestCount = requestCount + ?,
        |    loadCount = loadCount + ?,
        |    loadFailCount = loadFailCount + ?
        |WHERE adUnitName = ?
        |AND midNightTimeStamp = ?
        """.trimMargin(), 5) {
          // Bind indexes are zero-based and follow the placeholder order: the three deltas first,
          // then the two key values.
          bindLong(0, requestCount)
          bindLong(1, loadCount)
          bindLong(2, loadFailCount)
          bindString(3, adUnitName)
          bindLong(4, midNightTimeStamp)
        }
    notifyQueries(-716290583) { emit ->
      emit("AdUnitData")
    }
  }

  /**
   * With no column list, the INSERT depends on the table's declared column order being the same as
   * the bind order below. That is the same order the selects read by position.
   */
  public fun insert(
    adUnitName: String,
    requestCount: Long,
    loadCount: Long,
    loadFailCount: Long,
    midNightTimeStamp: Long,
  ) {
    driver.execute(2015474313, """
        |INSERT INTO AdUnitData
        |VALUES (?, ?, ?, ?, ?)
        """.trimMargin(), 5) {
          bindString(0, adUnitName)
          bindLong(1, requestCount)
          bindLong(2, loadCount)
          bindLong(3, loadFailCount)
          bindLong(4, midNightTimeStamp)
        }
    notifyQueries(2015474313) { emit ->
      emit("AdUnitData")
    }
  }

  /**
   * Backs get. Here `value` is the row limit bound into the LIMIT placeholder.
   */
  public inner class AdConfigProvider<out T : Any>(
    public val `value`: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Executes the SQL anew each time it is called, so results reflect the table at that moment
     * rather than a cached copy.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-2039795322, """SELECT * FROM AdUnitData
    |LIMIT ?""".trimMargin(), mapper, 1) {
      bindLong(0, value)
    }

    /**
     * Registers on the AdUnitData table name, which is what every write method emits. That makes
     * any insert, update or delete notify this query.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AdUnitData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AdUnitData", listener = listener)
    }

    /**
     * Only labels the query for debugging. It is not used to run anything.
     */
    override fun toString(): String = "AggregatedAdUnitData.sq:get"
  }

  /**
   * Backs getData. The name and day bound here are fixed when the query is built.
   */
  public inner class GetDataQuery<out T : Any>(
    public val adUnitName: String,
    public val midNightTimeStamp: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(317416016, """
    |SELECT *
    |FROM AdUnitData
    |WHERE adUnitName = ?
    |AND midNightTimeStamp = ?
    """.trimMargin(), mapper, 2) {
          bindString(0, adUnitName)
          bindLong(1, midNightTimeStamp)
        }

    override fun addListener(listener: Query.Listener) {
      driver.addListener("AdUnitData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AdUnitData", listener = listener)
    }

    override fun toString(): String = "AggregatedAdUnitData.sq:getData"
  }

  /**
   * Backs selectByAdUnit, binding only the unit name.
   */
  public inner class SelectByAdUnitQuery<out T : Any>(
    public val adUnitName: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-599218070, """SELECT *
    |FROM AdUnitData
    |WHERE adUnitName = ?""".trimMargin(), mapper, 1) {
      bindString(0, adUnitName)
    }

    override fun addListener(listener: Query.Listener) {
      driver.addListener("AdUnitData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AdUnitData", listener = listener)
    }

    override fun toString(): String = "AggregatedAdUnitData.sq:selectByAdUnit"
  }

  /**
   * Backs selectByAdUnitAndDay. Its SQL is identical to GetDataQuery's, but it uses its own
   * identifier.
   */
  public inner class SelectByAdUnitAndDayQuery<out T : Any>(
    public val adUnitName: String,
    public val midNightTimeStamp: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-106509489, """
    |SELECT *
    |FROM AdUnitData
    |WHERE adUnitName = ?
    |AND midNightTimeStamp = ?
    """.trimMargin(), mapper, 2) {
          bindString(0, adUnitName)
          bindLong(1, midNightTimeStamp)
        }

    override fun addListener(listener: Query.Listener) {
      driver.addListener("AdUnitData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AdUnitData", listener = listener)
    }

    override fun toString(): String = "AggregatedAdUnitData.sq:selectByAdUnitAndDay"
  }

  /**
   * Here midNightTimeStamp is the lower bound and midNightTimeStamp_ is the upper bound. They are
   * bound in that order to the >= and <= placeholders.
   */
  public inner class SelectByDateRangeQuery<out T : Any>(
    public val midNightTimeStamp: Long,
    public val midNightTimeStamp_: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-2018851028, """
    |SELECT *
    |FROM AdUnitData
    |WHERE midNightTimeStamp >= ?
    |AND midNightTimeStamp <= ?
    """.trimMargin(), mapper, 2) {
          bindLong(0, midNightTimeStamp)
          bindLong(1, midNightTimeStamp_)
        }

    override fun addListener(listener: Query.Listener) {
      driver.addListener("AdUnitData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AdUnitData", listener = listener)
    }

    override fun toString(): String = "AggregatedAdUnitData.sq:selectByDateRange"
  }
}
