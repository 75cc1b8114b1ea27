/*
 * Stores and reads ad impression totals (revenue sum, impression count, clicks) in the
 * AggregatedImpressionData table through a SqlDriver, keyed by midnight timestamp, ad type,
 * placement, mediation source and ad unit name. Each read has an overload that builds
 * AggregatedImpressionRow or GetLifetime and delegates to a generic overload, which maps cursor
 * columns through a caller-supplied mapper and wraps them in one of four inner Query classes that
 * run SQL only when executed. Writes run at once on the driver and then notify listeners of the
 * table, so live queries re-run. Totals grow by inserting a row once and then adding deltas to it.
 */
package app.valderia

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Extends TransacterImpl, so callers can group several of these writes in one transaction and get
 * a single batch of listener notifications at its end.
 */
public class AggregatedImpressionQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Returns at most value_ rows in whatever order the database yields, since the SQL has no ORDER
   * BY.
   */
  public fun get(value_: Long): Query<AggregatedImpressionRow> = get(value_) { midNightTimeStamp, adType,
      gamePlacement, mediationSource, adUnitName, revenueSum, countOfImpressions, clicks ->
    AggregatedImpressionRow(
      midNightTimeStamp,
      adType,
      gamePlacement,
      mediationSource,
      adUnitName,
      revenueSum,
      countOfImpressions,
      clicks
    )
  }

  /**
   * Columns are read by position from SELECT *, so the mapper assumes the table declares them in
   * this order; a NULL in any column makes the !! throw NullPointerException.
   */
  public fun <T : Any> get(value_: Long, mapper: (
    midNightTimeStamp: Long, 
    adType: Long, 
    gamePlacement: Long, 
    mediationSource: Long, 
    adUnitName: String, 
    revenueSum: Double, 
    countOfImpressions: Long, 
    clicks: Long,
  ) -> T): Query<T> = LimitQuery(value_) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getDouble(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!
    )
  }

  /**
   * Pass -1 for any filter to include every value of that column, for example getLifetime(-1, -1,
   * -1) sums every lifetime row.
   */
  public fun getLifetime(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
  ): Query<GetLifetime> = getLifetime(adType, gamePlacement, mediationSource) { revenueSum, countOfImpressions,
      clicks ->
    GetLifetime(
      revenueSum,
      countOfImpressions,
      clicks
    )
  }

  /**
   * SQL SUM over zero matching rows yields NULL, which is why all three mapper parameters are
   * nullable: with no lifetime row inserted yet, the mapper receives (null, null, null) rather
   * than zeros.
   */
  public fun <T : Any> getLifetime(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    mapper: (
      revenueSum: Double?,
      countOfImpressions: Long?,
      clicks: Long?,
    ) -> T,
  ): Query<T> = LifetimeQuery(adType, gamePlacement, mediationSource) { cursor ->
    mapper(
      cursor.getDouble(0),
      cursor.getLong(1),
      cursor.getLong(2)
    )
  }

  /**
   * Matches all five key columns exactly, with no -1 wildcard, so it finds the row that
   * incrementData would update.
   */
  public fun getData(
    midNightTimeStamp: Long,
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    adUnitName: String,
  ): Query<AggregatedImpressionRow> = getData(midNightTimeStamp, adType, gamePlacement, mediationSource,
      adUnitName) { midNightTimeStamp_, adType_, gamePlacement_, mediationSource_, adUnitName_, revenueSum,
      countOfImpressions, clicks ->
    AggregatedImpressionRow(
      midNightTimeStamp_,
      adType_,
      gamePlacement_,
      mediationSource_,
      adUnitName_,
      revenueSum,
      countOfImpressions,
      clicks
    )
  }

  /**
   * Yields no rows when the key was never inserted and more than one if insert was called twice
   * with the same key.
   */
  public fun <T : Any> getData(
    midNightTimeStamp: Long,
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    adUnitName: String,
    mapper: (
      midNightTimeStamp: Long,
      adType: Long,
      gamePlacement: Long,
      mediationSource: Long,
      adUnitName: String,
      revenueSum: Double,
      countOfImpressions: Long,
      clicks: Long,
    ) -> T,
  ): Query<T> = DataQuery(midNightTimeStamp, adType, gamePlacement, mediationSource, adUnitName) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getDouble(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!
    )
  }

  /**
   * Both bounds are inclusive; for example start 1000 and end 3000 include rows stamped 1000 and
   * 3000. An end at or past the lifetime timestamp also returns lifetime rows.
   */
  public fun getLatestNDaysData(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    startMidNightTimeStamp: Long,
    endMidNightTimeStamp: Long,
  ): Query<AggregatedImpressionRow> = getLatestNDaysData(adType, gamePlacement, mediationSource,
      startMidNightTimeStamp, endMidNightTimeStamp) { midNightTimeStamp, adType_, gamePlacement_, mediationSource_,
      adUnitName, revenueSum, countOfImpressions, clicks ->
    AggregatedImpressionRow(
      midNightTimeStamp,
      adType_,
      gamePlacement_,
      mediationSource_,
      adUnitName,
      revenueSum,
      countOfImpressions,
      clicks
    )
  }

  /**
   * The filters accept -1 as a wildcard, but the range bounds do not.
   */
  public fun <T : Any> getLatestNDaysData(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    startMidNightTimeStamp: Long,
    endMidNightTimeStamp: Long,
    mapper: (
      midNightTimeStamp: Long,
      adType: Long,
      gamePlacement: Long,
      mediationSource: Long,
      adUnitName: String,
      revenueSum: Double,
      countOfImpressions: Long,
      clicks: Long,
    ) -> T,
  ): Query<T> = LatestNDaysQuery(adType, gamePlacement, mediationSource, startMidNightTimeStamp, endMidNightTimeStamp) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getDouble(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!
    )
  }

  // Lifetime totals live in rows with a far-future midNightTimeStamp and an empty adUnitName.
  public fun insertLifetime(
    revenueSum: Double,
    countOfImpressions: Long,
    clicks: Long,
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
  ) {
    // The integer first argument identifies this statement to the driver and is reused in
    // notifyQueries below. The timestamp and empty adUnitName are literals, so only six values are
    // bound.
    driver.execute(436401460, """
    |INSERT INTO AggregatedImpressionData (
    |    revenueSum, countOfImpressions, clicks, adType, gamePlacement, mediationSource, adUnitName, midNightTimeStamp
    |) VALUES (?, ?, ?, ?, ?, ?, "", 253402300800000)
    """.trimMargin(), 6) {
      // Bind indices follow the order of the ? placeholders in the SQL, starting at 0.
      bindDouble(0, revenueSum)
      bindLong(1, countOfImpressions)
      bindLong(2, clicks)
      bindLong(3, adType)
      bindLong(4, gamePlacement)
      bindLong(5, mediationSource)
    }
    // Emitting the table name wakes every listener registered on AggregatedImpressionData, which
    // is the only table each query class here listens on.
    notifyQueries(436401460) { emit ->
      emit("AggregatedImpressionData")
    }
  }

  /**
   * Adds the given amounts to the lifetime row of this ad type, placement and mediation source.
   * When no such row exists the UPDATE changes nothing and does not insert one, so insertLifetime
   * must run first.
   */
  public fun updateLifetime(
    revenueSum: Double,
    countOfImpressions: Long,
    clicks: Long,
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
  ) {
    // The WHERE clause identifies lifetime rows by timestamp alone and does not check adUnitName,
    // and it applies the deltas to every matching row.
    driver.execute(-16557244, """
    |UPDATE AggregatedImpressionData
    |SET revenueSum = revenueSum + ?, countOfImpressions = countOfImpressions + ?, clicks = clicks + ?
    |WHERE midNightTimeStamp = 253402300800000 AND adType = ? AND gamePlacement = ? AND mediationSource = ?
    """.trimMargin(), 6) {
      bindDouble(0, revenueSum)
      bindLong(1, countOfImpressions)
      bindLong(2, clicks)
      bindLong(3, adType)
      bindLong(4, gamePlacement)
      bindLong(5, mediationSource)
    }
    notifyQueries(-16557244) { emit ->
      emit("AggregatedImpressionData")
    }
  }

  /**
   * Creates a row with starting totals; incrementData only changes rows that already exist, so it
   * relies on this call having been made.
   */
  public fun insert(
    revenueSum: Double,
    countOfImpressions: Long,
    clicks: Long,
    midNightTimeStamp: Long,
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    adUnitName: String,
  ) {
    // Column order in the SQL differs from the SELECT * order, so the bind indices match this
    // statement, not the mappers.
    driver.execute(-901584821, """
    |INSERT INTO AggregatedImpressionData (
    |    revenueSum, countOfImpressions, clicks, midNightTimeStamp, adType, gamePlacement, mediationSource, adUnitName
    |) VALUES (?, ?, ?, ?, ?, ?, ?, ?)
    """.trimMargin(), 8) {
      bindDouble(0, revenueSum)
      bindLong(1, countOfImpressions)
      bindLong(2, clicks)
      bindLong(3, midNightTimeStamp)
      bindLong(4, adType)
      bindLong(5, gamePlacement)
      bindLong(6, mediationSource)
      bindString(7, adUnitName)
    }
    notifyQueries(-901584821) { emit ->
      emit("AggregatedImpressionData")
    }
  }

  /**
   * Adds deltas to the row with this exact five-part key; for example revenueSum 0.5,
   * countOfImpressions 1, clicks 0 on a row at 2.0, 10, 3 leaves it at 2.5, 11, 3. A missing row
   * gets no update.
   */
  public fun incrementData(
    revenueSum: Double,
    countOfImpressions: Long,
    clicks: Long,
    midNightTimeStamp: Long,
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    adUnitName: String,
  ) {
    // Notifications are sent even when the UPDATE matched no rows.
    driver.execute(1660645863, """
    |UPDATE AggregatedImpressionData
    |SET revenueSum = revenueSum + ?, countOfImpressions = countOfImpressions + ?, clicks = clicks + ?
    |WHERE midNightTimeStamp = ? AND adType = ? AND gamePlacement = ? AND mediationSource = ? AND adUnitName = ?
    """.trimMargin(), 8) {
      bindDouble(0, revenueSum)
      bindLong(1, countOfImpressions)
      bindLong(2, clicks)
      bindLong(3, midNightTimeStamp)
      bindLong(4, adType)
      bindLong(5, gamePlacement)
      bindLong(6, mediationSource)
      bindString(7, adUnitName)
    }
    notifyQueries(1660645863) { emit ->
      emit("AggregatedImpressionData")
    }
  }

  /**
   * Removes rows stamped strictly before the cutoff, so a row stamped exactly at midNightTimeStamp
   * is kept. Lifetime rows use the far-future stamp and stay unless the cutoff exceeds it.
   */
  public fun deletePreviousData(midNightTimeStamp: Long) {
    driver.execute(-822880482, """
    |DELETE FROM AggregatedImpressionData
    |WHERE midNightTimeStamp < ?
    """.trimMargin(), 1) {
      bindLong(0, midNightTimeStamp)
    }
    notifyQueries(-822880482) { emit ->
      emit("AggregatedImpressionData")
    }
  }

  /**
   * Holds the limit given to get; the mapper passed in is stored by Query and applied to each
   * cursor row.
   */
  public inner class LimitQuery<out T : Any>(
    public val value: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AggregatedImpressionData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AggregatedImpressionData", listener = listener)
    }

    /**
     * The driver's executeQuery receives the row-level mapper from Query and returns its result,
     * here the mapped rows.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(69313284, """
    |SELECT * FROM AggregatedImpressionData
    |LIMIT ?
    """.trimMargin(), mapper, 1) {
      bindLong(0, value)
    }

    override fun toString(): String = "AggregatedImpressionData.sq:get"
  }

  /**
   * Keeps the three filter values for use each time the query runs or re-runs after a table
   * change.
   */
  public inner class LifetimeQuery<out T : Any>(
    public val adType: Long,
    public val gamePlacement: Long,
    public val mediationSource: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AggregatedImpressionData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AggregatedImpressionData", listener = listener)
    }

    // A filter value of -1 matches any value of that column.
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1945888493, """
    |SELECT SUM(revenueSum) AS revenueSum,
    |       SUM(countOfImpressions) AS countOfImpressions,
    |       SUM(clicks) AS clicks
    |FROM AggregatedImpressionData
    |WHERE midNightTimeStamp = 253402300800000
    |      AND adUnitName = ""
    |      AND (adType = ? OR ? = -1)
    |      AND (gamePlacement = ? OR ? = -1)
    |      AND (mediationSource = ? OR ? = -1)
    """.trimMargin(), mapper, 6) {
      // Each filter is bound twice, once for the column comparison and once for the -1 test; for
      // adType -1 the second placeholder makes the OR true for every row.
      bindLong(0, adType)
      bindLong(1, adType)
      bindLong(2, gamePlacement)
      bindLong(3, gamePlacement)
      bindLong(4, mediationSource)
      bindLong(5, mediationSource)
    }

    override fun toString(): String = "AggregatedImpressionData.sq:getLifetime"
  }

  /**
   * Holds the full key of one row as given to getData.
   */
  public inner class DataQuery<out T : Any>(
    public val midNightTimeStamp: Long,
    public val adType: Long,
    public val gamePlacement: Long,
    public val mediationSource: Long,
    public val adUnitName: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AggregatedImpressionData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AggregatedImpressionData", listener = listener)
    }

    /**
     * An empty adUnitName here matches the lifetime rows' empty adUnitName only if
     * midNightTimeStamp is also their far-future value.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(82896078, """
    |SELECT * FROM AggregatedImpressionData
    |WHERE midNightTimeStamp = ? AND adType = ? AND gamePlacement = ? AND mediationSource = ? AND adUnitName = ?
    """.trimMargin(), mapper, 5) {
      bindLong(0, midNightTimeStamp)
      bindLong(1, adType)
      bindLong(2, gamePlacement)
      bindLong(3, mediationSource)
      bindString(4, adUnitName)
    }

    override fun toString(): String = "AggregatedImpressionData.sq:getData"
  }

  /**
   * midNightTimeStamp is the inclusive lower bound and midNightTimeStamp_ the inclusive upper
   * bound, in the order getLatestNDaysData passes them.
   */
  public inner class LatestNDaysQuery<out T : Any>(
    public val adType: Long,
    public val gamePlacement: Long,
    public val mediationSource: Long,
    public val midNightTimeStamp: Long,
    public val midNightTimeStamp_: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AggregatedImpressionData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AggregatedImpressionData", listener = listener)
    }

    // A filter value of -1 matches any value of that column; the range bounds are inclusive.
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(331787204, """
    |SELECT * FROM AggregatedImpressionData
    |WHERE (adType = ? OR ? = -1)
    |      AND (gamePlacement = ? OR ? = -1)
    |      AND (mediationSource = ? OR ? = -1)
    |      AND midNightTimeStamp >= ?
    |      AND midNightTimeStamp <= ?
    """.trimMargin(), mapper, 8) {
      // Six filter bindings use the paired -1 pattern; the last two bind the range bounds in
      // lower-then-upper order.
      bindLong(0, adType)
      bindLong(1, adType)
      bindLong(2, gamePlacement)
      bindLong(3, gamePlacement)
      bindLong(4, mediationSource)
      bindLong(5, mediationSource)
      bindLong(6, midNightTimeStamp)
      bindLong(7, midNightTimeStamp_)
    }

    /**
     * This string is only a label for the query and plays no part in running it.
     */
    override fun toString(): String = "AggregatedImpressionData.sq:getLatestNDaysData"
  }
}
