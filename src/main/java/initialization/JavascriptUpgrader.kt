/*
 * Replaces the running core script by building a fresh PlacementStore. upgradeWithTimeout
 * downloads a new core script and, on a 2xx response, initializes a new store with it. rollback
 * deletes the stored updated script and initializes a new store with null instead. Both paths go
 * through swapController: if the new store reaches AppContextHolder, every placement of the old
 * store is pointed at and added to the new one, and UpgradeSwapped is returned. Otherwise the new
 * engine is closed and UpgradeFailed is returned.
 */
package initialization

import app.imagecache.HyprMXErrorType
import app.sdk.init.AppContextHolder
import app.sdk.init.CoreJsSource
import app.sdk.init.JsFileStore
import app.sdk.init.PlacementStore
import com.hyprmx.android.sdk.utility.HyprMXLog
import errorcapture.ClientErrorController
import jsengine.JsEngineBridge
import app.network.NetworkController
import app.network.NetworkResponse
import app.network.RequestOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

internal class JavascriptUpgrader(
    private val networkController: NetworkController,
    private val storageHelper: CoreJsSource,
    private val errorCaptureController: ClientErrorController
) {
    private suspend fun fetchCoreJs(url: String, connectionTimeout: Long): DownloadCallback {
        // The millisecond value is narrowed to Int for the request options.
        val params = RequestOptions(connectionTimeout.toInt())
        return when (val result = withContext(Dispatchers.IO) {
            networkController.execute(url, params, "GET", null) { it.bufferedReader().readText() }
        }
        ) {
            is NetworkResponse.Success -> {
                // A Success response outside 200..299, such as a 404, still counts as a failed
                // download.
                if (result.statusCode() in 200..299) {
                    UpgradeDownloadSucceeded(result.value)
                } else {
                    UpgradeDownloadFailed()
                }
            }
            else -> {
                UpgradeDownloadFailed()
            }
        }
    }

    private suspend fun swapController(
        hyprMXController: PlacementStore,
        newCoreJs: String?
    ): UpgradeResult {
        val newController = PlacementStore(
            hyprMXController.applicationModule.applicationContext(),
            hyprMXController.applicationModule.sdkConfiguration()
        )
        // rollback passes null here rather than downloaded script text.
        val initializationState = newController.initialize(newCoreJs)
        return if (initializationState is AppContextHolder) {
            // Move every placement over to the new controller
            hyprMXController.applicationModule.placementController().placements.forEach {
                it.delegate = newController
                newController.applicationModule.placementController().placements.add(it)
            }
            UpgradeSwapped(newController)
        } else {
            (newController.applicationModule.jsEngine() as JsEngineBridge).close()
            UpgradeFailed
        }
    }

    internal suspend fun rollback(currentHyprMXController: PlacementStore): UpgradeResult {
        HyprMXLog.v("Received SDK Rollback Message.")
        val coreJsStorage = storageHelper as JsFileStore
        val hasUpdatedCoreJs = withContext(coreJsStorage.ioDispatcher) {
            coreJsStorage.removeUpdatedCoreJs()
        }
        // A false result means no updated script was stored, so there is nothing to roll back to
        // and the current store is kept.
        return if (!hasUpdatedCoreJs) {
            errorCaptureController.sendClientError(
                HyprMXErrorType.HYPRErrorTypeSDKInternalError,
                "Rollback requested against base SDK",
                3
            )
            UpgradeFailed
        } else {
            swapController(currentHyprMXController, null)
        }
    }

    internal suspend fun upgradeWithTimeout(
        connectionTimeout: Long,
        currentHyprMXController: PlacementStore,
        coreJsUrl: String
    ): UpgradeResult {
        return try {
            // connectionTimeout is in seconds here. A value of 10 sets a 10000 ms limit covering
            // the download and the swap together, and the same 10000 is also passed to the
            // request.
            withTimeout(connectionTimeout * 1000) {
                when (val downloadCallback =
                    fetchCoreJs(coreJsUrl, connectionTimeout * 1000)
                ) {
                    is UpgradeDownloadSucceeded -> {
                        when (val newController =
                            swapController(currentHyprMXController, downloadCallback.newCoreJS)) {
                            is UpgradeSwapped -> {
                                newController
                            }
                            else -> {
                                UpgradeFailed
                            }
                        }
                    }
                    else -> {
                        UpgradeFailed
                    }
                }
            }
        } catch (ex: Exception) {
            // Any exception, including the TimeoutCancellationException thrown by withTimeout,
            // ends as UpgradeFailed.
            UpgradeFailed
        }
    }
}
