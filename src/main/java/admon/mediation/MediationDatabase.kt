/*
 * Declares the database entry point: four query groups plus transaction support from SQLDelight's
 * Transacter, so work across groups can share one transaction. The companion builds instances from
 * a SqlDriver and exposes the schema.
 */
package admon.mediation

import app.valderia.BackgroundLauncher as AggregatedAdUnitDataQueries
import app.valderia.AggregatedGameDataQueries
import app.valderia.AggregatedImpressionQueries
import app.valderia.ImpressionQueries
import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

interface MediationDatabase : Transacter {
    val impressionLevelDataQueries: ImpressionQueries

    val aggregatedImpressionDataQueries: AggregatedImpressionQueries

    val aggregatedAdUnitDataQueries: AggregatedAdUnitDataQueries

    val aggregatedGameDataQueries: AggregatedGameDataQueries

    companion object {

        /**
         * Lets callers write MediationDatabase(driver), delegating construction to newInstance on
         * the class reference.
         */
        operator fun invoke(driver: SqlDriver): MediationDatabase {
            return MediationDatabase::class.newInstance(driver)
        }

         val Schema: SqlSchema<QueryResult.Value<Unit>>
            get() = MediationDatabase::class.schema
    }
}
