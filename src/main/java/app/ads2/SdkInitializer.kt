/*
 * Loads stored data from an AppDataRepository into the shared state of AdCacheManager,
 * FrequencyCapper and ValdeRiaTracker, then initializes the permitted SSPs, each with its own
 * slice of one key string. The key is the config label or, when that is empty, the "crackle_key"
 * manifest meta-data entry. Whether a callback was passed decides which SSPs are filtered in and
 * whether an upload is launched. Any throwable is logged as a short stack trace and not rethrown.
 */
package app.ads2

import android.content.Context
import android.content.pm.PackageManager
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import resources.StackTraceUtils
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.core.isDateWithinNDays
import tech.jalvalor.core_sdk.core.AppDataRepository
import tech.jalvalor.core_sdk.core.SdkConfig
import tech.jalvalor.core_sdk.core.SspManager
import tech.jalvalor.core_sdk.ssp.SSP

object SdkInitializer {
    /**
     * The callback is never run here directly; it is only passed to ErrorLogger.runOnIo when the
     * sync condition below holds.
     */
    suspend fun initialize(appContext: Context, callback: Runnable?) {
        try {
            val repository = AppDataRepository(appContext)
            // These cache fields must be filled first, because the SSP filtering below reads
            // AdCacheManager.config.
            AdCacheManager.defaultKey = repository.getCountryCode(appContext)
            AdCacheManager.config = repository.getAdUnits()
            AdCacheManager.sessionInfo = repository.getServerInfo()
            AdCacheManager.userData = repository.getUserInfo()
            repository.getInAppBid().mergeIntoCache()
            FrequencyCapper.capRecords = repository.getFrequencyCap()
            ValdeRiaTracker.stats = repository.getSdkData()
            ValdeRiaTracker.inHouseStats = repository.getServerData()
            val statsModel = ValdeRiaTracker.stats
            // Keeps only the stats entries whose date passes isDateWithinNDays(15).
            statsModel.entries = statsModel.entries
                .filter { it.date.isDateWithinNDays(15) }
                .toMutableList()

            if (callback == null) {
                // With an empty priority list this path initializes no SSP and simply returns.
                if (AdCacheManager.config.priorityIds.isNotEmpty()) {
                    var key = AdCacheManager.config.label
                    if (key.isEmpty()) {
                        val appInfo = appContext.packageManager
                            ?.getApplicationInfo(appContext.packageName, PackageManager.GET_META_DATA)
                        val bundle = appInfo?.metaData
                        // Missing application info, meta-data or key all fall back to an empty
                        // key.
                        key = bundle?.getString("crackle_key") ?: ""
                    }

                    // An SSP is kept only if its name is in both allowedIds and priorityIds.
                    val filteredSspMap = SspManager.sspMap
                        .filter { AdCacheManager.config.allowedIds.contains(it.value.getName()) }
                        .filter { AdCacheManager.config.priorityIds.contains(it.value.getName()) }
                    filteredSspMap.forEach { entry ->
                        val id = entry.key
                        // SSP ids 9 and 12 share the key prefixes of ids 2 and 5
                        val prefix = when (id) {
                            "9" -> "s2="
                            "12" -> "s5="
                            else -> "s$id="
                        }
                        // For example, id "9" is looked up with "s2=", so it gets the same value
                        // as id "2".
                        val value = AdCacheManager.extractValue(key, prefix)
                        entry.value.init(appContext, value, CrackleSdk.initializationInfo) { initSspEntry(appContext, entry) }
                    }

                    // Runs when lastSyncTime is already in the past or the stored stats name
                    // differs from "1.0.2".
                    if (AdCacheManager.config.lastSyncTime < System.currentTimeMillis() || ValdeRiaTracker.stats.name != "1.0.2") {
                        // NoOpRunnable is passed because this path has no callback.
                        ErrorLogger.runOnIo(appContext, NoOpRunnable(), 1)
                    }
                }
                // Returning here skips the upload that the callback path launches.
                return
            }

            // --- Non-null callback path ---
            var key = AdCacheManager.config.label
            if (key.isEmpty()) {
                val appInfo = appContext.packageManager
                    ?.getApplicationInfo(appContext.packageName, PackageManager.GET_META_DATA)
                val bundle = appInfo?.metaData
                key = bundle?.getString("crackle_key") ?: ""
            }

            val filteredSspMap = SspManager.sspMap
                .filter { AdCacheManager.config.allowedIds.contains(it.value.getName()) }
                .filter { !(!CodeLists.codes.contains(it.value.getName()) && AdCacheManager.sspMap.keys.contains(it.value.getName())) }
            filteredSspMap.forEach { entry ->
                val id = entry.key
                // SSP ids 9 and 12 share the key prefixes of ids 2 and 5
                val prefix = when (id) {
                    "9" -> "s2="
                    "12" -> "s5="
                    else -> "s$id="
                }
                val value = AdCacheManager.extractValue(key, prefix)
                entry.value.init(appContext, value, CrackleSdk.initializationInfo) { initSsp(appContext, entry) }
            }

            if (AdCacheManager.config.lastSyncTime < System.currentTimeMillis() || ValdeRiaTracker.stats.name != "1.0.2") {
                // Under any other condition the caller's callback is not invoked at all.
                ErrorLogger.runOnIo(appContext, callback, 1)
            }

            // Launched in the process lifecycle scope, so the upload is not tied to the caller's
            // coroutine.
            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
                AdUnitDataUploader(appContext, repository).upload()
            }
        } catch (t: Throwable) {
            // Only the first 10 stack trace lines are joined and logged.
            val stack = StackTraceUtils.stackTraceLines(t, 10).joinToString("\n")
            ErrorLogger.logError(
                stack,
                "INIT_CRACKLE_SDK_EXCEPTION"
            )
        }
    }
    /**
     * Completion handler for the null-callback path; it does the same setup as initSsp.
     */
    private fun initSspEntry(context: Context, entry: Map.Entry<String, SSP>) {
        CrackleSdk.setupSsp(context, entry.value)
    }
    private fun initSsp(context: Context, entry: Map.Entry<String, SSP>) {
        CrackleSdk.setupSsp(context, entry.value)
    }
}
