/*
 * Records error reports in a shared list and starts background work on the process-wide lifecycle
 * scope with Dispatchers.IO. logError appends an ErrorLog while holding a lock on errorLogList,
 * and launches ErrorLogUploader whenever the list holds any entries. runOnIo launches an
 * AdUnitsFetcher built from the given context, code and callback.
 */
package app.ads2

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import resources.ListUtils
import tech.jalvalor.core_sdk.core.ErrorLog

class ErrorLogger {

    companion object {

        val errorLogList: MutableList<ErrorLog?> =
            ListUtils.synchronizedArrayList()

        fun runOnIo(
            context: Context,
            function: Runnable,
            code: Int
        ) {
            ProcessLifecycleOwner.get().lifecycleScope.launch(
                Dispatchers.IO,
                block = { AdUnitsFetcher(
                    context,
                    code,
                    function
                ).fetch() }
            )
        }

        fun logError(
            errorMessage: String,
            type: String,
            errorCode: String = "",
            requestBody: String = "",
            requestHeaders: String = "",
            requestParams: String = "",
            requestEndpoint: String = ""
        ) {
            // When error logging is disabled in the config, nothing is recorded and no upload
            // starts.
            if (!AdCacheManager.config.errorLoggingEnabled) return

            synchronized(errorLogList)
            {

                // Failures of the fail-log upload itself are not logged again
                if (requestEndpoint != "https://logs.example/logger/v1/saveAdFailLog") {
                    errorLogList.add(
                        ErrorLog(
                            errorMessage,
                            errorCode,
                            (AdCacheManager.cacheKey).get() as String,
                            "1.0.2",
                            type,
                            (AdCacheManager.config.initTime != 0L).toString(),
                            ValdeRiaTracker.stats.sessionId,
                            requestBody,
                            requestHeaders,
                            requestParams,
                            requestEndpoint
                        )
                    )
                }

                // The upload still starts when this call added nothing but earlier entries remain.
                // It is launched after the lock is released.
                if (errorLogList.isEmpty())
                    return
            }
            ProcessLifecycleOwner.get().lifecycleScope.launch(
                Dispatchers.IO,
                block = { ErrorLogUploader().run() }
            )
        }
    }
}
