/*
 * Holds one process-wide settings store and SQLDelight database, and offers static helpers over
 * them and over app-private files. The instance from getInstance builds the settings and the
 * driver from the platform factories, opens MediationDatabase, runs a one-time column migration
 * and then sets isInitialized. The settings helpers return null or do nothing until that flag is
 * set. The file and settings helpers catch and log exceptions, so callers get null or false
 * instead of a throw.
 */
package app.admon.identity

import admon.mediation.MediationDatabase
import app.cash.sqldelight.db.SqlDriver
import app.net2.Logger2
import com.russhwolf.settings.Settings

class AdmonStore {

    // Read as isInitialized and isInitialized(), primitiveSettings and getPrimitiveSettings().
    @get:JvmName("isInitializedValue")
    var isInitialized: Boolean = false

    @get:JvmName("primitiveSettingsValue")
    lateinit var primitiveSettings: Settings

    /**
     * These explicit functions would share JVM signatures with the property getters, which is why
     * the getters are renamed above.
     */
    fun isInitialized(): Boolean = isInitialized
    fun getPrimitiveSettings(): Settings = primitiveSettings
    /**
     * Assigned only when createDriver returns a driver, so it stays unset when no activity is
     * held.
     */
    lateinit var database: MediationDatabase
    private var driver: SqlDriver? = null

    /**
     * Adds the multiplier column to ImpressionLevelData on existing installs, and the
     * migration_column_addition flag keeps it to one run. Without settings it returns at once and
     * changes nothing.
     */
    private fun migrateColumns(driver: SqlDriver) {
        // Check if migration was already run
        if (!::primitiveSettings.isInitialized) {
            return
        }
        val migrationDone = primitiveSettings.getBooleanOrNull("migration_column_addition")

        if (migrationDone == true) {
            return
        }

        if (!::primitiveSettings.isInitialized) {
            return
        }

        // A missing LAST_DAU_MIDNIGHT_TIME_STORE value is taken as a fresh install, so only the
        // flag is written and no ALTER runs.
        val isFreshInstall = primitiveSettings.getStringOrNull("LAST_DAU_MIDNIGHT_TIME_STORE") == null

        if (isFreshInstall) {
            Logger2.d("Feature:", "DataBaseHelper: Fresh install detected, skipping migration (schema already has column)")
            primitiveSettings.putBoolean("migration_column_addition", true)
            return
        }
        else {
            try {
                driver.execute(null, "ALTER TABLE ImpressionLevelData ADD COLUMN multiplier REAL NOT NULL DEFAULT 1.0", 0)
                Logger2.d("Feature:", "DataBaseHelper: Added missing multiplier column")
            } catch (e: Exception) {
                // Only a duplicate-column error is swallowed, as when the column exists but the
                // flag was never written. Any other error propagates to init's catch and leaves
                // the flag unset, so the ALTER is tried again next launch.
                if (e.message?.contains("duplicate column", ignoreCase = true) != true) throw e
                // Column already exists
                Logger2.d("Feature:","DataBaseHelper: column already exists")
            }
        }

        // Mark migration as done
        primitiveSettings.putBoolean("migration_column_addition", true)
    }

    companion object {
        private var instance: AdmonStore? = null

        /**
         * Creates one instance lazily with no locking, so the constructor's settings, driver and
         * migration work happens on the first call.
         */
        fun getInstance(): AdmonStore {
            if (instance == null) {
                instance = AdmonStore()
            }

            return instance!!
        }

        fun truncateDatabase() {
            truncateDatabaseNative()
        }

        fun getFromFile(fileName: String): String? {
            return try {
                getFromFileNative(fileName)
            } catch (e: Exception) {
                Logger2.e("Feature:", "HistoricalClient: getFromFile: Exception: fileName:$fileName, Exception: $e", e)
                null
            }
        }

        fun saveToFile(fileName: String, content: String): Boolean {
            return try {
                saveToFileNative(fileName, content)
            } catch (e: Exception) {
                Logger2.e("Feature:", "HistoricalClient: saveToFile: Exception: fileName:$fileName, Exception: $e", e)
                false
            }
        }

        /**
         * Returns null before initialization, for a missing key or when the read fails. If
         * settings were never created, the lateinit read throws and is caught here.
         */
        fun getFromSettings(store: String): String? {
            try {
                val database = getInstance()

                if (!database.isInitialized) {
                    return null
                }

                return database.primitiveSettings.getStringOrNull(store)
            } catch (e: Exception) {
                Logger2.e("Feature:", "HistoricalClient: getFromSettings: Exception: store:$store", e)
                return null
            }
        }

        fun saveToSettings(store: String, value: String) {
            try {
                val database = getInstance()

                if (!database.isInitialized) {
                    return
                }

                database.primitiveSettings.putString(store, value)
            } catch (e: Exception) {
                Logger2.e("Feature:", "HistoricalClient: saveToSettings: Exception: store:$store, data:$value", e)
            }
        }
    }

    /**
     * Settings are assigned first because migrateColumns reads them. isInitialized is set even
     * when settings or the driver are absent, and a failed migration is only logged. Only an
     * exception outside the migration leaves the flag false.
     */
    init {
        try {
            createSettings()?.let { primitiveSettings = it }
            driver = createDriver()

            if (driver != null) {
                database = MediationDatabase(driver!!)
                try {
                    migrateColumns(driver!!)
                }
                catch (e: Exception) {
                    Logger2.e("Feature:", "HistoricalClient: DataBaseHelper failed to run Migration Fix", e)
                }
            }

            isInitialized = true
        } catch (e: Exception) {
            Logger2.e("Feature:", "HistoricalClient: DataBaseHelper initialization", e)
        }
    }
}
