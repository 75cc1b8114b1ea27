package admon.mediation

import app.valderia.AggregatedAdUnitDataQueries
import app.valderia.AggregatedGameDataQueries
import app.valderia.AggregatedImpressionQueries
import app.valderia.ImpressionQueries
import k.h_2
import l.d_2
import sa.newInstance
import sa.schema

/**
 * One database that exposes impression-level queries plus aggregated impression, ad-unit and game
 * queries.
 */
interface MediationDatabase : h_2 {
    val impressionLevelDataQueries: ImpressionQueries

    val aggregatedImpressionDataQueries: AggregatedImpressionQueries

    val aggregatedAdUnitDataQueries: AggregatedAdUnitDataQueries

    val aggregatedGameDataQueries: AggregatedGameDataQueries

    companion object {

        /**
         * Lets callers write MediationDatabase(driver) instead of resolving the implementation
         * from the interface themselves.
         */
        operator fun invoke(driver: d_2): MediationDatabase {
            return MediationDatabase::class.newInstance(driver)
        }

         val Schema: l.f
            get() = MediationDatabase::class.schema
    }
}
