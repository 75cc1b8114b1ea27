package feature

/**
 * A feature of the ad SDK: it reads its runtime, works out whether this user gets it, and sets
 * itself up.
 */
interface FeatureModule {
    suspend fun initialize()
    fun loadRuntime(): Boolean
    suspend fun updateEligibility()
}
